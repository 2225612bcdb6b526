/*
 * Avatar subclass that passes its graphics, zoom and level to Avatar unchanged and adds nothing.
 */
package com.evralio.tiltandrun;

import com.evralio.avatar.Avatar;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class RunawayAvatar extends Avatar {

    public RunawayAvatar(GameGraphics graphics, float zoom, GameLevel gameLevel) {
        super(graphics, zoom, gameLevel);
    }

}
