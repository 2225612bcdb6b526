/*
 * Game variant whose final score is the inherited count of picked-up items, read by the game-over
 * dialog.
 */
package com.evralio.halloweenrun;

import android.content.Context;

import com.evralio.avatar.AvatarGameLevel;
import com.evralio.tiltandrun.TiltAndRunGame;

public class HalloweenRunGame extends TiltAndRunGame {

    public HalloweenRunGame(AvatarGameLevel level, Context context) {
        super(level, context);
    }
    
    @Override
    public int getScore() {
        return pickedStuffCount;
    }
}
