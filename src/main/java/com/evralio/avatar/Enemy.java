/*
 * Abstract base for level enemies. The constructor and every reset copy the level's levelEnemy
 * record into motion state. Sizes and velocities are scaled by zoom and imageCoefficient, while
 * positions and ground are scaled by zoom alone. The level must be an AvatarGameLevel because it
 * is cast on construction and on each reset. Subclasses supply getStatePrefix(), which namespaces
 * the extra fields written by saveStateBundle and read back by loadStateBundle, so both must use
 * the same keys.
 */
package com.evralio.avatar;

import android.os.Bundle;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

import java.util.HashMap;
import java.util.Map;

public abstract class Enemy extends GameAnimatedEntity {
    protected boolean hitWeapon = false;
    protected boolean hunterHit;
    protected int ground = 0;

    protected boolean shootingAnimal = false;
    protected float amplitude = 0;
    protected boolean flipping = false;

    /**
     * Extra scale applied with zoom to radius and velocities only; for example a level radius of
     * 40 at zoom 1.5 becomes 40 * 1.5 * 0.75 = 45.
     */
    protected static final float imageCoefficient = 0.75f;
    protected static final String STATE_AMPLITUDE = "amplitude";
    protected static final String STATE_HUNTER_HIT = "hunter.hit";
    protected static final String STATE_FLIPPING = "flipping";
    protected static final String STATE_SHOOTING_ANIMAL = "shooting.animal";
    protected static final String STATE_GROUND = "ground";
    /**
     * Action ids also serve as indices into the inherited actions array, as RunningEnemy.step
     * reads actions[actionId].
     */
    protected static final int ACTION_RUNNING = 0;
    protected static final int ACTION_DEAD = 1;
    protected static final int ACTION_FLYING = 2;
    protected static final int ACTION_SHOT = 3;
    protected static final int ACTION_SHOOTING = 4;
    protected static final int ACTION_JUMPING = 5;
    protected static final int ACTION_LANDING = 6;

    /**
     * Translates the level's defaultAction text into an action id; a name missing from this table
     * returns null, and unboxing it in doResetToDefault throws NullPointerException.
     */
    private final static Map<String, Integer> actionNames = new HashMap<String, Integer>();
    static {
        actionNames.put("running", ACTION_RUNNING);
        actionNames.put("dead", ACTION_DEAD);
        actionNames.put("flying", ACTION_FLYING);
        actionNames.put("shot", ACTION_SHOT);
        actionNames.put("shooting", ACTION_SHOOTING);
        actionNames.put("jumping", ACTION_JUMPING);
        actionNames.put("landing", ACTION_LANDING);
    }


    public Enemy(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level, ((AvatarGameLevel) level).levelEnemy.id);

        doResetToDefault();
    }

    @Override
    public void reset() {
        super.reset();

        doResetToDefault();
    }

    private void doResetToDefault() {
        final AvatarGameLevel deadlyHuntLevel = (AvatarGameLevel) level;

        flipping = deadlyHuntLevel.levelEnemy.flipping;

        actionId = actionNames.get(deadlyHuntLevel.levelEnemy.defaultAction);
        radius = deadlyHuntLevel.levelEnemy.radius * zoom * imageCoefficient;
        maxHorizontalVelocity = (int) (deadlyHuntLevel.levelEnemy.maxHorizontalVelocity * zoom * imageCoefficient);
        maxVerticalVelocity = (int) (deadlyHuntLevel.levelEnemy.maxVerticalVelocity * zoom * imageCoefficient);
        // The level's horizontal speed is negated, so enemies start moving toward smaller x; the
        // cast truncates before the sign flip, so 100 at zoom 1 gives -75.
        dx = -(int) (deadlyHuntLevel.levelEnemy.defaultHorizontalVelocity * zoom * imageCoefficient);
        dy = (int) (deadlyHuntLevel.levelEnemy.defaultVerticalVelocity * zoom * imageCoefficient);
        // A null ground falls back to 0; unlike the velocities, ground is not scaled by
        // imageCoefficient.
        ground = deadlyHuntLevel.levelEnemy.ground != null ? (int) (deadlyHuntLevel.levelEnemy.ground * zoom) : 0;

        centerY = (int) (deadlyHuntLevel.levelEnemy.centerY * zoom);
        centerX = (int) (deadlyHuntLevel.levelEnemy.centerX * zoom);
        // Hit and shooting flags are cleared so a reset enemy starts unhit.
        hitWeapon = false;
        hunterHit = false;
        shootingAnimal = false;
        amplitude = 0;
    }

    @Override
    public void saveStateBundle(final Bundle savedInstanceState) {
        super.saveStateBundle(savedInstanceState);

        savedInstanceState.putInt(getStatePrefix() + STATE_GROUND, ground);
        savedInstanceState.putBoolean(getStatePrefix() + STATE_HUNTER_HIT, hunterHit);
        savedInstanceState.putBoolean(getStatePrefix() + STATE_SHOOTING_ANIMAL, shootingAnimal);
        savedInstanceState.putFloat(getStatePrefix() + STATE_AMPLITUDE, amplitude);
        savedInstanceState.putBoolean(getStatePrefix() + STATE_FLIPPING, flipping);
    }

    @Override
    public void loadStateBundle(final Bundle savedInstanceState) {
        super.loadStateBundle(savedInstanceState);

        ground = savedInstanceState.getInt(getStatePrefix() + STATE_GROUND);
        hunterHit = savedInstanceState.getBoolean(getStatePrefix() + STATE_HUNTER_HIT);
        shootingAnimal = savedInstanceState.getBoolean(getStatePrefix() + STATE_SHOOTING_ANIMAL);
        amplitude = savedInstanceState.getFloat(getStatePrefix() + STATE_AMPLITUDE);
        flipping = savedInstanceState.getBoolean(getStatePrefix() + STATE_FLIPPING);
    }

    public boolean getHitWeapon() {
        return hitWeapon;
    }

    /**
     * Stops horizontal motion and restarts the animation at frame 0 in the dead action; a null
     * weapon still switches to dead but leaves hitWeapon false, and calculateAngle is ignored
     * here.
     */
    public void setHitWeapon(final Weapon weapon, boolean calculateAngle) {
        hitWeapon = weapon != null;
        controlledFrameRateTime = 0;
        frame = 0;

        dx = 0;
        ddx = 0;
        actionId = ACTION_DEAD;
    }

    public boolean isHunterHit() {
        return hunterHit;
    }

    public void setHunterHit(boolean hunterHit) {
        this.hunterHit = hunterHit;
    }

    @Override
    public Enemy clone() {
        return (Enemy) super.clone();
    }

    public boolean isShootingAnimal() {
        return shootingAnimal;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(final float amplitude) {
        this.amplitude = amplitude;
    }

    public boolean isFlipping() {
        return flipping;
    }

    public void setFlipping(boolean flipping) {
        this.flipping = flipping;
    }
}
