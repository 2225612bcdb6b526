/*
 * HUD entity that draws its sprite at the level's life-group position and writes the avatar's life
 * as a whole percentage beside it. The position is recomputed in initializeGraphics, so it follows
 * the zoom passed there.
 */
package com.evralio.avatar;

import android.graphics.Color;
import android.graphics.Typeface;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class Life extends GameAnimatedEntity {
    private static final String STATE_PREFIX = "life";

    public Life(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level, ((AvatarGameLevel) level).levelLifeGroup.id);
    }

    @Override
    public void initializeGraphics(final GameGraphics gameGraphics, final float zoom) {
        super.initializeGraphics(gameGraphics, zoom);

        centerX = (int) (((AvatarGameLevel) level).levelLifeGroup.centerX * zoom);
        centerY = (int) (((AvatarGameLevel) level).levelLifeGroup.centerY * zoom);
    }

    @Override
    public void step(final float seconds) {
        super.step(seconds);
        changeFrame();
    }

    public void draw(final GameGraphics gameGraphics, final float zoom, final Avatar avatar) {
        super.draw(gameGraphics, zoom);

        // Negative life shows as 0 and fractions are truncated, so 57.9 reads "57 %".
        String life = "" + (int) ((avatar.getLife() <= 0 ? 0 : avatar.getLife())) + " %";

        // The paint is set up on each call before the text is placed 20 * zoom to the right of
        // centerX.
        paint.setColor(Color.LTGRAY);
        paint.setShadowLayer(3, 2, 2, Color.BLACK);
        paint.setTextSize(30 * zoom);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        gameGraphics.drawText(life, centerX + 20 * zoom, centerY, paint);
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }
}
