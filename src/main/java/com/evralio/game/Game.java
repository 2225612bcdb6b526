package com.evralio.game;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * A game as GameView runs it: graphics and sound handed in, one call per frame, input, and state
 * kept across activity recreation.
 */
public interface Game
{
    /**
     * GameView calls this on every surface creation, so it may run more than once.
     */
    void initializeGraphics( GameGraphics gameGraphics );

    void initializeSound( GameSound gameSound );

    /**
     * Steps and draws one frame; returns false once the game is over.
     */
    boolean onFrame( GameGraphics gameGraphics, float seconds );

    boolean onKeyDown( int keyCode );

    boolean onKeyUp( int keyCode );

    void onTouchEvent( MotionEvent event );

    /**
     * The SensorManager.SENSOR_ flags of the sensors the game listens to.
     */
    int getSupportedSensors();

    /**
     * Values are the SensorEvent values as delivered.
     */
    void onSensorChanged( int sensor, float[] values );

    /**
     * GameView calls this after the frame loop has stopped.
     */
    void destroy();

    void loadStateBundle( Bundle bundle );

    Bundle saveStateBundle();

    void reset();
}
