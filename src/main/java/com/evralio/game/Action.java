/*
 * Holds one named animation: its frames plus the rate and count that callers use to pick a frame
 * index. It passes initialize and reset to each frame slot that is not null.
 */
package com.evralio.game;

public class Action
{
    public String actionName = null;
    public float frameRate = 0.0f;
    /**
     * Used as the modulus for the frame index in GameAnimatedEntity; zero or less stops frame
     * changes there.
     */
    public int framesCount = 0;
    public Frame[] frames;
    
    public void initialize( GameGraphics gameGraphics )
    {
        if ( frames != null )
        {
            for ( Frame f : frames )
            {
                if ( f != null )
                {
                    f.initialize( gameGraphics );
                }
            }
        }
    }
    
    public void reset()
    {
        if ( frames != null )
        {
            for ( Frame f : frames )
            {
                if ( f != null )
                {
                    f.reset();
                }
            }
        }
    }
}
