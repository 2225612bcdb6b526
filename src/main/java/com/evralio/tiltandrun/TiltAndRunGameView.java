/*
 * Gives the game view a single Game2D graphics object held in a static field, so every
 * TiltAndRunGameView instance returns the same one.
 */
package com.evralio.tiltandrun;

import android.content.Context;
import android.util.AttributeSet;

import com.evralio.game.Game2D;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameView;

public class TiltAndRunGameView extends GameView {
    private final static GameGraphics gameGraphics = new Game2D();

    public TiltAndRunGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GameGraphics getGameGraphics() {
        return gameGraphics;
    }
}
