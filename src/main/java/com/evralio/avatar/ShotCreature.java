/*
 * HUD counter entity that draws its sprite at the level's shot-creature group position and writes
 * the avatar's enemy-shot count beside it. The position is recomputed in initializeGraphics using
 * the zoom passed there, and each step advances the animation.
 */
package com.evralio.avatar;

import android.graphics.Color;
import android.graphics.Typeface;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class ShotCreature extends GameAnimatedEntity {

    private static final String STATE_PREFIX = "shot-creature";

    public ShotCreature(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level, ((AvatarGameLevel) level).levelShotCreatureGroup.id);
    }

    @Override
    public void initializeGraphics(final GameGraphics gameGraphics, final float zoom) {
        super.initializeGraphics(gameGraphics, zoom);

        centerX = (int) (((AvatarGameLevel) level).levelShotCreatureGroup.centerX * zoom);
        centerY = (int) (((AvatarGameLevel) level).levelShotCreatureGroup.centerY * zoom);
    }

    @Override
    public void step(final float seconds) {
        super.step(seconds);
        changeFrame();
    }

    public void draw(final GameGraphics gameGraphics, final float zoom, final Avatar avatar) {
        super.draw(gameGraphics, zoom);

        String enemyShot = "" + avatar.getEnemyShot();

        // The paint is set up on each call, then the count is drawn 25 * zoom right of centerX at
        // height centerY.
        paint.setColor(Color.LTGRAY);
        paint.setShadowLayer(3, 2, 2, Color.BLACK);
        paint.setTextSize(30 * zoom);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        gameGraphics.drawText(enemyShot, centerX + 25 * zoom, centerY, paint);
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }
}
