/*
 * Flying enemy that bobs between -amplitude and +amplitude while alive and falls under a
 * weapon-derived acceleration once shot. On nearing the ground it turns dead, plays its death
 * frames and then sets life to 0. Each step runs the inherited motion, then the optional rotation,
 * the subclass hook, the ground and bounce checks, and finally the frame advance.
 */
package com.evralio.avatar;

import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class FlyingEnemy extends Enemy {
    private boolean calculateAngle = false;

    private static final String STATE_PREFIX = "flying_animal.";

    public FlyingEnemy(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level);
    }

    @Override
    public void reset() {
        super.reset();
        calculateAngle = false;
    }

    @Override
    public void step(final float seconds) {
        controlledFrameRateTime += seconds;

        super.step(seconds);

        if (calculateAngle) {
            calculateAngle();
        }

        if (actionId != ACTION_SHOT && actionId != ACTION_DEAD) {
            extendedActivity();
        }

        if (centerY - y >= (ground - 33 * zoom * imageCoefficient)&& actionId == ACTION_SHOT) {
            dy = 0;
            ddy = 0;
            dx = 0;
            ddx = 0;
            centerY = ground - (int) (5 * zoom * imageCoefficient);
            y = 0;
            actionId = ACTION_DEAD;
            controlledFrameRateTime = 0;
            frame = 0;
        } else if (!hitWeapon && amplitude > 0 && actionId != ACTION_DEAD) {
            if (y < -amplitude || centerY - y >= (ground - zoom * 40 * imageCoefficient)) {
                y = (int) Math.max((centerY + (int) (zoom * 40 * imageCoefficient)) - ground, -amplitude);
                dy = Math.abs(dy);
            } else if (y >= amplitude) {
                dy = Math.abs(dy) * -1;
            }
        }

        if (actionId == ACTION_DEAD) {
            if (controlledChangeFrame(true, false)) {
                life = 0;
            }
        } else {
            changeFrame();
        }
    }

    private void calculateAngle() {
        rotationAngle = (int) Math.toDegrees(Math.atan(-(spriteFlippedHorizontal ? -1 : 1) * ((float) dy) / dx));
    }

    protected void extendedActivity() {
    }


    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }

    @Override
    public FlyingEnemy clone() {
        return (FlyingEnemy) super.clone();
    }

    public void setHitWeapon(final Weapon weapon, boolean calculateAngle) {
        hitWeapon = weapon != null;
        controlledFrameRateTime = 0;
        frame = 0;
        // Weapon must not be null here. A weapon with vertical speed but no vertical acceleration
        // keeps dx and sets ddy to at most -7.5 * zoom, so weapon dy 20 gives -20; otherwise dx is
        // quartered, dy cleared and ddy taken from the weapon, capped the same way.
        if (weapon.getDdy() == 0 && weapon.getDy() != 0) {
            ddy = (int) (Math.min(zoom * (-10 * imageCoefficient), -Math.abs(weapon.getDy())));
        } else {
            dx = (int) (weapon.getDx() * 0.25f);
            dy = 0;
            ddy = (int) (Math.min(zoom * (-10 * imageCoefficient), weapon.getDdy()));
        }
        this.calculateAngle = calculateAngle;

        actionId = ACTION_SHOT;
    }
}
