package com.evralio.game;

/**
 * How a bitmap is prepared when it is loaded: scaled once to the given size and/or kept as RGB 565.
 */
public class GameBitmapConfiguration
{
    public boolean preScale = false;
    public boolean useRGB565 = false;
    /**
     * Size the bitmap is scaled to when preScale is set.
     */
    public int scaledWidth = 0;
    public int scaledHeight = 0;
}
