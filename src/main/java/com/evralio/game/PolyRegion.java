package com.evralio.game;

import android.graphics.Path;
import android.graphics.Region;

/**
 * Collision region that is the frame's polygon of region points, placed and flipped like the
 * frame; a frame without points collides with its whole rect.
 */
public class PolyRegion extends CollisionRegion {
	private Path	path	= new Path();
	private Region	clip	= new Region();

	@Override
	protected void setRegion( Entity entity, Frame frame ) {
		if ( frame.regionPoints == null || frame.regionPoints.length == 0 ) {
			// A frame without points collides with its whole rect.
			region.set( rect );
			return;
		}
		path.reset();
		for ( int i = 0; i < frame.regionPoints.length; i++ ) {
			Point point = frame.regionPoints[i];
			// Points are in frame pixels from its top left corner; a flip mirrors them in the rect.
			float x = entity.spriteFlippedHorizontally ? rect.right - point.x * entity.zoom : rect.left + point.x * entity.zoom;
			float y = entity.spriteFlippedVertically ? rect.bottom - point.y * entity.zoom : rect.top + point.y * entity.zoom;
			if ( i == 0 ) {
				path.moveTo( x, y );
			}
			else {
				path.lineTo( x, y );
			}
		}
		path.close();
		// Clipping to the rect cuts any part of the polygon outside the frame.
		clip.set( rect );
		region.setPath( path, clip );
	}

	@Override
	protected PolyRegion clone() {
		PolyRegion polyRegion = (PolyRegion)super.clone();
		// The clone gets its own scratch path and clip.
		polyRegion.path = new Path();
		polyRegion.clip = new Region();
		return polyRegion;
	}
}
