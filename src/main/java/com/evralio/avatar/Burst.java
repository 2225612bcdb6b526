/*
 * Advances its animation by elapsed time and sets life to 0 once controlledChangeFrame returns
 * true; its graphics id comes from the level's burst group, which is why the level must be an
 * AvatarGameLevel.
 */
package com.evralio.avatar;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

/**
 * Represents a burst of bullet that is displayed on the screen for some time.
 */
public class Burst extends GameAnimatedEntity {

	private static final String STATE_PREFIX = "burst";

	public Burst(GameGraphics gameGraphics, float zoom,
			GameLevel level) {
		super(gameGraphics, zoom, level,
				((AvatarGameLevel)level).levelBurstGroup.id);
	}

	@Override
	public void step(float dt) {
		controlledFrameRateTime += dt;
		if (controlledChangeFrame(true, false)) {
			life = 0;
		}
	}

	@Override
	protected String getStatePrefix() {
		return STATE_PREFIX;
	}

	@Override
	public Burst clone() {
		return (Burst) super.clone();
	}

}
