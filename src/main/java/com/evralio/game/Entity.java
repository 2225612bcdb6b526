/*
 * Keeps the collision state of one animated sprite: which action and frame it shows, its position,
 * zoom, flip and rotation, and the regions built from these. A sprite calls applyFrameChange on
 * each frame change. That call copies the sprite's values in, rebuilds the collision region, and
 * then builds a thin trajectory region from how its center moved. collides tests this region
 * against another entity's region and then against its trajectory, so a hit along the path between
 * two frames can also count. reset clears this state, and clone gives each copy its own geometry
 * objects.
 */
package com.evralio.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Entity implements Cloneable {
	private static final Paint	trajectoryPaint						= new Paint();
	static {
		trajectoryPaint.setColor( Color.GRAY );
		trajectoryPaint.setStyle( Paint.Style.STROKE );
		trajectoryPaint.setStrokeWidth( 2.0f );
		trajectoryPaint.setAlpha( 100 );
	}
	public static final boolean	drawTrajectory						= false;
	public String				ref									= null;
	public int					centerX								= -1;
	public int					centerY								= -1;
	/**
	 * When false, region work is skipped, and collides returns false against any entity.
	 */
	public boolean				calculateRegion						= true;
	protected boolean			calculateTrajectory					= true;
	public int					actionsCount						= 0;
	public Action[]				actions;
	public int					currentActionId						= 0;
	public int					currentFrameId						= 0;
	/**
	 * Center from the calculation before last. A value of (0,0) here or in regionCenter means not
	 * yet known, and calculateTrajectory waits until both are set.
	 */
	public int					previousRegionCenterX				= 0;
	public int					previousRegionCenterY				= 0;
	public int					regionCenterX						= 0;
	public int					regionCenterY						= 0;
	public int					x									= 0;
	public int					y									= 0;
	public float				zoom								= 1.0f;
	public int					rotationAngle						= 0;
	public boolean				spriteFlippedHorizontally;
	public boolean				spriteFlippedVertically;
	public boolean				regionCalculated					= false;
	public boolean				trajectoryCalculated				= false;
	public CollisionRegion		collisionRegion;
	protected Path				trajectoryRegionPath				= new Path();
	protected Region			trajectoryRegion					= new Region();
	protected Region			trajectoryRegionPathClip			= new Region();
	protected RectF				trajectoryRegionPathRect			= new RectF();

	protected GameGraphics		gameGraphics;

	public void initialize( GameGraphics gameGraphics ) {
		this.gameGraphics = gameGraphics;
		if ( actions != null ) {
			for ( Action a : actions ) {
				if ( a != null ) {
					a.initialize( gameGraphics );
				}
			}
		}
	}

	public void reset() {
		trajectoryRegionPath.reset();
		trajectoryRegion.setEmpty();
		trajectoryRegionPathClip.setEmpty();
		trajectoryRegionPathRect.setEmpty();
		collisionRegion.reset();
		currentActionId = 0;
		currentFrameId = 0;
		previousRegionCenterX = 0;
		previousRegionCenterY = 0;
		regionCenterX = 0;
		regionCenterY = 0;
		x = 0;
		y = 0;
		zoom = 1.0f;
		spriteFlippedVertically = false;
		spriteFlippedHorizontally = false;
		rotationAngle = 0;
		regionCalculated = false;
		trajectoryCalculated = false;
	}

	/**
	 * Order matters. Values are copied before either calculation, because both read what
	 * applyValues writes, and the trajectory reads the centers that calculateRegion has just
	 * moved.
	 */
	public void applyFrameChange( GameEntity sprite ) {
		if ( calculateRegion || calculateTrajectory ) {
			applyValues( sprite );
		}
		if ( calculateRegion ) {
			calculateRegion();
		}
		if ( calculateTrajectory ) {
			calculateTrajectory();
		}
	}

	/**
	 * Writes into sprite.entity rather than this; the callers shown pass a sprite whose entity is
	 * this object.
	 */
	protected static final void applyValues( GameEntity sprite ) {
		sprite.entity.currentActionId = sprite.actionId;
		sprite.entity.currentFrameId = sprite.frame;
		sprite.entity.centerX = sprite.centerX;
		sprite.entity.x = sprite.x;
		sprite.entity.centerY = sprite.centerY;
		sprite.entity.y = sprite.y;
		sprite.entity.spriteFlippedHorizontally = sprite.spriteFlippedHorizontal;
		sprite.entity.spriteFlippedVertically = sprite.spriteFlippedVertical;
		sprite.entity.zoom = sprite.zoom;
		sprite.entity.rotationAngle = sprite.rotationAngle;
	}

	public boolean collides( Entity e ) {
		boolean result = false;
		if ( calculateRegion && e.calculateRegion ) {
			if ( !regionCalculated ) {
				this.calculateRegion();
			}
			// When the collision region asks for it, the flag is cleared so that the next collides
			// call recomputes the region instead of reusing it.
			this.regionCalculated = this.collisionRegion.recalculateAfterCollision()
					? false
					: this.regionCalculated;
			result = collisionRegion.intersects( e.collisionRegion );
		}
		// Runs only when there is no hit yet: tests against the other entity's trajectory, which
		// stays empty until its calculateTrajectory has run.
		if ( !result && calculateRegion && e.calculateTrajectory ) {
			if ( !regionCalculated ) {
				this.calculateRegion();
			}
			this.regionCalculated = this.collisionRegion.recalculateAfterCollision()
					? false
					: this.regionCalculated;
			result = this.collisionRegion.intersects( e.trajectoryRegion );
		}
		return result;
	}

	// Builds a thin region along the path from the previous to the current region center
	protected void calculateTrajectory() {
		if ( ( this.previousRegionCenterX != 0 || this.previousRegionCenterY != 0 )
				&& ( this.regionCenterX != 0 || this.regionCenterY != 0 ) ) {
			trajectoryRegionPath.reset();
			trajectoryRegion.setEmpty();
			trajectoryRegionPathClip.setEmpty();
			trajectoryRegionPathRect.setEmpty();
			trajectoryRegionPath.moveTo( previousRegionCenterX, previousRegionCenterY );
			trajectoryRegionPath.lineTo( regionCenterX, regionCenterY );
			// A third point one pixel past the end gives the closed path a tiny area, so setPath
			// yields a nonempty region even for a straight move. For example, a move from (10,10)
			// to (20,30) adds (21,31), and the bounds become 10,10,21,31.
			trajectoryRegionPath.lineTo( regionCenterX + 1, regionCenterY + 1 );
			trajectoryRegionPath.close();
			trajectoryRegionPath.computeBounds( trajectoryRegionPathRect, true );
			// The clip is the path bounds truncated to int, and the region keeps only the inside
			// of the path within it.
			trajectoryRegionPathClip.set( (int)trajectoryRegionPathRect.left, (int)trajectoryRegionPathRect.top,
					(int)trajectoryRegionPathRect.right, (int)trajectoryRegionPathRect.bottom );
			trajectoryRegion.setPath( trajectoryRegionPath, trajectoryRegionPathClip );
			trajectoryCalculated = true;
		}
	}

	public void calculateRegion() {
		// Throws if currentActionId is outside actions, whereas an out-of-range frame id only
		// makes frame null.
		Action action = actions[currentActionId];
		Frame frame = null;
		if ( action != null ) {
			frame = ( action.frames == null
					|| action.frames.length == 0
					|| this.currentFrameId >= action.frames.length
					|| this.currentFrameId < 0 )
							? null
							: action.frames[this.currentFrameId];
		}
		// Frames without collide leave the centers and regionCalculated untouched.
		if ( frame != null && frame.collide ) {
			Rect frameRegionRect = collisionRegion.calculateRegion( this, frame );
			this.previousRegionCenterX = this.regionCenterX;
			this.previousRegionCenterY = this.regionCenterY;
			// Uses integer halves: a rect with left 10 and width 21 gives center x 20.
			this.regionCenterX = frameRegionRect.left + frameRegionRect.width() / 2;
			this.regionCenterY = frameRegionRect.top + frameRegionRect.height() / 2;
			this.regionCalculated = true;
		}
	}

	public void draw( GameGraphics gameGraphics, float drawZoom ) {
		collisionRegion.draw( gameGraphics, drawZoom );
	}

	@Override
	protected Entity clone() {
		try {
			// super.clone copies fields shallowly, so the geometry objects are replaced to keep
			// copies from sharing them, while actions and the other references stay shared.
			Entity entity = (Entity)super.clone();
			entity.trajectoryRegionPath = new Path();
			entity.trajectoryRegion = new Region();
			entity.trajectoryRegionPathClip = new Region();
			entity.trajectoryRegionPathRect = new RectF();
			entity.collisionRegion = this.collisionRegion.clone();
			return entity;
		}
		catch ( Exception e ) {
			throw new RuntimeException( e );
		}
	}
}
