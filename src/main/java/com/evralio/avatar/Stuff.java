/*
 * Simulates a pickable item that falls under gravity, tilts along its path, settles on a ground
 * line and plays a picked animation before its life drops to zero. The constructors and reset both
 * go through doResetToDefault, which scales the level's LevelStuff values by zoom. Each frame,
 * step moves the item from flying to ground, or to picked once setPicked is called. The tuned
 * fields and flags are written to and read back from an Android Bundle under the "stuff." prefix.
 */
package com.evralio.avatar;

import android.os.Bundle;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

import java.util.HashMap;
import java.util.Map;

public class Stuff extends GameAnimatedEntity {
    /**
     * Action ids kept in actionId: step moves flying to ground by itself, but only setPicked
     * switches to picked.
     */
    public static final int ACTION_FLYING=0;
    public static final int ACTION_GROUND=1;
    public static final int ACTION_PICKED=2;
    
    /**
     * groundLandingY is the screen y that triggers landing; groundLandedY is the centerY the item
     * is snapped to once it lands.
     */
    private int groundLandingY=0;
    private int groundLandedY=0;
    private int gravity=0;
    private int arrowPixelLength=0;
    private float airFrictionEffect=0;
    private boolean active=true;
    /**
     * Set when the item lands and cleared again only by reset.
     */
    private boolean pendingInactive=false;
    private boolean doAngleCalculation=true;
    
    private AvatarGameLevel.LevelStuff levelStuff;
    
    /**
     * levelStuff must be assigned before doResetToDefault, which reads every value from it.
     */
    public Stuff(GameGraphics g, float z, GameLevel l, AvatarGameLevel.LevelStuff levelStuff) {
        super(g, z, l, levelStuff.id);
        this.levelStuff=levelStuff;
        doResetToDefault();
    }
    
    public Stuff(GameGraphics g, float z, GameLevel l) 
    {
        // The level must be an AvatarGameLevel, or the cast throws ClassCastException.
        this(g, z, l, ((AvatarGameLevel)l).levelStuff);
    }
    
    @Override
    public void reset() {
        super.reset();
        doResetToDefault();
    }
    
    /**
     * Casts truncate the zoomed values: gravity 3 at zoom 1.5 gives 4.5, stored as 4. ddy is
     * negated so gravity pulls y down.
     */
    private void doResetToDefault() {
        groundLandedY=(int)(levelStuff.groundLandedY*zoom);
        groundLandingY=(int)(levelStuff.groundLandingY*zoom);
        gravity=(int)(levelStuff.gravity*zoom);
        airFrictionEffect=0;
        arrowPixelLength=(int)(levelStuff.length*zoom);
        radius=levelStuff.radius*zoom;
        this.maxHorizontalVelocity=(int)(levelStuff.maxHorizontalVelocity*zoom);
        this.maxVerticalVelocity=(int)(levelStuff.maxVerticalVelocity*zoom);
        this.actionId=ACTION_FLYING;
        ddy=-gravity;
        active=true;
        pendingInactive=false;
    }
    
    @Override
    public void loadStateBundle(Bundle b) {
        // Reads the same keys that saveStateBundle writes; a missing key yields the Bundle default
        // of 0 or false.
        super.loadStateBundle(b);
        gravity=b.getInt(getStatePrefix()+STATE_GRAVITY);
        groundLandedY=b.getInt(getStatePrefix()+STATE_GROUND_LANDED_Y);
        groundLandingY=b.getInt(getStatePrefix()+STATE_GROUND_LANDING_Y);
        airFrictionEffect=b.getFloat(getStatePrefix()+STATE_AIR_FRICTION_EFFECT);
        arrowPixelLength=b.getInt(getStatePrefix()+STATE_ARROW_PIXEL_LENGTH);
        active=b.getBoolean(getStatePrefix()+STATE_ACTIVE);
        pendingInactive=b.getBoolean(getStatePrefix()+STATE_PENDING_INACTIVE);
        doAngleCalculation=b.getBoolean(getStatePrefix()+STATE_DO_ANGLE_CALCULATION);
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
    }

    @Override
    public void step(float timeChange) {
        // Added before the branch so the frame timing in every action sees the elapsed time.
        controlledFrameRateTime+=timeChange;
        //what stuff does when it is flying through air or when it is on the ground
        if (actionId==ACTION_FLYING) {
            // Re-applied every flying step, since landing zeroes ddy and ddx.
            ddy=-gravity;
            ddx=-(int)airFrictionEffect;
            super.step(timeChange);
            //adjust the angle - we don't need to do this while the stuff is on the ground!
            if (doAngleCalculation) calculateAngle();
            
            //the stuff has reached the ground landing line
            if (((centerY-y)>=groundLandingY)&&(ACTION_GROUND!=actionId)) {      
                dy=0;//prepare for on the ground
                // Example: y=-20 and previousY=-10 give ydiff=-10; centerY=100 and
                // groundLandedY=105 give ydiffTime=5, so the ratio is 0.5, and with dx=8, ddx=0
                // and timeChange=1, x ends at previousX+4.
                int ydiff=y-previousY;
                int ydiffTime=centerY-previousY-groundLandedY;
                //scales the x movement of this step by how far the y axis has moved; no y movement means no x movement
                x=previousX+(int)((dx*timeChange+ddx*timeChange*timeChange*0.5f)*Math.abs(ydiff==0?0:(float)ydiffTime/(float)ydiff));
                ddy=0;
                dx=0;
                ddx=0;
                // With y zeroed, the screen y centerY-y equals groundLandedY exactly.
                centerY=groundLandedY;//it stopped here always
                y=0;
                actionId=ACTION_GROUND;
                // Timer and frame are reset so the ground animation starts at its first frame.
                controlledFrameRateTime=0;//reset rate logic
                frame=0;
                pendingInactive=true;//when the stuff lands on the ground, we get ready to remove it from the screen
            }
            changeFrame();
        }
        else if (ACTION_GROUND==actionId) {
            // Velocities and accelerations are all zero here, so this step leaves the landed
            // position unchanged.
            super.step(timeChange);
            changeFrame();
        }
        else if (ACTION_PICKED==actionId) {
            if (controlledChangeFrame(true, false)) {//picked animation has finished
                // A life of zero marks the item as finished once the picked animation completes.
                life=0;
            }
        }
    }
    
    @Override
    public int getCollisionX() {
        // The collision point lies half the length along the rotation: length 40 at 0 degrees adds
        // 20, or subtracts 20 when flipped horizontally.
        return centerX+x+(spriteFlippedHorizontal?-1:1)*(int)((arrowPixelLength/2.0f)*Math.cos(Math.toRadians(rotationAngle)));
    }
    
    @Override
    public int getCollisionY() {
        // centerY-y turns the upward-positive y into screen y before the half-length offset is
        // added.
        return centerY-y+(spriteFlippedVertical?-1:1)*(int)((arrowPixelLength/2.0f)*Math.sin(Math.toRadians(rotationAngle)));
    }
    
    private void calculateAngle() {//-dy to account for 0,0 at top left being opposite of typical angle mathematics
        // atan keeps the angle within -90 to 90: dy=-5 and dx=5 unflipped give atan(1), which is
        // 45. dx=0 gives plus or minus 90, and dx=dy=0 gives NaN, which the int cast turns into 0.
        rotationAngle=(int)Math.toDegrees(Math.atan((spriteFlippedHorizontal?-1:1)*(-(float)dy/(float)dx)));
    }
    
    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }
    
    @Override
    public Stuff clone() {
        return (Stuff)super.clone();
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

    public void setPicked() {
        // Clearing active and resetting frame and timer makes step play the picked animation from
        // its start.
        active=false;
        actionId=ACTION_PICKED;
        controlledFrameRateTime=0;//reset rate logic
        frame=0;
    }

    public boolean isDoAngleCalculation() {
        return doAngleCalculation;
    }

    public void setDoAngleCalculation(boolean doAngleCalculation) {
        this.doAngleCalculation = doAngleCalculation;
    }
    
    /**
     * Each key is appended to this prefix when read or written.
     */
    private static final String STATE_PREFIX="stuff.";
    private static final String STATE_GROUND_LANDING_Y="ground.landing.y";
    private static final String STATE_GROUND_LANDED_Y="ground.landed.y";
    private static final String STATE_GRAVITY="gravity";
    private static final String STATE_AIR_FRICTION_EFFECT="air.friction.effect";
    private static final String STATE_ARROW_PIXEL_LENGTH="arrow.pixel.length";
    private static final String STATE_ACTIVE="active";
    private static final String STATE_PENDING_INACTIVE="pending.inactive";
    private static final String STATE_DO_ANGLE_CALCULATION="do.angle.calculation";
    
    /**
     * Maps text action names to the ids above.
     */
    private static final Map<String, Integer> actionNames=new HashMap<String, Integer>();
    static {
        actionNames.put("flying", ACTION_FLYING);
        actionNames.put("ground", ACTION_GROUND);
        actionNames.put("picked", ACTION_PICKED);
    }
}
