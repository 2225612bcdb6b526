package com.evralio.game;

import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * Renderer used by the game and its entities: surface life cycle, frame drawing and images kept
 * under integer handles.
 */
public interface GameGraphics
{
    void initialize( SurfaceHolder surfaceHolder );

    void surfaceChanged( SurfaceHolder holder, int width, int height );

    void destroy();

    /**
     * Returns false when there is nothing to draw on; the frame is then skipped.
     */
    boolean beginFrame();

    /**
     * GameView calls this after every beginFrame that returned true, even when the frame throws.
     */
    void endFrame();

    int getWidth();

    int getHeight();

    /**
     * Frame.initialize multiplies pre-scaled sizes by this.
     */
    void setScreenZoom( float screenZoom );

    float getScreenZoom();

    /**
     * The rotation center is in screen coordinates.
     */
    void drawImage( Frame frame, RectF destRect, boolean flipHorizontal, boolean flipVertical, Paint paint, int rotateAngle, float rotateCenterX, float rotateCenterY );

    void fastDrawImage( Frame frame, RectF destRect, Paint paint );

    void drawText( String text, float x, float y, Paint paint );

    void drawColor( int color );

    /**
     * The result is stored in Frame.imageHandle.
     */
    int loadImage( Frame frame );

    int loadImageFromUri( Uri uri, int toImageHandle, GameBitmapConfiguration gameBitmapConfiguration );

    void unloadImageByHandle( int imageHandle );

    void unloadImageByKey( String key );
}
