/*
 * Ground-bound enemy: until hit it moves and animates normally, and once hitWeapon is set only the
 * death frames advance, with life dropping to 0 when they finish. On every step it is placed back
 * on the ground line.
 */
package com.evralio.avatar;

import android.graphics.Rect;

import com.evralio.game.Action;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class RunningEnemy extends Enemy {
    private static final String STATE_PREFIX = "running_animal.";

    public RunningEnemy(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level);
    }

    @Override
    public void step(final float seconds) {
        controlledFrameRateTime += seconds;
        if (!hitWeapon) {
            super.step(seconds);
            changeFrame();
        } else if (controlledChangeFrame(true, false)) {
            life = 0;
        }

        final Action action = actions[actionId];
        if (action != null) {
            final Rect rect = action.frames[frame].rect;
            // Aligns the frame bottom with ground: a frame 60 pixels tall at zoom 2 with ground
            // 500 gives centerY 440.
            centerY = ground - (int) ((rect.bottom - rect.top) / 2f * zoom);
        }
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }

    @Override
    public RunningEnemy clone() {
        return (RunningEnemy) super.clone();
    }
}
