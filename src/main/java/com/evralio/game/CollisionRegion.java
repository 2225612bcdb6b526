package com.evralio.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * Screen area that a sprite's current frame covers; Entity rebuilds it on each frame change and
 * intersects it with other sprites' regions and trajectories.
 */
public abstract class CollisionRegion implements Cloneable {
	/**
	 * One paint is shared by every region, so drawing outlines allocates nothing per frame.
	 */
	private static final Paint	regionPaint	= new Paint();
	static {
		regionPaint.setColor( Color.RED );
		regionPaint.setStyle( Paint.Style.STROKE );
	}
	protected Rect				rect		= new Rect();
	protected Region			region		= new Region();
	/**
	 * Scratch region that intersects overwrites, so the own region stays unchanged and no Region
	 * is allocated per test.
	 */
	private Region				intersection	= new Region();

	/**
	 * Sets the region for the frame drawn at the entity's position, zoom and flips; returns the
	 * frame's rect on screen.
	 */
	public Rect calculateRegion( Entity entity, Frame frame ) {
		int width = (int)( frame.rect.width() * entity.zoom );
		int height = (int)( frame.rect.height() * entity.zoom );
		// The same center as GameEntity.draw uses, so the region covers the drawn image.
		int centerX = entity.centerX + entity.x + (int)( ( entity.spriteFlippedHorizontally ? -1 : 1 ) * frame.frameCenterDeviationX * entity.zoom );
		int centerY = entity.centerY - entity.y + (int)( frame.frameCenterDeviationY * entity.zoom );
		// Right and bottom are left plus width, so the rect keeps the exact size even for odd
		// widths; center 100 and width 7 give 97 to 104.
		rect.set( centerX - width / 2, centerY - height / 2, centerX - width / 2 + width, centerY - height / 2 + height );
		setRegion( entity, frame );
		return rect;
	}

	protected abstract void setRegion( Entity entity, Frame frame );

	public boolean intersects( CollisionRegion collisionRegion ) {
		return intersects( collisionRegion.region );
	}

	public boolean intersects( Region other ) {
		intersection.set( region );
		// op returns true when the intersection is not empty.
		return intersection.op( other, Region.Op.INTERSECT );
	}

	/**
	 * Regions follow the frame changes, so a collision does not make them stale.
	 */
	public boolean recalculateAfterCollision() {
		return false;
	}

	public void reset() {
		rect.setEmpty();
		region.setEmpty();
		intersection.setEmpty();
	}

	/**
	 * Only Game2D graphics can draw outlines; any other GameGraphics makes this cast throw.
	 */
	public void draw( GameGraphics gameGraphics, float zoom ) {
		( (Game2D)gameGraphics ).getCanvas().drawPath( region.getBoundaryPath(), regionPaint );
	}

	@Override
	protected CollisionRegion clone() {
		try {
			CollisionRegion collisionRegion = (CollisionRegion)super.clone();
			collisionRegion.rect = new Rect( rect );
			collisionRegion.region = new Region( region );
			// A clone gets its own scratch region, so two copies never overwrite each other's
			// intersection.
			collisionRegion.intersection = new Region();
			return collisionRegion;
		}
		catch ( CloneNotSupportedException e ) {
			throw new RuntimeException( e );
		}
	}
}
