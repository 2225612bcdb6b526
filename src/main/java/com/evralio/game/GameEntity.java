package com.evralio.game;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sprite: position, motion, life and the current frame of its actions. The screen position is
 * (centerX + x, centerY - y), so y grows upward and the floor is y = 0.
 */
public abstract class GameEntity implements Cloneable {
	protected GameGraphics	gameGraphics;
	protected float			zoom;
	protected GameLevel		level;
	/**
	 * Collision data of the level for this sprite type; clones get their own copy.
	 */
	protected Entity		entity;
	protected Action[]		actions;
	protected int			actionId				= 0;
	protected int			frame					= 0;
	protected float			time					= 0;
	protected float			life					= 100;
	/**
	 * Used only by the circle test in collides, when collision data is missing.
	 */
	protected float			radius					= 0;
	protected int			x						= 0;
	protected int			y						= 0;
	protected int			centerX					= 0;
	protected int			centerY					= 0;
	protected int			previousX				= 0;
	protected int			previousY				= 0;
	protected int			previousCenterX			= 0;
	protected int			previousCenterY			= 0;
	protected int			dx						= 0;
	protected int			dy						= 0;
	protected int			ddx						= 0;
	protected int			ddy						= 0;
	/**
	 * Speed caps; 0 leaves that axis uncapped.
	 */
	protected int			maxHorizontalVelocity	= 0;
	protected int			maxVerticalVelocity		= 0;
	protected int			rotationAngle			= 0;
	protected boolean		spriteFlippedHorizontal	= false;
	protected boolean		spriteFlippedVertical	= false;
	protected Paint			paint					= new Paint();
	private RectF			destRect				= new RectF();
	/**
	 * Parts of a pixel moved but not yet applied, so slow sprites still move at high frame rates.
	 */
	private float			remainderX				= 0;
	private float			remainderY				= 0;

	/**
	 * With graphics given, initializeGraphics runs here, so subclasses place themselves at once.
	 */
	public GameEntity( GameGraphics gameGraphics, float zoom, GameLevel level ) {
		// zoom and level are set before initializeGraphics, so overrides such as GameBackground's
		// can use them.
		this.zoom = zoom;
		this.level = level;
		if ( gameGraphics != null ) {
			initializeGraphics( gameGraphics, zoom );
		}
	}

	public void initializeGraphics( GameGraphics gameGraphics, float zoom ) {
		this.gameGraphics = gameGraphics;
		this.zoom = zoom;
		// Actions may still be null here; null entries are skipped.
		if ( actions != null ) {
			for ( Action action : actions ) {
				if ( action != null ) {
					action.initialize( gameGraphics );
				}
			}
		}
	}

	/**
	 * Moves by d·t + dd·t²/2, then speeds gain dd·t within their caps; the values before the step
	 * stay in the previous fields.
	 */
	public void step( float seconds ) {
		previousX = x;
		previousY = y;
		previousCenterX = centerX;
		previousCenterY = centerY;
		float moveX = dx * seconds + ddx * seconds * seconds / 2 + remainderX;
		float moveY = dy * seconds + ddy * seconds * seconds / 2 + remainderY;
		// The cast truncates toward zero, so a move of -1.6 applies -1 and keeps -0.6 as
		// remainder.
		x += (int)moveX;
		y += (int)moveY;
		// With dx 100 and 0.016 s frames: 1.6 moves 1 and keeps 0.6; the next 2.2 moves 2 and
		// keeps 0.2.
		remainderX = moveX - (int)moveX;
		remainderY = moveY - (int)moveY;
		dx += (int)( ddx * seconds );
		dy += (int)( ddy * seconds );
		if ( maxHorizontalVelocity > 0 ) {
			dx = Math.max( -maxHorizontalVelocity, Math.min( maxHorizontalVelocity, dx ) );
		}
		if ( maxVerticalVelocity > 0 ) {
			dy = Math.max( -maxVerticalVelocity, Math.min( maxVerticalVelocity, dy ) );
		}
		time += seconds;
	}

	/**
	 * Draws the current frame centered on the screen position, scaled by zoom, flipped and rotated
	 * about its pivot.
	 */
	public void draw( GameGraphics gameGraphics, float zoom ) {
		Action action = actions[actionId];
		// actions and actionId must be valid; a missing action, frame list or frame draws nothing.
		if ( action == null || action.frames == null || action.frames[frame] == null ) {
			return;
		}
		Frame image = action.frames[frame];
		float width = image.rect.width() * zoom;
		float height = image.rect.height() * zoom;
		// Keep in step with CollisionRegion.calculateRegion so the collision region covers the
		// drawn image. Only the horizontal flip mirrors the offset.
		float drawCenterX = getCenterX() + getX() + ( spriteFlippedHorizontal ? -1 : 1 ) * image.frameCenterDeviationX * zoom;
		float drawCenterY = getCenterY() - getY() + image.frameCenterDeviationY * zoom;
		destRect.set( drawCenterX - width / 2, drawCenterY - height / 2, drawCenterX + width / 2, drawCenterY + height / 2 );
		gameGraphics.drawImage( image, destRect, spriteFlippedHorizontal, spriteFlippedVertical, paint, rotationAngle,
				drawCenterX + image.pivotCenterDeviationX * zoom, drawCenterY + image.pivotCenterDeviationY * zoom );
	}

	/**
	 * Where both sprites carry level collision data their regions decide; otherwise the circles of
	 * their radii around the collision points must touch.
	 */
	public boolean collides( GameEntity gameEntity ) {
		if ( entity != null && entity.collisionRegion != null && gameEntity.entity != null && gameEntity.entity.collisionRegion != null ) {
			return entity.collides( gameEntity.entity );
		}
		float distanceX = getCollisionX() - gameEntity.getCollisionX();
		float distanceY = getCollisionY() - gameEntity.getCollisionY();
		float distance = getRadius() + gameEntity.getRadius();
		// Squares avoid a square root and touching counts; radii 10 and 5 collide at a distance of
		// 15.
		return distanceX * distanceX + distanceY * distanceY <= distance * distance;
	}

	/**
	 * Back to the start of motion, life and animation; placement, size and caps stay.
	 */
	public void reset() {
		actionId = 0;
		frame = 0;
		time = 0;
		life = 100;
		x = 0;
		y = 0;
		previousX = 0;
		previousY = 0;
		previousCenterX = 0;
		previousCenterY = 0;
		dx = 0;
		dy = 0;
		ddx = 0;
		ddy = 0;
		remainderX = 0;
		remainderY = 0;
		rotationAngle = 0;
		spriteFlippedHorizontal = false;
		spriteFlippedVertical = false;
		// Collision data is reset only when the sprite has a region.
		if ( entity != null && entity.collisionRegion != null ) {
			entity.reset();
		}
	}

	/**
	 * A copy for the pools, with collision data and paint of its own.
	 */
	@Override
	public GameEntity clone() {
		try {
			// The shallow copy shares actions, level and graphics; only the fields replaced below
			// are its own.
			GameEntity gameEntity = (GameEntity)super.clone();
			if ( entity != null ) {
				gameEntity.entity = entity.clone();
			}
			// Its own paint, so changing one pooled copy's paint does not show on the others.
			gameEntity.paint = new Paint( paint );
			gameEntity.destRect = new RectF();
			return gameEntity;
		}
		catch ( CloneNotSupportedException e ) {
			throw new RuntimeException( e );
		}
	}

	/**
	 * The collision point is the screen position, without the frame offsets that draw adds.
	 */
	public int getCollisionX() {
		return getCenterX() + getX();
	}

	public int getCollisionY() {
		return getCenterY() - getY();
	}

	public Action[] getActions() {
		return actions;
	}

	public void setActions( Action[] actions ) {
		this.actions = actions;
	}

	public int getActionId() {
		return actionId;
	}

	public int getFrame() {
		return frame;
	}

	public void setFrame( int frame ) {
		this.frame = frame;
	}

	public float getLife() {
		return life;
	}

	public void setLife( float life ) {
		this.life = life;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius( float radius ) {
		this.radius = radius;
	}

	public int getX() {
		return x;
	}

	public void setX( int x ) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY( int y ) {
		this.y = y;
	}

	public int getCenterX() {
		return centerX;
	}

	public void setCenterX( int centerX ) {
		this.centerX = centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setCenterY( int centerY ) {
		this.centerY = centerY;
	}

	public int getDx() {
		return dx;
	}

	public void setDx( int dx ) {
		this.dx = dx;
	}

	public int getDy() {
		return dy;
	}

	public void setDy( int dy ) {
		this.dy = dy;
	}

	public int getDdx() {
		return ddx;
	}

	public void setDdx( int ddx ) {
		this.ddx = ddx;
	}

	public int getDdy() {
		return ddy;
	}

	public void setDdy( int ddy ) {
		this.ddy = ddy;
	}

	public int getMaxHorizontalVelocity() {
		return maxHorizontalVelocity;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle( int rotationAngle ) {
		this.rotationAngle = rotationAngle;
	}

	public boolean isSpriteFlippedHorizontal() {
		return spriteFlippedHorizontal;
	}

	public void setSpriteFlippedHorizontal( boolean spriteFlippedHorizontal ) {
		this.spriteFlippedHorizontal = spriteFlippedHorizontal;
	}
}
