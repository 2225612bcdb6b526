/*
 * Flying enemy that chooses its action from its horizontal position against a shooting zone. When
 * the sprite is flipped, the zone is mirrored from the right edge of the graphics width. The zone
 * start is supplied through setShootingZone, while its length is reloaded from the level on each
 * reset. setFired forces one step of the shooting action, and the graphics width falls back to 800
 * when no graphics object is given.
 */
package com.evralio.avatar;

import android.os.Bundle;

import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class FlyingShootingEnemy extends FlyingEnemy {
    private boolean fired = false;
    private float shootingZoneLength = 0;
    private float shootingZone = 0;
    private int firedDungs = 0;
    private int graphicsWidth = 800;

    protected static final String STATE_FIRED = "fired";
    protected static final String STATE_GRAPHICS_WIDTH = "graphics.width";
    protected static final String STATE_SHOOTING_ZONE_LENGTH = "shooting.zone.length";
    protected static final String STATE_SHOOTING_ZONE = "shooting.zone";
    protected static final String STATE_FIRED_DUNGS = "fired.dungs";

    public FlyingShootingEnemy(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level);

        graphicsWidth = gameGraphics == null ? 800 : gameGraphics.getWidth();
        // Runs after the superclass constructor, which calls only its own private reset helper, so
        // the shooting fields are set here and again on each reset.
        doResetToDefault();
    }

    @Override
    public void reset() {
        super.reset();

        doResetToDefault();
    }

    private void doResetToDefault() {
        final AvatarGameLevel deadlyHuntLevel = (AvatarGameLevel) level;
        shootingZoneLength = deadlyHuntLevel.levelEnemy.shootingZoneLength * zoom * imageCoefficient;
        // Marks this enemy as a shooter for isShootingAnimal.
        shootingAnimal = true;
        firedDungs = 0;
        fired = false;
    }

    @Override
    public void saveStateBundle(final Bundle savedInstanceState) {
        super.saveStateBundle(savedInstanceState);

        savedInstanceState.putBoolean(getStatePrefix() + STATE_FIRED, fired);
        savedInstanceState.putFloat(getStatePrefix() + STATE_SHOOTING_ZONE_LENGTH, shootingZoneLength);
        savedInstanceState.putFloat(getStatePrefix() + STATE_SHOOTING_ZONE, shootingZone);
        savedInstanceState.putInt(getStatePrefix() + STATE_FIRED_DUNGS, firedDungs);
        savedInstanceState.putInt(getStatePrefix() + STATE_GRAPHICS_WIDTH, graphicsWidth);
    }

    @Override
    public void loadStateBundle(final Bundle savedInstanceState) {
        super.loadStateBundle(savedInstanceState);

        fired = savedInstanceState.getBoolean(getStatePrefix() + STATE_FIRED);
        shootingZoneLength = savedInstanceState.getFloat(getStatePrefix() + STATE_SHOOTING_ZONE_LENGTH);
        shootingZone = savedInstanceState.getFloat(getStatePrefix() + STATE_SHOOTING_ZONE);
        firedDungs = savedInstanceState.getInt(getStatePrefix() + STATE_FIRED_DUNGS);
        graphicsWidth = savedInstanceState.getInt(getStatePrefix() + STATE_GRAPHICS_WIDTH);
    }

    /**
     * Unflipped example with shootingZone 300 and length 100: centerX + x below 200 flies, from
     * 200 up to 300 shoots, and 300 or more keeps the current action. Flipped with width 800,
     * above 600 flies and above 500 up to 600 shoots. A pending fired flag takes priority and is
     * consumed in one step.
     */
    @Override
    protected void extendedActivity() {
        if (fired) {
            actionId = ACTION_SHOOTING;
            fired = false;
        } else if (!spriteFlippedHorizontal && centerX + x < shootingZone - shootingZoneLength ||
                spriteFlippedHorizontal && centerX + x > (graphicsWidth - shootingZone + shootingZoneLength)) {
            actionId = ACTION_FLYING;
        } else if (!spriteFlippedHorizontal && centerX + x < shootingZone ||
                spriteFlippedHorizontal && centerX + x > (graphicsWidth - shootingZone)) {
            actionId = ACTION_SHOOTING;
        }
    }

    public float getShootingZone() {
        return shootingZone;
    }

    public void setShootingZone(final float shootingZone) {
        this.shootingZone = shootingZone;
    }

    public int getFiredDungs() {
        return firedDungs;
    }

    public void setFiredDungs(final int firedDungs) {
        this.firedDungs = firedDungs;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
