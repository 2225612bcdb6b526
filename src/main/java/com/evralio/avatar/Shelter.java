/*
 * Animated scenery entity whose sprite group and position come from the level's shelter group, so
 * the level must be an AvatarGameLevel. The position is set in initializeGraphics with the given
 * zoom. Each step advances the animation frame after the inherited step.
 */
package com.evralio.avatar;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class Shelter extends GameAnimatedEntity {
    private static final String STATE_PREFIX = "shelter";

    public Shelter(final GameGraphics gameGraphics, final float zoom, final GameLevel level) {
        super(gameGraphics, zoom, level, ((AvatarGameLevel) level).levelShelterGroup.id);
    }

    @Override
    public void initializeGraphics(final GameGraphics gameGraphics, final float zoom) {
        super.initializeGraphics(gameGraphics, zoom);

        centerX = (int) (((AvatarGameLevel) level).levelShelterGroup.centerX * zoom);
        centerY = (int) (((AvatarGameLevel) level).levelShelterGroup.centerY * zoom);
    }

    @Override
    public void step(final float seconds) {
        super.step(seconds);
        changeFrame();
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }
}
