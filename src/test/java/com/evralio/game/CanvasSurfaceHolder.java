package com.evralio.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the device surface: an 800x480 bitmap that the frames are drawn onto.
 */
public class CanvasSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
	public final Bitmap	bitmap	= Bitmap.createBitmap( 800, 480, Bitmap.Config.ARGB_8888 );
	/**
	 * Counts posted frames; tests compare it before and after a wait to tell whether the frame
	 * loop still runs.
	 */
	public volatile int	posted	= 0;

	@Override
	public Canvas lockCanvas( Rect dirty ) {
		// Every lock draws onto the one bitmap, which keeps the latest frame for pixel checks.
		return new Canvas( bitmap );
	}

	@Override
	public void unlockCanvasAndPost( Canvas canvas ) {
		posted++;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect( 0, 0, 800, 480 );
	}
}
