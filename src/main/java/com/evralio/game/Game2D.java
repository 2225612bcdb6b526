/*
 * Draws frames on a SurfaceHolder canvas and keeps loaded bitmaps in a map keyed by integer
 * handle. Each frame needs beginFrame, which locks the canvas, then the draw calls, then endFrame,
 * which posts it. Draw calls made outside that pair use a stale or null canvas. When a frame's
 * handle has no bitmap, the image methods reload it through the base class's cache, and they throw
 * if it still cannot be found.
 */
package com.evralio.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class Game2D extends GameAbstractGraphics {
	private Map<Integer, Bitmap>	bitmaps			= new HashMap<Integer, Bitmap>();
	private int						bitmapCounter	= 0;
	private Canvas					canvas;
	private Matrix					matrix			= new Matrix();

	@Override
	public boolean beginFrame() {
		canvas = this.surfaceHolder.lockCanvas( null );
		return canvas != null;
	}

	@Override
	public void endFrame() {
		if ( canvas != null ) {
			this.surfaceHolder.unlockCanvasAndPost( canvas );
		}
	}

	@Override
	public void drawImage( Frame frame, RectF destRect, boolean flipHorizontal, boolean flipVertical, Paint paint, int rotateAngle, float rotateCenterX, float rotateCenterY ) {
		Rect sourceRect = frame.rect;
		matrix.reset();
		// The rotation is set first, so the pre-operations that follow are applied before it. The
		// flip, added as a post-operation, is applied last.
		if ( rotateAngle != 0 ) {
			matrix.setRotate( rotateAngle, rotateCenterX, rotateCenterY );
		}
		if ( !frame.preScale ) {
			float zoomX = destRect.width() / sourceRect.width();
			float zoomY = destRect.height() / sourceRect.height();
			if ( zoomX != 1.0f || zoomY != 1.0f ) {
				// Putting the pivot at the dest corner cancels out the pretranslate. For example,
				// a source 50 wide drawn into a dest 100 wide gives zoomX 2, so bitmap pixel 10
				// lands at left + 20.
				matrix.preScale( zoomX, zoomY, destRect.left, destRect.top );
			}
		}
		matrix.preTranslate( destRect.left, destRect.top );
		if ( flipHorizontal || flipVertical ) {
			matrix.postScale( flipHorizontal
					? -1.0f
					: 1.0f, flipVertical
							? -1.0f
							: 1.0f, destRect.left + ( destRect.width() / 2f ), destRect.top + ( destRect.height() / 2f ) );
		}
		Bitmap img = bitmaps.get( frame.imageHandle );
		// Both the handle entry and the uri cache entry are dropped first; otherwise loadImage
		// would return the cached handle without decoding again.
		if ( img == null && frame.uri != null ) {
			this.unloadImageByHandle( frame.imageHandle );
			this.unloadImageByKey( frame.uri.toString() );
			this.loadImage( frame );
			img = bitmaps.get( frame.imageHandle );
		}
		if ( img != null ) {
			// These flags change the caller's paint and stay set after the call.
			paint.setFilterBitmap( frame.filterBitmap );
			paint.setAntiAlias( frame.antiAlias );
			paint.setDither( frame.dither );
			canvas.drawBitmap( img, matrix, paint );
		}
		else {
			throw new RuntimeException( "Cannot locate " + ( frame.uri != null
					? frame.uri.toString()
					: null ) );
		}
	}

	@Override
	public void fastDrawImage( Frame frame, RectF destRect, Paint paint ) {
		Rect sourceRect = frame.rect;
		// For pre-scaled bitmaps the source rect is the whole bitmap at the destination's size.
		if ( frame.preScale ) {
			sourceRect = new Rect( 0, 0, (int)destRect.width(), (int)destRect.height() );
		}
		Bitmap img = bitmaps.get( frame.imageHandle );
		if ( img == null && frame.uri != null ) {
			this.unloadImageByHandle( frame.imageHandle );
			this.unloadImageByKey( frame.uri.toString() );
			this.loadImage( frame );
			img = bitmaps.get( frame.imageHandle );
		}
		if ( img != null ) {
			canvas.drawBitmap( img, sourceRect, destRect, paint );
		}
		else {
			throw new RuntimeException( "Cannot locate " + ( frame.uri != null
					? frame.uri.toString()
					: null ) );
		}
	}

	@Override
	public void drawText( String text, float x, float y, Paint paint ) {
		canvas.drawText( text, x, y, paint );
	}

	@Override
	public void drawColor( int color ) {
		canvas.drawColor( color );
	}

	@Override
	public void initialize( SurfaceHolder surfaceHolder ) {
		super.initialize( surfaceHolder );
		this.surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_HARDWARE );
	}

	@Override
	protected int doLoadImageFromBitmap( Bitmap bitmap, int toImageHandle ) {
		int result = toImageHandle;
		// A value of -1 asks for a new handle; the counter starts at 0, so the first handle is 1.
		// A given handle replaces whatever bitmap was stored under it.
		if ( result == -1 ) {
			bitmapCounter++;
			result = bitmapCounter;
		}
		bitmaps.put( result, bitmap );
		return result;
	}

	@Override
	protected void doUnloadImageByHandle( int imageHandle ) {
		Bitmap bitmap = bitmaps.remove( imageHandle );
		// The bitmap is null when the handle was already removed, so unloading the same handle
		// twice recycles only once.
		if ( bitmap != null ) {
			bitmap.recycle();
		}
	}

	public Canvas getCanvas() {
		return canvas;
	}
}
