/*
 * Base for animated sprites whose actions come from an entity template in the level, looked up by
 * type id. The frame index is derived from elapsed time and the action's frame rate. changeFrame
 * does this freely, while controlledChangeFrame can hold the frame at a loop or frame boundary.
 * After each frame choice the template entity receives the sprite's state, so its collision region
 * follows the animation. The controlled time and type id are saved to and restored from a Bundle
 * under the inherited state prefix.
 */
package com.evralio.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

public abstract class GameAnimatedEntity extends GameStateSavingEntity {
	private static final String		STATE_CONTROLLED_FRAME_RATE_TIME	= "controlled.frame.rate.time";
	private static final String		STATE_ENTITY_TYPE_ID				= "entity.type.id";
	protected float					controlledFrameRateTime				= 0;
	protected String				id;
	private static final Paint		collisionPaint						= new Paint();
	private static final Paint		centerPaint							= new Paint();
	private static final boolean	enableCoordsVisibility				= false;
	static {
		collisionPaint.setColor( Color.RED );
		collisionPaint.setAlpha( 120 );
		centerPaint.setColor( Color.BLACK );
		centerPaint.setAlpha( 120 );
	}

	public GameAnimatedEntity( GameGraphics gameGraphics, float zoom, GameLevel level, String entityTypeId ) {
		super( gameGraphics, zoom, level );
		// Actions are set only when graphics are given, because loading them initializes the
		// template's frames with those graphics.
		if ( gameGraphics != null ) {
			this.setActions( getActionsGraphics( gameGraphics, entityTypeId ) );
		}
	}

	private static final void visualizeCoords( GameGraphics gameGraphics, GameAnimatedEntity sprite ) {
		// The flag is constant false, so the debug circles are skipped; enabling it also requires
		// a Game2D back end because of the cast.
		if ( enableCoordsVisibility ) {
			( (Game2D)gameGraphics ).getCanvas().drawCircle( sprite.getCollisionX(), sprite.getCollisionY(), sprite.getRadius(), collisionPaint );
			( (Game2D)gameGraphics ).getCanvas().drawCircle( sprite.getCenterX() + sprite.getX(), sprite.getCenterY() - sprite.getY(), 4f, centerPaint );
		}
	}

	@Override
	public void reset() {
		super.reset();
		controlledFrameRateTime = 0;
	}

	@Override
	public void draw( GameGraphics gameGraphics, float zoom ) {
		super.draw( gameGraphics, zoom );
		visualizeCoords( gameGraphics, this );
	}

	protected Action[] getActionsGraphics( GameGraphics gameGraphics, String entityTypeId ) {
		if ( entityTypeId == null ) {
			throw new RuntimeException( "Entity type ID is not defined for: " + this.getClass().getName() );
		}
		this.id = entityTypeId;
		// An unknown id does not throw: entity becomes null, and null is returned as the actions.
		entity = level.entities.get( entityTypeId );
		Action[] result = null;
		if ( entity != null ) {
			entity.initialize( gameGraphics );
			result = entity.actions;
		}
		return result;
	}

	protected void changeFrame() {
		Action action = this.actions[this.actionId];
		if ( action != null && action.framesCount > 0 ) {
			// Example: frameRate 10 and time 1.25 give 12, and 12 mod 8 frames gives frame 4. The
			// framesCount > 0 check above avoids division by zero.
			frame = ( (int)( action.frameRate * time ) ) % action.framesCount;
			if ( entity != null ) {
				entity.applyFrameChange( this );
			}
		}
	}

	protected boolean controlledChangeFrame( boolean ifNewLoopStopChanging, boolean ifNewFrameStopChanging ) {
		boolean newLoop = false;
		boolean newFrame = false;
		Action action = this.actions[this.actionId];
		if ( action != null && action.framesCount > 0 ) {
			int prevFrame = this.frame;
			frame = ( (int)( action.frameRate * controlledFrameRateTime ) ) % action.framesCount;
			// Only a drop in the index counts as a new loop; with 4 frames, going from 3 to 0 is a
			// wrap.
			if ( prevFrame > frame ) {
				newLoop = true;
			}
			if ( prevFrame != frame ) {
				newFrame = true;
			}
			// Holding reverts the frame to prevFrame, but the entity below still receives the
			// sprite's state.
			if ( newLoop && ifNewLoopStopChanging ) {
				frame = prevFrame;
			}
			if ( newFrame && ifNewFrameStopChanging ) {
				frame = prevFrame;
			}
			if ( entity != null ) {
				entity.applyFrameChange( this );
			}

		}
		// Returns true only when a hold was applied, so callers can tell that the animation
		// stopped at the boundary.
		return ( newLoop && ifNewLoopStopChanging ) || ( newFrame && ifNewFrameStopChanging );
	}

	@Override
	public void loadStateBundle( Bundle bundle ) {
		// The super call comes first, and the keys must match those written in saveStateBundle.
		super.loadStateBundle( bundle );
		controlledFrameRateTime = bundle.getFloat( this.getStatePrefix() + STATE_CONTROLLED_FRAME_RATE_TIME );
		id = bundle.getString( this.getStatePrefix() + STATE_ENTITY_TYPE_ID );
	}

	@Override
	public void saveStateBundle( Bundle bundle ) {
		super.saveStateBundle( bundle );
		bundle.putFloat( this.getStatePrefix() + STATE_CONTROLLED_FRAME_RATE_TIME, controlledFrameRateTime );
		bundle.putString( this.getStatePrefix() + STATE_ENTITY_TYPE_ID, id );
	}

	public float getControlledFrameRateTime() {
		return controlledFrameRateTime;
	}

	public void setControlledFrameRateTime( float controlledFrameRateTime ) {
		this.controlledFrameRateTime = controlledFrameRateTime;
	}
}
