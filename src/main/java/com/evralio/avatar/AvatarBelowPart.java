/*
 * Drives the avatar's lower-body sprite the same way as the upper part. The level supplies its id,
 * zoomed position and ground line, and each step moves it, clamps it, animates it and re-anchors
 * centerY to ground. Ground, dead and initialized are kept in a Bundle under keys prefixed with
 * avatar-below-part. Landing ends a jump, and once dead is set the part stops updating. Its
 * collision Y is shifted by the current frame's vertical center deviation.
 */
package com.evralio.avatar;

import android.graphics.Rect;
import android.os.Bundle;

import com.evralio.game.Action;
import com.evralio.game.Frame;
import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

import java.util.HashMap;
import java.util.Map;

public class AvatarBelowPart extends GameAnimatedEntity {
    
    /**
     * Codes index the actions array through actionId, so their order must match the animation
     * data.
     */
    public static final int ACTION_STANDING = 0;
    public static final int ACTION_JUMPING = 1;
    public static final int ACTION_SITTING = 2;
    public static final int ACTION_RUNNING = 3;
    public static final int ACTION_DEAD = 4;
    
    private static final String STATE_PREFIX = "avatar-below-part.";
    private static final String STATE_GROUND = "ground";
    private static final String STATE_DEAD = "dead";
    private static final String STATE_INITIALIZED = "initialized";
    
    private static final Map<String, Integer> actionNames = 
        new HashMap<String, Integer>();
    
    public int action = ACTION_STANDING;
    public int ground = 0;
    public boolean dead = false;
    public boolean initialized = true;
    
    static {
        actionNames.put("STANDING", ACTION_STANDING);
        actionNames.put("JUMPING", ACTION_JUMPING);
        actionNames.put("SITTING", ACTION_SITTING);
        actionNames.put("RUNNING", ACTION_RUNNING);
        actionNames.put("DEAD", ACTION_DEAD);
    }
    
    public AvatarBelowPart(GameGraphics graphics, float zoom, GameLevel level) {
        // Requires an AvatarGameLevel; any other level makes the cast throw ClassCastException.
        super(graphics, zoom, level,
            ((AvatarGameLevel)level).levelAvatar.levelAvatarBelowPart.id);
        AvatarGameLevel deadlyHuntLevel = (AvatarGameLevel)level;
        actionId = ACTION_STANDING;
        centerX = 
            (int)(deadlyHuntLevel.levelAvatar.levelAvatarBelowPart.centerX * zoom);
        centerY = 
            (int)(deadlyHuntLevel.levelAvatar.levelAvatarBelowPart.centerY * zoom);
        ground = 
            (int)(deadlyHuntLevel.levelAvatar.levelAvatarBelowPart.ground * zoom);
        initialized = 
            deadlyHuntLevel.levelAvatar.levelAvatarBelowPart.initialized;
    }
    
    public void loadStateBundle(Bundle instanceBundle) {
        // Absent keys give ground 0, alive and initialized.
        ground = instanceBundle.getInt(getStatePrefix() + STATE_GROUND, 0);
        dead = instanceBundle.getBoolean(getStatePrefix() + STATE_DEAD, false);
        initialized = instanceBundle.getBoolean(getStatePrefix() + STATE_INITIALIZED, true);
    }
    
    public void saveStateBundle(Bundle instanceBundle) {
        instanceBundle.putInt(getStatePrefix() + STATE_GROUND, ground);
        instanceBundle.putBoolean(getStatePrefix() + STATE_DEAD, dead);
        instanceBundle.putBoolean(getStatePrefix() + STATE_INITIALIZED, initialized);
    }
    
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }
    
    public void step(float timeStep) {
        if (!initialized) return;
        
        controlledFrameRateTime += timeStep;
        // After death only the timer keeps growing; no movement, animation or centerY update
        // happens, so the part stays on its last frame.
        if (dead) return;
        super.step(timeStep);
        if (y <= 0) {
            dy = 0;
            y = 0;
            // Touching y 0 ends a jump, so the standing animation is chosen in this same step.
            if (action == ACTION_JUMPING) {
                action = ACTION_STANDING;
            }
            if (action == ACTION_DEAD) {
                dx = 0;
                ddx = 0;
            }
        }
        actionId = action;
        if (action == ACTION_DEAD) {
            if (y > 0) {
                actionId = ACTION_DEAD;
            } else {
                // The death animation advances only on the ground; when controlledChangeFrame
                // reports true, dead is set and later steps return early.
                if (controlledChangeFrame(true, false)) {
                    dead = true;
                }
            }
        }
        else {
            // Standing, sitting and running advance with plain changeFrame.
            changeFrame();
        }
        // Keep the part standing on the ground, whatever the current frame's height
        Action action = actions[actionId];
        if (action != null) {
            Frame imageRect = action.frames[frame];
            if (imageRect != null) {
                Rect rect = action.frames[frame].rect;
                // Example: a frame rect 60 pixels tall at zoom 2 gives halfHeight 60, so ground
                // 500 puts centerY at 440.
                int halfHeight = (int) ((rect.bottom - rect.top) / 2.0f * zoom);
                centerY = ground - halfHeight  ;
            }
        }
        
    }
    
    /**
     * Adds the current frame's frameCenterDeviationY, scaled by zoom, to the base value; e.g. base
     * 200, deviation 12 and zoom 2 give 224. Without an action or frame it returns the base value.
     */
    public int getCollisionY() {
        Action action = actions[actionId];
        if (action != null) {
            Frame imageRect = action.frames[frame];
            if (imageRect != null) {
                return super.getCollisionY() + (int) (action.frames[frame].frameCenterDeviationY * zoom);
            }
        }
        return super.getCollisionY();
    }
    
    public void draw(GameGraphics graphics, float zoom) {
        // Nothing is drawn while the part is uninitialized.
        if (!initialized) return;
        super.draw(graphics, zoom);
    }

}
