/*
 * Saves an entity's state into an Android Bundle and restores it from one, including each
 * animation action, its frames and each frame's region points. saveStateBundle writes the scalar
 * fields under keys made from getStatePrefix() plus a constant. It then builds nested bundles:
 * actions keyed by array index, frames inside each action, and points inside each frame.
 * loadStateBundle reads the same keys back and rebuilds the Action, Frame, Rect and Point objects.
 * It places each one by the index stored inside its bundle. Loading only matches saving when
 * getStatePrefix() returns the same string both times.
 */
package com.evralio.game;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

/**
 * Implementation of {@link GameEntity} which is capable of saving state of {@link GameEntity} in {@link Bundle}, considering all the graphics frames and regions.
 *
 */
public abstract class GameStateSavingEntity extends GameEntity {
	
	/**
	 * Saving entity constructor.
	 * @param renderer {@link com.evralio.game.GameGraphics} instance
	 * @param zoom any zoom coefficient
	 * @param level level to which this entity belongs
	 */
	public GameStateSavingEntity(GameGraphics renderer, float zoom, GameLevel level) {
		super(renderer, zoom, level);
	}

	/**
	 * Only the top-level scalar fields use these keys with getStatePrefix() in front. Inside the
	 * nested action, frame and point bundles they are used bare, because those bundles already sit
	 * under one prefixed actions key.
	 */
	private static final String STATE_MAX_VERTICAL_VELOCITY = "max.vertical.velocity";
	private static final String STATE_TIME = "time";
	private static final String STATE_LIFE = "life";
	private static final String STATE_ZOOM = "zoom";
	private static final String STATE_RADIUS = "radius";
	private static final String STATE_CURRENT_ACTION_ID = "current.action.id";
	private static final String STATE_ACTION_POINTS = "action.points";
	private static final String STATE_RECT_CENTER_DEVIATION_Y = "center.deviation.y";
	private static final String STATE_RECT_CENTER_DEVIATION_X = "center.deviation.x";
	private static final String STATE_RECT_PIVOT_CENTER_DEVIATION_Y = "pivot.center.deviation.y";
	private static final String STATE_RECT_PIVOT_CENTER_DEVIATION_X = "pivot.center.deviation.x";
	private static final String STATE_PREVIOUS_X = "previous.x";
	private static final String STATE_PREVIOUS_Y = "previous.y";
	private static final String STATE_PREVIOUS_CENTER_Y = "previous.center.y";
	private static final String STATE_PREVIOUS_CENTER_X = "previous.center.x";
	private static final String STATE_SPRITE_FLIPPED_HORIZONTAL = "sprite.flipped.horizontal";
	private static final String STATE_SPRITE_FLIPPED_VERTICAL = "sprite.flipped.vertical";
	private static final String STATE_ROTATION_ANGLE = "rotation.angle";
	private static final String STATE_RECT_RIGHT = "rect.right";
	private static final String STATE_RECT_BOTTOM = "rect.bottom";
	private static final String STATE_RECT_LEFT = "rect.left";
	private static final String STATE_RECT_TOP = "rect.top";
	private static final String STATE_POINT_NUMBER = "point.number";
	private static final String STATE_POINT_Y = "point.y";
	private static final String STATE_POINT_X = "point.x";
	private static final String STATE_RECT_PRE_SCALE = "rect.pre.scale";
	private static final String STATE_RECT_POINT_COUNT = "rect.point.count";
	private static final String STATE_RECT_SCALED_HEIGHT = "rect.scaled.height";
	private static final String STATE_RECT_SCALED_WIDTH = "rect.scaled.width";
	private static final String STATE_RECT_USE_RGB565 = "rect.user.rgb565";
	private static final String STATE_RECT_URI = "rect.uri";
	private static final String STATE_RECT_IMAGE = "rect.image";
	private static final String STATE_RECT_FRAME = "rect.frame";
	private static final String STATE_ACTION_RECTS = "action.rects";
	private static final String STATE_FRAME_COUNT = "frame.count";
	private static final String STATE_ACTION_RATE = "action.rate";
	private static final String STATE_ACTION_NAME = "action.name";
	private static final String STATE_ACTION_INDEX = "action.index";
	private static final String STATE_ACTIONS = "actions";
	private static final String STATE_DDY = "ddy";
	private static final String STATE_DDX = "ddx";
	private static final String STATE_DY = "dy";
	private static final String STATE_DX = "dx";
	private static final String STATE_MAX_HORIZONTAL_VELOCITY = "max.horizontal.velocity";
	private static final String STATE_Y = "y";
	private static final String STATE_X = "x";
	private static final String STATE_CENTER_Y = "center.y";
	private static final String STATE_CENTER_X = "center.x";
	private static final String STATE_CURRENT_FRAME = "current.frame";

	/**
	 * This should return whatever string which starts from some unique prefix to return prefixed string for {@link #loadStateBundle(Bundle)} and {@link #saveStateBundle(Bundle)} methods
	 * @return some unique prefix to distinct this bundle from other frame bundles
	 */
	protected abstract String getStatePrefix();

	/**
	 * This method is to restore entity's state from provided bundle.
	 * Frame rectangles, Uris and region points are restored as well.
	 * @param bundle where state is stored
	 */
	public void loadStateBundle(Bundle bundle) {
		// The Bundle getters used here return 0, 0f or false for a missing key. A bundle saved
		// under another prefix therefore resets these fields to zero instead of failing.
		this.rotationAngle = bundle.getInt(getStatePrefix() + STATE_ROTATION_ANGLE);
		this.frame = bundle.getInt(getStatePrefix() + STATE_CURRENT_FRAME);
		this.actionId = bundle.getInt(getStatePrefix() + STATE_CURRENT_ACTION_ID);
		this.radius =  bundle.getFloat(getStatePrefix() + STATE_RADIUS);
		this.zoom =  bundle.getFloat(getStatePrefix() + STATE_ZOOM);
		this.time =  bundle.getFloat(getStatePrefix() + STATE_TIME);
		this.life =  bundle.getFloat(getStatePrefix() + STATE_LIFE);
		this.x = bundle.getInt(getStatePrefix() + STATE_X);
		this.y = bundle.getInt(getStatePrefix() + STATE_Y);
		this.centerX = bundle.getInt(getStatePrefix() + STATE_CENTER_X);
		this.centerY = bundle.getInt(getStatePrefix() + STATE_CENTER_Y);
		this.previousX = bundle.getInt(getStatePrefix() + STATE_PREVIOUS_X);
		this.previousY = bundle.getInt(getStatePrefix() + STATE_PREVIOUS_Y);
		this.previousCenterX = bundle.getInt(getStatePrefix() + STATE_PREVIOUS_CENTER_X);
		this.previousCenterY = bundle.getInt(getStatePrefix() + STATE_PREVIOUS_CENTER_Y);
		this.maxHorizontalVelocity = bundle.getInt(getStatePrefix() + STATE_MAX_HORIZONTAL_VELOCITY);
		this.maxVerticalVelocity = bundle.getInt(getStatePrefix() + STATE_MAX_VERTICAL_VELOCITY);
		this.dx = bundle.getInt(getStatePrefix() + STATE_DX);
		this.dy = bundle.getInt(getStatePrefix() + STATE_DY);
		this.ddx = bundle.getInt(getStatePrefix() + STATE_DDX);
		this.ddy = bundle.getInt(getStatePrefix() + STATE_DDY);
		this.spriteFlippedHorizontal = bundle.getBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_HORIZONTAL);
		this.spriteFlippedVertical = bundle.getBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_VERTICAL);

		// Now restore animation
		Bundle actionsBundle = bundle.getBundle(getStatePrefix() + STATE_ACTIONS);
		// If there is no actions bundle, or it is empty, this.actions is left as it was and is not
		// cleared. So the entity keeps whatever animation it already had.
		if (actionsBundle != null && actionsBundle.keySet()!= null && actionsBundle.keySet().size()>0) {
			// The array is sized by the number of saved action keys. Each saved action is keyed by
			// its index, so the count equals the number of actions that were saved.
			this.actions = new Action[actionsBundle.keySet().size()];
			// Bundle key order is not defined, so iteration order cannot give positions. Each
			// action is placed by the index stored inside its own bundle instead.
			for (String actionKey : actionsBundle.keySet()) {
				Bundle actionDataBundle = actionsBundle.getBundle(actionKey);
				// These reads use unprefixed keys, matching how saveStateBundle fills the nested
				// action bundle.
				String actionName = actionDataBundle.getString(STATE_ACTION_NAME);
				float actionRate = actionDataBundle.getFloat(STATE_ACTION_RATE);
				int framesCount = actionDataBundle.getInt(STATE_FRAME_COUNT);
				
				Action action = new Action();
				action.actionName = actionName;
				action.frameRate = actionRate;
				action.framesCount = framesCount;
				// Actions are placed by their stored index, as frames are below.
				this.actions[actionDataBundle.getInt(STATE_ACTION_INDEX)] = action;

				Bundle rectsDataBundle = actionDataBundle.getBundle(STATE_ACTION_RECTS);
				// With no saved frames, the new Action's frames are never assigned by this method.
				if (rectsDataBundle != null && rectsDataBundle.keySet()!= null && rectsDataBundle.keySet().size()>0) {
					action.frames = new Frame[rectsDataBundle.keySet().size()];
					for (String rectDataKey : rectsDataBundle.keySet()) {
						Bundle rectDataBundle = rectsDataBundle.getBundle(rectDataKey);

						// The frame's slot comes from this stored value, not from the key, for the
						// same reason as the action index.
						int frame = rectDataBundle.getInt(STATE_RECT_FRAME);

						int imageId = rectDataBundle.getInt(STATE_RECT_IMAGE);

						int rectLeft = rectDataBundle.getInt(STATE_RECT_LEFT);
						int rectRight = rectDataBundle.getInt(STATE_RECT_RIGHT);
						int rectBottom = rectDataBundle.getInt(STATE_RECT_BOTTOM);
						int rectTop = rectDataBundle.getInt(STATE_RECT_TOP);

						String rectUriString = rectDataBundle.getString(STATE_RECT_URI);
						// These reads fall back to 0 or false, so a frame bundle without these
						// keys still loads with neutral values.
						int frameCenterDeviationX = rectDataBundle.getInt(STATE_RECT_CENTER_DEVIATION_X, 0);
						int frameCenterDeviationY = rectDataBundle.getInt(STATE_RECT_CENTER_DEVIATION_Y, 0);
						int pivotCenterDeviationX = rectDataBundle.getInt(STATE_RECT_PIVOT_CENTER_DEVIATION_X, 0);
						int pivotCenterDeviationY = rectDataBundle.getInt(STATE_RECT_PIVOT_CENTER_DEVIATION_Y, 0);
						int pointsCount = rectDataBundle.getInt(STATE_RECT_POINT_COUNT, 0);
						int scaledWidth = rectDataBundle.getInt(STATE_RECT_SCALED_WIDTH, 0);
						int scaledHeight = rectDataBundle.getInt(STATE_RECT_SCALED_HEIGHT, 0);
						boolean preScale = rectDataBundle.getBoolean(STATE_RECT_PRE_SCALE, false);
						boolean useRGB565 = rectDataBundle.getBoolean(STATE_RECT_USE_RGB565, false);
						// The Rect is rebuilt from its four saved edges, and the frame's size is
						// taken from it. For example, left 10, right 42, top 5 and bottom 21 give
						// a width of 32 and a height of 16.
						Rect rect = new Rect();
						rect.left = rectLeft;
						rect.right = rectRight;
						rect.bottom = rectBottom;
						rect.top = rectTop;
						
						Frame imageRect = new Frame();
						imageRect.imageHandle = imageId;
						imageRect.rect = rect;
						imageRect.height = rect.height();
						imageRect.width = rect.width();

						// A frame saved without a Uri stores a null string. In that case the uri
						// field is not set here.
						if (rectUriString != null) {
							imageRect.uri = Uri.parse(rectUriString);
						}
						
						imageRect.frameCenterDeviationX = frameCenterDeviationX;
						imageRect.frameCenterDeviationY = frameCenterDeviationY;
						imageRect.pivotCenterDeviationX = pivotCenterDeviationX;
						imageRect.pivotCenterDeviationY = pivotCenterDeviationY;
						imageRect.preScale = preScale;
						imageRect.useRGB565 = useRGB565;
						imageRect.pointsCount = pointsCount;
						imageRect.scaledHeight = scaledHeight;
						imageRect.scaledWidth = scaledWidth;

						// The frame is assigned by its stored index, so frames saved in any key
						// order land back in their original slots.
						action.frames[frame] = imageRect;

						// Now points
						Bundle pointsDataBundle = rectDataBundle.getBundle(STATE_ACTION_POINTS);
						if (pointsDataBundle != null && pointsDataBundle.keySet()!= null && pointsDataBundle.keySet().size()>0) {
							// The points array is sized by the number of point keys. Each point
							// goes to the slot given by its stored number, not by iteration order.
							imageRect.regionPoints = new Point[pointsDataBundle.keySet().size()];
							for (String pointDataKey : pointsDataBundle.keySet()) {
								Bundle pointDataBundle = pointsDataBundle.getBundle(pointDataKey);

								int x = pointDataBundle.getInt(STATE_POINT_X);
								int y = pointDataBundle.getInt(STATE_POINT_Y);
								int number = pointDataBundle.getInt(STATE_POINT_NUMBER);

								Point point = new Point();
								point.x = x;
								point.y = y;

								imageRect.regionPoints[number] = point;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This should save state of {@link GameEntity} to provided bundle.
	 * @param bundle to which state will be placed.
	 */
	public void saveStateBundle(Bundle bundle) {
		// Each scalar is written under getStatePrefix() plus its constant. Writing into a bundle
		// that already holds the same keys replaces those values.
		bundle.putInt(getStatePrefix() + STATE_ROTATION_ANGLE, this.rotationAngle);
		bundle.putInt(getStatePrefix() + STATE_CURRENT_FRAME, this.frame);
		bundle.putInt(getStatePrefix() + STATE_CURRENT_ACTION_ID, this.actionId);

		bundle.putFloat(getStatePrefix() + STATE_RADIUS, radius);
		bundle.putFloat(getStatePrefix() + STATE_LIFE, life);
		bundle.putFloat(getStatePrefix() + STATE_ZOOM, zoom);
		bundle.putFloat(getStatePrefix() + STATE_TIME, time);
		bundle.putInt(getStatePrefix() + STATE_X, x);
		bundle.putInt(getStatePrefix() + STATE_Y, y);
		bundle.putInt(getStatePrefix() + STATE_CENTER_X, centerX);
		bundle.putInt(getStatePrefix() + STATE_CENTER_Y, centerY);
		bundle.putInt(getStatePrefix() + STATE_PREVIOUS_X, previousX);
		bundle.putInt(getStatePrefix() + STATE_PREVIOUS_Y, previousY);
		bundle.putInt(getStatePrefix() + STATE_PREVIOUS_CENTER_X, previousCenterX);
		bundle.putInt(getStatePrefix() + STATE_PREVIOUS_CENTER_Y, previousCenterY);
		bundle.putInt(getStatePrefix() + STATE_MAX_HORIZONTAL_VELOCITY, maxHorizontalVelocity);
		bundle.putInt(getStatePrefix() + STATE_MAX_VERTICAL_VELOCITY, maxVerticalVelocity);
		bundle.putInt(getStatePrefix() + STATE_DX, dx);
		bundle.putInt(getStatePrefix() + STATE_DY, dy);
		bundle.putInt(getStatePrefix() + STATE_DDX, ddx);
		bundle.putInt(getStatePrefix() + STATE_DDY, ddy);
		bundle.putBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_HORIZONTAL, spriteFlippedHorizontal);
		bundle.putBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_VERTICAL, spriteFlippedVertical);
		
		// Now animation. 
		if (this.actions != null && this.actions.length > 0) {
			Bundle actionsBundle = new Bundle();
			bundle.putBundle(getStatePrefix() + STATE_ACTIONS, actionsBundle);
			// The counter starts at -1 and is incremented first in each pass, so the first element
			// gets 0. It also advances for null actions, so each saved index matches the action's
			// slot in the array.
			int actionIndex = -1;
			for (Action action : this.actions) {
				actionIndex++;
				// A null action writes no bundle at all, so its index key is simply absent.
				if (action != null){
					String actionName = action.actionName;
					float actionRate = action.frameRate;
			
					Bundle actionDataBundle = new Bundle();
					// Each action is keyed by its index as text, so actions with the same name
					// are all saved. The index is also stored inside, because the loader reads it.
					actionsBundle.putBundle("" + actionIndex, actionDataBundle);

					actionDataBundle.putInt(STATE_ACTION_INDEX, actionIndex);
					actionDataBundle.putString(STATE_ACTION_NAME, actionName);
					actionDataBundle.putFloat(STATE_ACTION_RATE, actionRate);
					actionDataBundle.putInt(STATE_FRAME_COUNT, action.framesCount);

					// Frames are only written when the array is non-null and non-empty. Otherwise
					// the action bundle has no rects key.
					if (action.frames != null && action.frames.length > 0) {
						Bundle rectsBundle = new Bundle();
						actionDataBundle.putBundle(STATE_ACTION_RECTS, rectsBundle);

						// The same pre-increment counter gives each frame its array index,
						// starting at 0, and it is used as both the key and the stored frame
						// number.
						int frame = -1;
						for (Frame entry : action.frames) {
							frame++;
							// A null slot is saved with the neutral values of a new frame.
							Frame rect = entry != null ? entry : new Frame();

							int imageId = rect.imageHandle;
							// A frame without a Rect saves all four edges as 0. On load that gives
							// a Rect with width and height 0.
							int rectLeft = rect.rect != null ? rect.rect.left : 0;
							int rectRight = rect.rect != null ? rect.rect.right : 0;
							int rectBottom = rect.rect != null ? rect.rect.bottom : 0;
							int rectTop = rect.rect != null ? rect.rect.top : 0;

							// A missing Uri is stored as a null string, which the loader checks
							// before parsing.
							String uriString = rect.uri != null ?  rect.uri.toString() : null;

							Bundle rectBundle = new Bundle();
							rectsBundle.putBundle("" + frame, rectBundle);
							// The frame index is stored inside the bundle as well as in the key,
							// because the loader uses this value to place the frame.
							rectBundle.putInt(STATE_RECT_FRAME, frame);
							rectBundle.putInt(STATE_RECT_IMAGE, imageId);
							rectBundle.putInt(STATE_RECT_LEFT, rectLeft);
							rectBundle.putInt(STATE_RECT_RIGHT, rectRight);
							rectBundle.putInt(STATE_RECT_BOTTOM, rectBottom);
							rectBundle.putInt(STATE_RECT_TOP, rectTop);
							rectBundle.putString(STATE_RECT_URI, uriString);
							rectBundle.putInt(STATE_RECT_CENTER_DEVIATION_X, rect.frameCenterDeviationX);
							rectBundle.putInt(STATE_RECT_CENTER_DEVIATION_Y, rect.frameCenterDeviationY);
							rectBundle.putInt(STATE_RECT_PIVOT_CENTER_DEVIATION_X, rect.pivotCenterDeviationX);
							rectBundle.putInt(STATE_RECT_PIVOT_CENTER_DEVIATION_Y, rect.pivotCenterDeviationY);
							rectBundle.putInt(STATE_RECT_SCALED_HEIGHT, rect.scaledHeight);
							rectBundle.putInt(STATE_RECT_SCALED_WIDTH, rect.scaledWidth);
							rectBundle.putBoolean(STATE_RECT_PRE_SCALE, rect.preScale);
							rectBundle.putBoolean(STATE_RECT_USE_RGB565, rect.useRGB565);
							rectBundle.putInt(STATE_RECT_POINT_COUNT, rect.pointsCount);
							
							// Region points are written only when present. A frame with none has
							// no points key, and on load its regionPoints is not assigned.
							if (rect.regionPoints != null && rect.regionPoints.length > 0) {
								Bundle pointsBundle = new Bundle();
								rectBundle.putBundle(STATE_ACTION_POINTS, pointsBundle);

								int pointNumber = -1;
								for (Point point : rect.regionPoints) {
									pointNumber++;
									Bundle pointBundle = new Bundle();
									pointsBundle.putBundle("" + pointNumber, pointBundle);
									// Each point keeps its array position as the stored number,
									// which the loader uses to put it back in the same slot.
									pointBundle.putInt(STATE_POINT_NUMBER, pointNumber);
									pointBundle.putInt(STATE_POINT_X, point.x);
									pointBundle.putInt(STATE_POINT_Y, point.y);
								}
							}

						}
					}
				}
			}
		}
	}
}
