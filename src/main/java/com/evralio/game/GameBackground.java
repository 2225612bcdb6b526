/*
 * The level's background sprite, built from the background group's id; after the base graphics
 * setup it takes its screen center from that group's center scaled by the zoom.
 */
package com.evralio.game;

/**
 * The level's background, placed from its background group.
 */
public class GameBackground extends GameAnimatedEntity {
	private static final String	STATE_PREFIX	= "background";

	public GameBackground( GameGraphics gameGraphics, float zoom, GameLevel level ) {
		super( gameGraphics, zoom, level, level.levelBackgroundGroup.id );
	}

	@Override
	public void initializeGraphics( GameGraphics gameGraphics, float zoom ) {
		super.initializeGraphics( gameGraphics, zoom );
		// Scaling here rather than in the constructor means each later initializeGraphics call
		// with a new zoom also moves the background.
		centerX = (int)( level.levelBackgroundGroup.centerX * zoom );
		centerY = (int)( level.levelBackgroundGroup.centerY * zoom );
	}

	@Override
	protected String getStatePrefix() {
		return STATE_PREFIX;
	}
}
