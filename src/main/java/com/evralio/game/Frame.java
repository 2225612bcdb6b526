package com.evralio.game;

import android.graphics.Rect;
import android.net.Uri;

/**
 * One image of an action: where it comes from, its size, its offsets from the sprite center and
 * its collision polygon.
 */
public class Frame
{
    public String assetsPath;
    public Uri uri;
    public Rect rect;
    /**
     * Handle given by {@link GameGraphics#loadImage(Frame)}; -1 until the image is loaded.
     */
    public int imageHandle = -1;
    public int width = 0;
    public int height = 0;
    public int frameCenterDeviationX = 0;
    public int frameCenterDeviationY = 0;
    public int pivotCenterDeviationX = 0;
    public int pivotCenterDeviationY = 0;
    public boolean preScale = false;
    public boolean useRGB565 = false;
    public int scaledWidth = 0;
    public int scaledHeight = 0;
    public int pointsCount = 0;
    public Point[] regionPoints;
    public boolean exactRegion = false;
    public boolean collide = true;
    public boolean filterBitmap = true;
    public boolean antiAlias = true;
    public boolean dither = true;

    /**
     * Frames read from a level have an assets path; frames restored from a bundle already carry
     * their uri and rect, which are kept.
     */
    public void initialize( GameGraphics gameGraphics )
    {
        if ( uri == null )
        {
            // Built by prefixing FILE_ASSETS_PATH to the assets path.
            uri = Uri.parse( GameAssets.FILE_ASSETS_PATH + assetsPath );
        }
        if ( rect == null )
        {
            // Without a rect the whole width by height image is used, from its top left corner.
            rect = new Rect( 0, 0, width, height );
        }
        if ( preScale )
        {
            // The pre-scaled size follows the screen zoom; width 64 at zoom 1.5 gives 96.
            scaledWidth = (int)( width * gameGraphics.getScreenZoom() );
            scaledHeight = (int)( height * gameGraphics.getScreenZoom() );
        }
        // Loads on every call, replacing -1 or the previous handle.
        imageHandle = gameGraphics.loadImage( this );
    }

    /**
     * Marks the image as not loaded; the next initialize loads it again.
     */
    public void reset()
    {
        imageHandle = -1;
    }
}
