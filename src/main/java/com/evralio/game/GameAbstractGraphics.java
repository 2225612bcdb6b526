/*
 * Shared base for graphics back ends: it tracks the surface size and a zoom measured against a
 * reference screen size, and it loads each image once per uri. A TreeMap maps each uri string to
 * the handle the subclass returned, so repeat loads of the same uri reuse one handle. Subclasses
 * store and free the bitmaps themselves through the two abstract hooks. Unloading by handle or by
 * key removes the cache entry before the hook frees the bitmap.
 */
package com.evralio.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class GameAbstractGraphics implements GameGraphics
{
    protected SurfaceHolder surfaceHolder;
    protected int surfaceHeight;
    protected int surfaceWidth;
    /**
     * Reference screen size; initialize swaps it to 480x800 for portrait surfaces.
     */
    protected int ethalonHeight = 480;
    protected int ethalonWidth = 800;
    protected float screenZoom = 1.0f;
    private TreeMap<String, Integer> imageCache = new TreeMap<String, Integer>();
    
    @Override
    public void setScreenZoom( float screenZoom )
    {
        this.screenZoom = screenZoom;
    }
    
    @Override
    public float getScreenZoom()
    {
        return screenZoom;
    }
    
    @Override
    public int getHeight()
    {
        return surfaceHeight;
    }
    
    @Override
    public int getWidth()
    {
        return surfaceWidth;
    }
    
    @Override
    public void initialize( SurfaceHolder surfaceHolder )
    {
        Rect frame = surfaceHolder.getSurfaceFrame();
        this.surfaceHolder = surfaceHolder;
        this.surfaceWidth = frame.width();
        this.surfaceHeight = frame.height();
        if ( this.surfaceWidth > this.surfaceHeight )
        {
            ethalonWidth = 800;
            ethalonHeight = 480;
        }
        else
        {
            ethalonWidth = 480;
            ethalonHeight = 800;
        }
        // The larger ratio wins. A 1280x720 surface gives 720/480 = 1.5 and 1280/800 = 1.6, so the
        // zoom is 1.6.
        this.screenZoom = Math.max( (float)this.surfaceHeight / ethalonHeight, (float)this.surfaceWidth / ethalonWidth );
    }
    
    @Override
    public void surfaceChanged( SurfaceHolder holder, int width, int height )
    {
        // Only the size is updated here; the reference size and screenZoom keep the values set in
        // initialize.
        this.surfaceHolder = holder;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }
    
    @Override
    public void destroy()
    {
    }
    
    @Override
    public int loadImage( Frame frame )
    {
        return doLoadImageFromUri( frame.uri, frame.imageHandle, frame.preScale, frame.useRGB565, frame.scaledWidth, frame.scaledHeight );
    }
    
    @Override
    public int loadImageFromUri( Uri uri, int toImageHandle, GameBitmapConfiguration gameBitmapConfiguration )
    {
        return doLoadImageFromUri( uri, toImageHandle, gameBitmapConfiguration.preScale, gameBitmapConfiguration.useRGB565, gameBitmapConfiguration.scaledWidth,
                gameBitmapConfiguration.scaledHeight );
    }
    
    private int doLoadImageFromUri( Uri uri, int toImageHandle, boolean preScale, boolean useRGB565, int scaledWidth, int scaledHeight )
    {
        int result;
        String uriStr = uri.toString();
        Integer cacheResult = imageCache.get( uriStr );
        // A hit returns the stored handle without checking that the bitmap behind it still exists.
        if ( cacheResult != null )
        {
            result = cacheResult;
        }
        else
        {
            Bitmap image;
            String filePath = GameAssets.get().getFilePath( uri );
            File file = new File( filePath );
            // On first use, the asset is extracted to the file path before decoding.
            if ( !file.exists() )
            {
                GameAssets.get().extractFile( uri.toString() );
            }
            image = BitmapFactory.decodeFile( filePath );
            if ( image == null )
            {
                // As a fallback, the uri text itself is tried as a file path.
                image = BitmapFactory.decodeFile( uri.toString() );
            }
            if ( image != null )
            {
                if ( preScale )
                {
                    // Scaling happens before the RGB_565 copy, so the copy is made from the scaled
                    // image.
                    image = Bitmap.createScaledBitmap( image, scaledWidth, scaledHeight, true );
                }
                if ( useRGB565 )
                {
                    image = image.copy( Bitmap.Config.RGB_565, false );
                }
            }
            // image may still be null here; it is passed on, and its handle is cached like any
            // other.
            result = this.doLoadImageFromBitmap( image, toImageHandle );
            imageCache.put( uriStr, result );
        }
        return result;
    }
    
    protected abstract int doLoadImageFromBitmap( Bitmap bitmap, int toImageHandle );
    
    @Override
    public void unloadImageByHandle( int imageHandle )
    {
        Iterator<Map.Entry<String, Integer>> iterator;
        iterator = imageCache.entrySet().iterator();
        // Keys are gathered first because unloadImageByKey removes entries from imageCache, which
        // would break the entry iterator mid-loop.
        List<String> matchKeys = new ArrayList<String>();
        while ( iterator.hasNext() )
        {
            Map.Entry<String, Integer> entry = iterator.next();
            if ( entry.getValue() != null && entry.getValue().intValue() == imageHandle )
            {
                matchKeys.add( entry.getKey() );
            }
        }
        if ( matchKeys.size() > 0 )
        {
            Iterator<String> keyIterator = matchKeys.iterator();
            while ( keyIterator.hasNext() )
            {
                String key = keyIterator.next();
                // Several keys may share one handle, and each call passes that same handle to the
                // hook again.
                unloadImageByKey( key );
            }
        }
    }
    
    @Override
    public void unloadImageByKey( String key )
    {
        Integer imageHandle = imageCache.remove( key );
        if ( imageHandle != null )
        {
            doUnloadImageByHandle( imageHandle );
        }
    }
    
    protected abstract void doUnloadImageByHandle( int imageHandle );
}
