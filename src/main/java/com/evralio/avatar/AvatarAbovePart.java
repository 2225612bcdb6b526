/*
 * Drives the avatar's upper-body sprite. The level supplies its id, zoomed position and ground
 * line. Each step lets the superclass move it, clamps it to y 0, plays the current action's
 * animation and re-anchors centerY to ground using the current frame's height. The released,
 * nocking and hit animations each hand over to a following action, and ground, dead and
 * initialized are kept in a Bundle under prefixed keys.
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

public class AvatarAbovePart extends GameAnimatedEntity {
    
    /**
     * Action codes double as indexes into the actions array, because step copies action into
     * actionId and reads actions[actionId], so their order must match the animation data.
     */
    public static final int ACTION_WAITING_READY = 0;
    public static final int ACTION_NOCKING = 1;
    public static final int ACTION_AIMING = 2;
    public static final int ACTION_RELEASED = 3;
    public static final int ACTION_HIT = 4;
    public static final int ACTION_DEAD = 5;
    
    private static final String STATE_PREFIX = "avatar-above-part";
    private static final String STATE_DEAD = "dead";
    private static final String STATE_GROUND = "ground";
    private static final String STATE_INITIALIZED = "initialized";
    
    private static final Map<String, Integer> actionNames = 
        new HashMap<String, Integer>();
    
    public int action = ACTION_WAITING_READY;
    public boolean dead = false;
    public Power power = new Power();
    public int ground = 0;
    public boolean initialized = true;
    
    static {
        actionNames.put("WAITING_READY", ACTION_WAITING_READY);
        actionNames.put("NOCKING", ACTION_NOCKING);
        actionNames.put("AIMING", ACTION_AIMING);
        actionNames.put("RELEASED", ACTION_RELEASED);
        actionNames.put("HIT", ACTION_HIT);
        actionNames.put("DEAD", ACTION_DEAD);
    }
    
    public AvatarAbovePart(GameGraphics graphics, float zoom, GameLevel level) {
        // The level must be an AvatarGameLevel, or the cast throws ClassCastException; its
        // upper-part id goes to the superclass.
        super(graphics, zoom, level,
            ((AvatarGameLevel)level).levelAvatar.levelAvatarAbovePart.id);
        AvatarGameLevel deadlyHuntLevel = (AvatarGameLevel)level;
        actionId = ACTION_WAITING_READY;
        // Level coordinates are multiplied by zoom and truncated, e.g. centerX 101 at zoom 1.5
        // gives 151.
        centerX = 
            (int)(deadlyHuntLevel.levelAvatar.levelAvatarAbovePart.centerX * zoom);
        centerY = 
            (int)(deadlyHuntLevel.levelAvatar.levelAvatarAbovePart.centerY * zoom);
        ground = 
            (int)(deadlyHuntLevel.levelAvatar.levelAvatarAbovePart.ground * zoom);
        initialized = 
            deadlyHuntLevel.levelAvatar.levelAvatarAbovePart.initialized;
    }
    
    public void loadStateBundle(Bundle instanceBundle) {
        // Absent keys give ground 0, alive and initialized; the stored ground is already scaled by
        // zoom.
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
        super.step(timeStep);
        // Pins the part at y 0 with no vertical speed; a dying part also loses horizontal speed
        // and acceleration here, so it stops moving sideways.
        if (y <= 0) {
            dy = 0;
            y = 0;
            if (action == ACTION_DEAD) {
                dx = 0;
                ddx = 0;
            }
        }
        actionId = action;
        if (action == ACTION_RELEASED) {
            // When controlledChangeFrame reports true, the timer, frame and rotation reset, so
            // nocking starts from its first frame with no tilt.
            if (controlledChangeFrame(true, false)) {
                controlledFrameRateTime = 0;
                frame = 0;
                rotationAngle = 0;
                action = ACTION_NOCKING;
            }
        }
        else if (action == ACTION_NOCKING) {
            if (controlledChangeFrame(true, false)) {
                action = ACTION_WAITING_READY;
            }
        }
        else if (action == ACTION_HIT) {
            if (controlledChangeFrame(true, false)) {
                action = ACTION_WAITING_READY;
            }
        }
        else if (action == ACTION_DEAD) {
            // While still above ground, the dying part shows the dead action without advancing it;
            // after landing, controlledChangeFrame runs and sets dead when it reports true.
            if (y > 0) {
                actionId = ACTION_DEAD;
            } else {
                if (controlledChangeFrame(true, false)) {
                    dead = true;
                }
            }
        }
        else {
            changeFrame();
        }
        // Keep the part standing on the ground, whatever the current frame's height
        Action action = actions[actionId];
        if (action != null) {
            Frame imageRect = action.frames[frame];
            if (imageRect != null) {
                Rect rect = action.frames[frame].rect;
                // Example: a frame rect 80 pixels tall at zoom 1.5 gives halfHeight 60, so ground
                // 400 puts centerY at 340.
                int halfHeight = (int) ((rect.bottom - rect.top) / 2.0f * zoom);
                centerY = ground - halfHeight  ;
            }
        }
    }
    
    public void draw(GameGraphics graphics, float zoom) {
        // Nothing is drawn while the part is uninitialized.
        if (!initialized) return;
        super.draw(graphics, zoom);
    }

}
