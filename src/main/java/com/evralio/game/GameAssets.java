/*
 * Copies the app's bundled assets into its cache directory so they can be read as ordinary files.
 * initialize runs once on the shared instance. When the cached checksum list is missing or differs
 * from the bundled one, it empties the cache and walks the asset tree recursively, skipping some
 * paths and copying each file. getFilePath then maps asset file URIs to those cached copies, so it
 * relies on initialize having run first.
 */
package com.evralio.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GameAssets {

	public static final String SCHEME_FILE = "file";
	public static final String FILE_ASSETS_PATH = SCHEME_FILE + ":///android_asset/";

	private static final String NAME = GameAssets.class.getSimpleName();
	private static final String CHECK_SUM_FILE = "sha1sum.txt";
	private static final String CHECK_SUM_TMP_FILE = "sha1sum_tmp.txt";
	/**
	 * Created eagerly; get() always returns this one instance, so the state set by initialize is
	 * shared by every caller.
	 */
	private static final GameAssets singleton = new GameAssets();

	/**
	 * A path is skipped if it contains one of these names anywhere, not only as a prefix, e.g.
	 * "images/a.png" or "level/myimages.png".
	 */
	private static final String[] sdkAssets = new String[] {
			"images",
			"sounds",
			"webkit"
	};

	/**
	 * These are skipped only on an exact match with the full relative path.
	 */
	private static final String[] reservedAssets = new String[] {
			".",
			"..",
			"/.",
			"/.."
	};

	public static final GameAssets get() {
		return singleton;
	}

	private AssetManager assetManager;
	private File cacheDirectory;

	private boolean initialized = false;

	/**
	 * Later calls do nothing. The cache is emptied before extraction so files no longer bundled
	 * are removed. The bundled checksum file is extracted with everything else and becomes the
	 * reference copy for the next comparison.
	 */
	public void initialize(final Context context) throws Exception {
		if (!this.initialized) {
			this.assetManager = context.getAssets();
			this.cacheDirectory = context.getCacheDir();
			if (this.cacheState()) {
				for (final File cacheFile : this.cacheDirectory.listFiles()) {
					deleteRecursively(cacheFile);
				}
				extractAssets("");
			}
			this.initialized = true;
		}
	}

	// true when the cache has no checksum file or its checksums differ from the bundled ones
	private boolean cacheState() throws Exception {
		boolean result = true;
		final File cacheCheckSumFile = new File(this.cacheDirectory, CHECK_SUM_FILE);
		if (cacheCheckSumFile.exists()) {
			final File checkSumTmpFile = new File(this.cacheDirectory, CHECK_SUM_TMP_FILE);
			InputStream is = null;
			try {
				is = this.assetManager.open(CHECK_SUM_FILE);
				writeFile(is, checkSumTmpFile);
			} catch (final IOException e) {
				Log.w(NAME, e.getMessage());
			} finally {
				if (is != null) {
					is.close();
				}
			}
			final List<String> cacheCheckSum = readLines(cacheCheckSumFile);
			final List<String> tmpCheckSum = readLines(checkSumTmpFile);
			// A different line count leaves result true; equal counts start at false, and the
			// first mismatching line sets it back to true.
			if (cacheCheckSum.size() == tmpCheckSum.size()) {
				result = false;
				for (int line = 0; line < cacheCheckSum.size(); ++line) {
					if (!cacheCheckSum.get(line).equals(tmpCheckSum.get(line))) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public void extractAssets(final String path) {
		String[] assets = null;
		try {
			assets = this.assetManager.list(path);
		} catch (final IOException e) {
			Log.w(NAME, "Not a directory. " + e.getMessage());
		}
		if (assets != null) {
			for (final String asset : assets) {
				// At the root the path is just the entry name; deeper entries become
				// "parent/name", e.g. "levels" plus "1.json" gives "levels/1.json".
				String fullPath = path+(path.length() > 0 ? "/" : "");
				boolean jump = false;
				fullPath += asset;
				for (final String sdkAsset : sdkAssets) {
					if (fullPath.indexOf(sdkAsset) != -1) {
						jump = true;
						break;
					}
				}
				if (!jump) {
					for (final String reservedAsset : reservedAssets) {
						if (reservedAsset.equals(fullPath)) {
							jump = true;
							break;
						}
					}
					if (!jump) {
						// This also runs for directories: opening a directory fails and is only
						// logged, and the recursive call below then lists its children.
						this.extractFile(fullPath);
						if (fullPath != null && !fullPath.equals("")) {
							this.extractAssets(fullPath);
						}
					}
				}
			}
		}
	}

	public void extractFile(String fullPath) {
		// Accepts either a path relative to the asset root or a full asset URI string, which is
		// cut down to its relative part.
		if (fullPath.startsWith(FILE_ASSETS_PATH)) {
			fullPath = fullPath.replaceFirst(FILE_ASSETS_PATH, "");
		}
		final File targetPath = new File(this.cacheDirectory, fullPath);
		InputStream is = null;
		try {
			// Parent directories must exist before FileOutputStream can create the target file.
			targetPath.getParentFile().mkdirs();
			is = this.assetManager.open(fullPath);
			writeFile(is, targetPath);
		} catch (final IOException e) {
			Log.w(NAME, e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	private static void writeFile(final InputStream is, final File file) throws IOException {
		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file), 8*1024);
			final byte[] buffer = new byte[1024];
			int bytes = 0;
			while ((bytes = is.read(buffer)) >= 0) {
				os.write(buffer, 0, bytes);
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	private static void deleteRecursively(final File file) {
		// Children are deleted first because File.delete removes a directory only when it is
		// empty.
		if (file.isDirectory()) {
			for (final String child : file.list()) {
				deleteRecursively(new File(file, child));
			}
		}
		file.delete();
	}

	private List<String> readLines(final File file) throws Exception {
		final List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return lines;
	}

	public String getFilePath(final Uri uri) {
		String path = null;
		if (this.cacheDirectory.exists() && uri.toString().startsWith(FILE_ASSETS_PATH)) {
			path = uri.toString().replaceFirst(FILE_ASSETS_PATH, this.cacheDirectory.getAbsolutePath()+"/");
		} else if (uri.getScheme().equals(SCHEME_FILE)) {
			path = uri.getPath();
		} else {
			throw new RuntimeException("Bad URI " + uri.toString());
		}
		return path;
	}
}
