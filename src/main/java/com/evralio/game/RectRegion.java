package com.evralio.game;

/**
 * Collision region that is the frame's rect on screen.
 */
public class RectRegion extends CollisionRegion {

	@Override
	protected void setRegion( Entity entity, Frame frame ) {
		// rect was set by calculateRegion just before this call.
		region.set( rect );
	}
}
