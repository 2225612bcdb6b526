package com.evralio.game;

/**
 * A vertex of a frame's collision polygon, in the frame's own pixels.
 */
public class Point
{
    /**
     * Measured from the frame's top left corner; PolyRegion scales them by zoom and mirrors them
     * on flips.
     */
    public int x = 0;
    public int y = 0;
}
