/*
 * Enemy that hops. A landing enemy near the ground is relaunched upward, and a rising one switches
 * to landing once dy falls to 10 scaled units. Any other live action reaching the ground turns
 * dead, plays its death frames and then sets life to 0.
 */
package com.evralio.avatar;

import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class JumpingEnemy extends Enemy {
    private static final String STATE_PREFIX = "jumping.animal.";

    public JumpingEnemy(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level);
    }

    @Override
    public void step(final float seconds) {
        controlledFrameRateTime += seconds;

        super.step(seconds);

        // At zoom 1 the relaunch sets dy to 337 and ddy to -450 and puts centerY 15 units above
        // ground; since this test runs first with a wider threshold than the 26-unit dead test, a
        // landing enemy always bounces.
        if (centerY - y >= (ground - 35 * zoom * imageCoefficient) && actionId == ACTION_LANDING) {
            ddy = (int) (zoom * -600 * imageCoefficient);
            dy = (int) (450 * zoom * imageCoefficient);
            centerY = ground - (int) (20.5f * zoom * imageCoefficient);
            y = 0;
            actionId = ACTION_JUMPING;
        } else if (actionId == ACTION_JUMPING && dy <= 10f * zoom * imageCoefficient) {
            ddy = (int) (zoom * -600 * imageCoefficient);
            actionId = ACTION_LANDING;
        } else if (centerY - y >= (ground - 26 * zoom * imageCoefficient) && actionId != ACTION_DEAD) {
            dy = 0;
            ddy = 0;
            dx = 0;
            ddx = 0;
            centerY = ground - (int) (23 * zoom * imageCoefficient);
            y = 0;
            actionId = ACTION_DEAD;
            controlledFrameRateTime = 0;
            frame = 0;
        }

        if (actionId == ACTION_DEAD) {
            if (controlledChangeFrame(true, false)) {
                life = 0;
            }
        } else {
            changeFrame();
        }
    }

    /**
     * The weapon is used only for the null check; dx is halved, dy set to an unscaled -15 and ddy
     * to -637 at zoom 1, until the ground test in step marks it dead.
     */
    public void setHitWeapon(final Weapon weapon, boolean calculateAngle) {
        hitWeapon = weapon != null;
        controlledFrameRateTime = 0;
        frame = 0;
        dx = (int) (dx * 0.5f);
        dy = -15;
        ddy = (int) (zoom * (-850) * imageCoefficient);
        actionId = ACTION_SHOT;
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }

    @Override
    public JumpingEnemy clone() {
        return (JumpingEnemy) super.clone();
    }
}
