package com.evralio.avatar;

import android.os.Bundle;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

/**
 * Projectile fired for a character. It flies under gravity, lands on the ground line, plays its
 * ground animation once and then sets life to 0. Its values come from character.levelWeapon,
 * scaled by zoom.
 */
public class Weapon extends GameAnimatedEntity {
    public static final int ACTION_FLYING=0;
    public static final int ACTION_GROUND=1;
    
    private int groundLandingY=0;
    private int groundLandedY=0;
    private int gravity=0;
    private int arrowPixelLength=0;
    /**
     * Stays -1 until setTmpWeaponId is called. It is saved and restored with the rest of the
     * state.
     */
    private int tmpWeaponId=-1;
    private float airFrictionEffect=0;
    private boolean active=true;
    private boolean pendingInactive=false;
    private boolean doAngleCalculation=true;
    
    private AvatarGameLevel.LevelCharacter character;
    
    public Weapon(GameGraphics g, float z, GameLevel l, AvatarGameLevel.LevelCharacter character) 
    {
        // character and its levelWeapon are dereferenced before the null check on g.
        super(g, z, l, character.levelWeapon.id);
        this.character=character;
        if (g==null) throw new RuntimeException("Game graphics not initialized");
        doResetToDefault();
    }
    
    @Override
    public void reset() {
        super.reset();
        doResetToDefault();
    }
    
    /**
     * The int casts truncate the zoomed values, and flying with downward acceleration is restored.
     * gravity is reread from the level here, which discards any value set through setGravity.
     */
    private void doResetToDefault() {
        groundLandedY=(int)(character.levelWeapon.groundLandedY*zoom);
        groundLandingY=(int)(character.levelWeapon.groundLandingY*zoom);
        gravity=(int)(character.levelWeapon.gravity*zoom);
        airFrictionEffect=0;
        arrowPixelLength=(int)(character.levelWeapon.length*zoom);
        radius=character.levelWeapon.radius*zoom;
        this.maxHorizontalVelocity=(int)(character.levelWeapon.maxHorizontalVelocity*zoom);
        this.maxVerticalVelocity=(int)(character.levelWeapon.maxVerticalVelocity*zoom);
        this.actionId=ACTION_FLYING;
        ddy=-gravity;
        active=true;
        pendingInactive=false;
    }
    
    @Override
    public void loadStateBundle(Bundle b) {
        super.loadStateBundle(b);
        gravity=b.getInt(getStatePrefix()+STATE_GRAVITY);
        groundLandedY=b.getInt(getStatePrefix()+STATE_GROUND_LANDED_Y);
        groundLandingY=b.getInt(getStatePrefix()+STATE_GROUND_LANDING_Y);
        airFrictionEffect=b.getFloat(getStatePrefix()+STATE_AIR_FRICTION_EFFECT);
        arrowPixelLength=b.getInt(getStatePrefix()+STATE_ARROW_PIXEL_LENGTH);
        active=b.getBoolean(getStatePrefix()+STATE_ACTIVE);
        pendingInactive=b.getBoolean(getStatePrefix()+STATE_PENDING_INACTIVE);
        doAngleCalculation=b.getBoolean(getStatePrefix()+STATE_DO_ANGLE_CALCULATION);
        tmpWeaponId=b.getInt(getStatePrefix()+STATE_TMP_WEAPON_ID);
    }
    
    @Override
    public void saveStateBundle(Bundle b) {
        super.saveStateBundle(b);
        b.putInt(getStatePrefix()+STATE_GRAVITY, gravity);
        b.putInt(getStatePrefix()+STATE_GROUND_LANDED_Y, groundLandedY);
        b.putInt(getStatePrefix()+STATE_GROUND_LANDING_Y, groundLandingY);
        b.putFloat(getStatePrefix()+STATE_AIR_FRICTION_EFFECT, airFrictionEffect);
        b.putInt(getStatePrefix()+STATE_ARROW_PIXEL_LENGTH, arrowPixelLength);
        b.putBoolean(getStatePrefix()+STATE_ACTIVE, active);
        b.putBoolean(getStatePrefix()+STATE_PENDING_INACTIVE, pendingInactive);
        b.putBoolean(getStatePrefix()+STATE_DO_ANGLE_CALCULATION, doAngleCalculation);
        b.putInt(getStatePrefix()+STATE_TMP_WEAPON_ID, tmpWeaponId);
    }
    
    @Override
    public void step(float timeChange) {
        // Accumulates in both states because controlledChangeFrame relies on it for the ground
        // animation.
        controlledFrameRateTime+=timeChange;
        //what the weapon does when it is flying through air or when it is on the ground
        if (actionId==ACTION_FLYING) {
            ddy=-gravity;//gravity is positive - make it negative here so it pulls down
            ddx=-(int)airFrictionEffect;
            // The base step moves by dx, dy, ddx and ddy. The landing test below then checks the
            // result.
            super.step(timeChange);
            //adjust the angle - we don't need to do this while the weapon is on the ground!
            if (doAngleCalculation) calculateAngle();
            
            //the weapon has reached the ground landing line
            if (((centerY-y)>=groundLandingY)&&(ACTION_GROUND!=actionId)) {      
                dy=0;//prepare for on the ground
                int ydiff=y-previousY;
                // ydiffTime/ydiff is the share of this step's vertical travel used before reaching
                // the landed line. For example, ydiff 10 and ydiffTime 5 keep half of the step's x
                // motion. The float division keeps that fraction. ydiff 0 keeps x at previousX.
                int ydiffTime=centerY-previousY-groundLandedY;
                //scales the x movement of this step by how far the y axis has moved; no y movement means no x movement
                x=previousX+(int)((dx*timeChange+ddx*timeChange*timeChange*0.5f)*Math.abs(ydiff==0?0:(float)ydiffTime/(float)ydiff));
                ddy=0;
                dx=0;
                ddx=0;
                // Forces the rest height to the landed line, whatever the overshoot.
                centerY=groundLandedY;//it stopped here always
                y=0;
                actionId=ACTION_GROUND;
                // Resets the clock and frame so the ground animation starts at frame 0. It gets a
                // first advance in this same step.
                controlledFrameRateTime=0;//reset rate logic
                frame=0;
                pendingInactive=true;//when the weapon lands on the ground, we get ready to remove it from the screen
                // Usually false right after the reset. A one-frame animation could finish here and
                // remove the weapon in the step it lands.
                if (controlledChangeFrame(true, false)) {//the ground animation plays once and then kills the weapon
                    life=0;
                }
            }
            else changeFrame();//only need to advance the frame when still flying
        }
        else if (ACTION_GROUND==actionId) {
            // No super.step here, so position stays frozen while the ground animation runs to its
            // end.
            if (controlledChangeFrame(true, false)) {//the ground animation plays once and then kills the weapon
                life=0;
            }
        }
    }
    
    @Override
    public int getCollisionX() {
        // The tip lies half of arrowPixelLength along the rotation. With length 40 at 90 degrees,
        // cos is 0, so the x is centerX+x.
        return centerX+x+(spriteFlippedHorizontal?-1:1)*(int)((arrowPixelLength/2.0f)*Math.cos(Math.toRadians(rotationAngle)));
    }
    
    @Override
    public int getCollisionY() {
        // The sine term is flipped with the vertical sprite flip. The cosine term uses the
        // horizontal flip.
        return centerY-y+(spriteFlippedVertical?-1:1)*(int)((arrowPixelLength/2.0f)*Math.sin(Math.toRadians(rotationAngle)));
    }
    
    /**
     * Public so callers can re-aim the weapon after changing dx or dy. A dx of 0 gives ±90 degrees
     * through float infinity, and 0/0 gives NaN, which casts to 0.
     */
    public void calculateAngle() {//-dy to account for 0,0 at top left being opposite of typical angle mathematics
        rotationAngle=(int)Math.toDegrees(Math.atan((spriteFlippedHorizontal?-1:1)*(-(float)dy/(float)dx)));
    }
    
    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }
    
    @Override
    public Weapon clone() {
        return (Weapon)super.clone();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPendingInactive() {
        return pendingInactive;
    }

    public void setPendingInactive(boolean pendingInactive) {
        this.pendingInactive = pendingInactive;
    }

    public int getGroundLandingY() {
        return groundLandingY;
    }

    public int getGroundLandedY() {
        return groundLandedY;
    }

    public int getGravity() {
        return gravity;
    }

    public float getAirFrictionEffect() {
        return airFrictionEffect;
    }

    /**
     * Takes effect on the next flying step, because step reapplies -gravity. reset overwrites it.
     */
    public void setGravity(int gravity) {
        this.gravity=gravity;
    }
    
    public boolean isDoAngleCalculation() {
        return doAngleCalculation;
    }

    public void setDoAngleCalculation(boolean doAngleCalculation) {
        this.doAngleCalculation = doAngleCalculation;
    }

    public int getTmpWeaponId() {
        return tmpWeaponId;
    }

    public void setTmpWeaponId(int tmpWeaponId) {
        this.tmpWeaponId = tmpWeaponId;
    }
    
    /**
     * Prefix for this entity's Bundle keys. It must differ from other entities' prefixes, or saved
     * values collide in a shared Bundle.
     */
    private static final String STATE_PREFIX="arrow.";
    private static final String STATE_GROUND_LANDING_Y="ground.landing.y";
    private static final String STATE_GROUND_LANDED_Y="ground.landed.y";
    private static final String STATE_GRAVITY="gravity";
    private static final String STATE_AIR_FRICTION_EFFECT="air.friction.effect";
    private static final String STATE_ARROW_PIXEL_LENGTH="arrow.pixel.length";
    private static final String STATE_ACTIVE="active";
    private static final String STATE_PENDING_INACTIVE="pending.inactive";
    private static final String STATE_DO_ANGLE_CALCULATION="do.angle.calculation";
    private static final String STATE_TMP_WEAPON_ID="tmp.weapon.id";
}
