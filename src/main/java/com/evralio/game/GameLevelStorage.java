/*
 * Reads an index XML resource of level records, then parses one level's XML resource into a
 * GameLevel made of entities, actions, frames and points. initialize must run first, because
 * loadLevel only finds levels whose "difficulty_levelId" key the index produced. While a level is
 * parsed, the fields lastEntity, lastAction, lastFrame and the three index counters carry state
 * between loadLevel and the handle methods, so each Action attaches to the latest Entity, each
 * Frame to the latest Action and each Point to the latest Frame. Start tags with no branch of
 * their own go to handleCustomTag, which subclasses can override.
 */
package com.evralio.game;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * An instance holds parsing state across calls: lastEntity, lastAction and lastFrame are not
 * cleared when loadLevel starts, so they keep the previous document's objects until the new
 * document sets them.
 */
public class GameLevelStorage
{

	private static final String TAG_LEVEL = "level";
	private static final String ATTRIBUTE_DIFFICULTY = "difficulty";
	private static final String ATTRIBUTE_LEVEL_ID = "levelId";
	private static final String ATTRIBUTE_RESOURCE = "resource";
	private static final String ATTRIBUTE_ICON = "icon";
	private static final String TAG_ENTITY = "Entity";
	/**
	 * Protected so subclasses parsing their own tags in handleCustomTag can match the same
	 * attribute names.
	 */
	protected static final String ATTRIBUTE_REF = "ref";
	protected static final String ATTRIBUTE_CENTER_X = "centerX";
	protected static final String ATTRIBUTE_CENTER_Y = "centerY";
	protected static final String ATTRIBUTE_ACTIONS_COUNT = "actionsCount";
	protected static final String ATTRIBUTE_CALCULATE_REGION = "calculateRegion";
	protected static final String ATTRIBUTE_CALCULATE_TRAJECTORY = "calculateTrajectory";
	protected static final String ATTRIBUTE_COLLISION_REGION = "collisionRegion";
	private static final String TAG_ACTION = "Action";
	private static final String TAG_FRAME = "Frame";
	private static final String TAG_POINT = "Point";
	private static final String TAG_BACKGROUND = "background";
	protected static final String ATTRIBUTE_ID = "id";
	protected static final String ATTRIBUTE_X = "x";
	protected static final String ATTRIBUTE_Y = "y";
	protected static final String ATTRIBUTE_FRAME_RATE = "frameRate";
	protected static final String ATTRIBUTE_FRAMES_COUNT = "framesCount";
	protected static final String ATTRIBUTE_ACTION_NAME = "actionName";
	protected static final String ATTRIBUTE_ASSETS_PATH = "assetsPath";
	protected static final String ATTRIBUTE_HEIGHT = "height";
	protected static final String ATTRIBUTE_WIDTH = "width";
	protected static final String ATTRIBUTE_FRAME_CENTER_DEVIATION_X = "frameCenterDeviationX";
	protected static final String ATTRIBUTE_FRAME_CENTER_DEVIATION_Y = "frameCenterDeviationY";
	protected static final String ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_X = "pivotCenterDeviationX";
	protected static final String ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_Y = "pivotCenterDeviationY";
	protected static final String ATTRIBUTE_POINTS_COUNT = "pointsCount";
	protected static final String ATTRIBUTE_PRE_SCALE = "preScale";
	protected static final String ATTRIBUTE_USE_RGB565 = "useRGB565";
	protected static final String ATTRIBUTE_FRAME_NUMBER = "frameNumber";
	protected static final String ATTRIBUTE_EXACT_REGION = "exactRegion";
	protected static final String ATTRIBUTE_COLLIDE = "collide";
	protected static final String ATTRIBUTE_FILTER_BITMAP = "filterBitmap";
	protected static final String ATTRIBUTE_ANTI_ALIAS = "antiAlias";
	protected static final String ATTRIBUTE_DITHER = "dither";
	/**
	 * Filled by initialize, keyed by difficulty and levelId joined with an underscore, for example
	 * "2_5".
	 */
	private Map<String, LevelMetaData> levelResources = new HashMap<String, LevelMetaData>();
	/**
	 * Set only after a parse finishes without an exception, so a failed initialize leaves it false
	 * and a later call parses again.
	 */
	private boolean initialized = false;

	/**
	 * Latest Entity started in the current document; Action tags are stored in its actions array.
	 */
	protected Entity lastEntity;
	protected Action lastAction;
	protected Frame lastFrame;
	/**
	 * Next free slot in the parent's actions, frames or regionPoints array; each is reset to 0
	 * when a new parent tag starts.
	 */
	protected int actionIndex = 0;
	protected int frameIndex = 0;
	protected int pointIndex = 0;

	/**
	 * Matched case-insensitively against the collisionRegion attribute in handleEntity.
	 */
	public static enum CollisionRegionType
	{
		RECT, POLY
	}

	/**
	 * A value of -1 means the attribute was absent or rejected; icon may stay -1, the other three
	 * may not.
	 */
	public static final class LevelMetaData
	{
		int difficulty = -1;
		int levelId = -1;
		int resource = -1;
		int icon = -1;
	}

	/**
	 * Only the first successful call does any work; later calls return at once and ignore their
	 * arguments, even a different resource id.
	 */
	public void initialize(final int levelsXmlResourceId, Context context)
	{

		if (!initialized)
		{

			this.levelResources.clear();
			// Load levels meta data
			XmlResourceParser parser = context.getResources().getXml(levelsXmlResourceId);

			try
			{
				// The loop's update step calls next(), so every event up to END_DOCUMENT is
				// visited once.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
				{
					// Handle tag beginning
					if ((eventType == XmlPullParser.START_TAG) && parser.getName().equals(TAG_LEVEL))
					{
						int difficulty = -1;
						int levelId = -1;
						int resource = -1;
						int icon = -1;
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							if (parser.getAttributeName(i).equals(ATTRIBUTE_DIFFICULTY))
							{
								// Zero is the fallback for a missing or unreadable number and is
								// treated as absent, so difficulty="0" or levelId="0" leaves -1
								// and drops the level.
								int diff = parser.getAttributeIntValue(i, 0);
								if (diff != 0)
								{
									difficulty = diff;
								}
							}
							else if (parser.getAttributeName(i).equals(ATTRIBUTE_LEVEL_ID))
							{
								int idx = parser.getAttributeIntValue(i, 0);
								if (idx != 0)
								{
									levelId = idx;
								}
							}
							else if (parser.getAttributeName(i).equals(ATTRIBUTE_RESOURCE))
							{
								// Returns -1 when the attribute is not a resource reference, which
								// again leaves the field unset.
								int res = parser.getAttributeResourceValue(i, -1);
								if (res != -1)
								{
									resource = res;
								}
							}
							else if (parser.getAttributeName(i).equals(ATTRIBUTE_ICON))
							{
								int icn = parser.getAttributeResourceValue(i, -1);
								if (icn != -1)
								{
									icon = icn;
								}
							}
						}
						// A level with a missing difficulty, levelId or resource is skipped
						// without an error; a repeated key replaces the earlier entry.
						if (difficulty != -1 && levelId != -1 && resource != -1)
						{
							LevelMetaData lmd = new LevelMetaData();
							lmd.difficulty = difficulty;
							lmd.levelId = levelId;
							lmd.resource = resource;
							lmd.icon = icon;
							this.levelResources.put(difficulty + "_" + levelId, lmd);
						}
					}
				}
			}
			catch (Exception e)
			{
				// Wraps the checked parser and I/O exceptions into an unchecked one; the finally
				// block still closes the parser first.
				throw new RuntimeException(e);
			}
			finally
			{
				parser.close();
			}
			initialized = true;
		}
	}

	/**
	 * Same as the four-argument form with a fresh GameLevel created for the result.
	 */
	public GameLevel loadLevel(int difficulty, int levelId, Context context)
	{
		return this.loadLevel(difficulty, levelId, context, null);
	}

	/**
	 * Returns null when initialize recorded no level under the key; when gameLevel is supplied,
	 * its fields and maps are filled in place and it is returned.
	 */
	public GameLevel loadLevel(int difficulty, int levelId, Context context, GameLevel gameLevel)
	{
		String levelKey = difficulty + "_" + levelId;
		if (this.levelResources.containsKey(levelKey))
		{
			XmlResourceParser parser = context.getResources().getXml(this.levelResources.get(levelKey).resource);

			try
			{
				if (gameLevel == null)
				{
					gameLevel = new GameLevel(difficulty, levelId);
				}
				gameLevel.icon = this.levelResources.get(levelKey).icon;
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
				{
					// Handle tag beginning
					if (eventType == XmlPullParser.START_TAG)
					{
						if (parser.getName().equals(TAG_BACKGROUND))
						{
							// The background element only sets group attributes here; its children
							// reach the other branches or handleCustomTag.
							this.handleLevelGroup(parser, gameLevel.levelBackgroundGroup);
						}
						else if (parser.getName().equals(TAG_ENTITY))
						{
							// The Entity is created and actionIndex reset before handleEntity
							// reads attributes, and it is put into the map only afterwards so its
							// ref is already set; a repeated ref replaces the earlier entity.
							this.lastEntity = new Entity();
							this.actionIndex = 0;
							this.handleEntity(parser);
							gameLevel.entities.put(this.lastEntity.ref, this.lastEntity);
						}
						else if (parser.getName().equals(TAG_ACTION))
						{
							this.lastAction = new Action();
							this.frameIndex = 0;
							if (this.lastEntity != null)
							{
								if (this.lastEntity.actions == null)
								{
									// Sized once from actionsCount, which the Entity tag must
									// carry before its Action children; with actionsCount 2, a
									// third Action writes to index 2, and the resulting exception
									// is rethrown as RuntimeException below.
									this.lastEntity.actions = new Action[this.lastEntity.actionsCount];
								}
								this.lastEntity.actions[this.actionIndex] = this.lastAction;
								this.actionIndex++;
							}
							// Attributes are read after the Action is stored, so framesCount is
							// set before the first Frame child sizes the frames array.
							this.handleAction(parser);
						}
						else if (parser.getName().equals(TAG_FRAME))
						{
							this.lastFrame = new Frame();
							this.pointIndex = 0;
							if (this.lastAction != null)
							{
								if (this.lastAction.frames == null)
								{
									// Sized from framesCount with the same rule as the actions
									// array: the count must be at least the number of Frame
									// children.
									this.lastAction.frames = new Frame[this.lastAction.framesCount];
								}
								this.lastAction.frames[this.frameIndex] = this.lastFrame;
								this.frameIndex++;
							}
							this.handleFrame(parser);
						}
						else if (parser.getName().equals(TAG_POINT))
						{
							// Points have no handler method; x and y are read inline and each
							// defaults to 0 when unreadable.
							Point point = new Point();
							if (this.lastFrame != null)
							{
								if (this.lastFrame.regionPoints == null)
								{
									// Sized from the pointsCount attribute of the enclosing Frame.
									this.lastFrame.regionPoints = new Point[this.lastFrame.pointsCount];
								}
								this.lastFrame.regionPoints[this.pointIndex] = point;
								this.pointIndex++;
							}
							for (int i = 0; i < parser.getAttributeCount(); i++)
							{
								if (parser.getAttributeName(i).equals(ATTRIBUTE_X))
								{
									point.x = parser.getAttributeIntValue(i, 0);
								}
								else if (parser.getAttributeName(i).equals(ATTRIBUTE_Y))
								{
									point.y = parser.getAttributeIntValue(i, 0);
								}
							}
						}
						else
						{
							// Receives every other start tag, including the document's root
							// element.
							this.handleCustomTag(parser, gameLevel);
						}
					}
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				parser.close();
			}
			return gameLevel;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Requires lastEntity to be set by the caller; each recognised attribute overwrites the
	 * matching Entity field.
	 */
	protected void handleEntity(XmlResourceParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			if (parser.getAttributeName(i).equals(ATTRIBUTE_REF))
			{
				String ref = parser.getAttributeValue(i);
				if (ref != null)
				{
					this.lastEntity.ref = ref;
				}
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X))
			{
				this.lastEntity.centerX = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y))
			{
				this.lastEntity.centerY = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_ACTIONS_COUNT))
			{
				this.lastEntity.actionsCount = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_CALCULATE_REGION))
			{
				// Falls back to true when the value can't be read as a boolean.
				this.lastEntity.calculateRegion = parser.getAttributeBooleanValue(i, true);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_CALCULATE_TRAJECTORY))
			{
				this.lastEntity.calculateTrajectory = parser.getAttributeBooleanValue(i, true);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_COLLISION_REGION))
			{
				String colRegion = parser.getAttributeValue(i);
				if (colRegion != null)
				{
					CollisionRegion region;
					// Any value other than "rect" in any letter case, "poly" included, gives a
					// PolyRegion.
					if (colRegion.equalsIgnoreCase(CollisionRegionType.RECT.name()))
					{
						region = new RectRegion();
					}
					else if (colRegion.equalsIgnoreCase(CollisionRegionType.POLY.name()))
					{
						region = new PolyRegion();
					}
					else
					{
						region = new PolyRegion();
					}
					this.lastEntity.collisionRegion = region;
				}
			}
			// Runs after every attribute, so from the first attribute on a missing region becomes
			// a PolyRegion; a later collisionRegion attribute replaces it, while an Entity tag
			// with no attributes never reaches this check.
			if (this.lastEntity != null && this.lastEntity.collisionRegion == null)
			{
				this.lastEntity.collisionRegion = new PolyRegion();
			}
		}
	}

	protected void handleAction(XmlResourceParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ACTION_NAME))
			{
				String actionName = parser.getAttributeValue(i);
				if (actionName != null)
				{
					this.lastAction.actionName = actionName;
				}
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_RATE))
			{
				// Read as a float, 0 when unreadable.
				this.lastAction.frameRate = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAMES_COUNT))
			{
				this.lastAction.framesCount = parser.getAttributeIntValue(i, 0);
			}
		}
	}

	/**
	 * Requires lastFrame to be set by loadLevel; it fills sizes, deviations, the point count and
	 * the drawing flags of that Frame.
	 */
	protected void handleFrame(XmlResourceParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ASSETS_PATH))
			{
				String path = parser.getAttributeValue(i);
				if (path != null)
				{
					this.lastFrame.assetsPath = path;
				}
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_HEIGHT))
			{
				this.lastFrame.height = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_WIDTH))
			{
				this.lastFrame.width = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_X))
			{
				// The float is truncated toward zero when stored, so 2.7 becomes 2 and -2.7
				// becomes -2.
				this.lastFrame.frameCenterDeviationX = (int) parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_Y))
			{
				this.lastFrame.frameCenterDeviationY = (int) parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_X))
			{
				this.lastFrame.pivotCenterDeviationX = (int) parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_Y))
			{
				this.lastFrame.pivotCenterDeviationY = (int) parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_POINTS_COUNT))
			{
				this.lastFrame.pointsCount = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_PRE_SCALE))
			{
				// preScale, useRGB565 and exactRegion fall back to false, while collide,
				// filterBitmap, antiAlias and dither fall back to true.
				this.lastFrame.preScale = parser.getAttributeBooleanValue(i, false);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_USE_RGB565))
			{
				this.lastFrame.useRGB565 = parser.getAttributeBooleanValue(i, false);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_EXACT_REGION))
			{
				this.lastFrame.exactRegion = parser.getAttributeBooleanValue(i, false);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_COLLIDE))
			{
				this.lastFrame.collide = parser.getAttributeBooleanValue(i, true);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FILTER_BITMAP))
			{
				this.lastFrame.filterBitmap = parser.getAttributeBooleanValue(i, true);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_ANTI_ALIAS))
			{
				this.lastFrame.antiAlias = parser.getAttributeBooleanValue(i, true);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_DITHER))
			{
				this.lastFrame.dither = parser.getAttributeBooleanValue(i, true);
			}
		}
	}

	/**
	 * Sets the group's own attributes only; centre coordinates stay floats here, unlike the Entity
	 * centre, which is read as an int.
	 */
	protected <T extends GameLevel.LevelAbstractEntity> void handleLevelGroup(XmlResourceParser parser, GameLevel.LevelAbstractGroup<T> group)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ACTION_NAME))
			{
				String text = parser.getAttributeValue(i);
				if (text != null)
				{
					group.actionName = text;
				}
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_RATE))
			{
				group.frameRate = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X))
			{
				group.centerX = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y))
			{
				group.centerY = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_ID))
			{
				String text = parser.getAttributeValue(i);
				if (text != null)
				{
					group.id = text;
				}
			}
		}
	}

	/**
	 * Fills the entity from attributes and then registers it in the group under its frameNumber,
	 * so a missing frameNumber means key 0 and a repeated one replaces the earlier entity;
	 * deviations stay floats, unlike in handleFrame.
	 */
	protected <T extends GameLevel.LevelAbstractEntity> void handleLevelEntity(XmlResourceParser parser, GameLevel.LevelAbstractGroup<T> group, T entity)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ASSETS_PATH))
			{
				String path = parser.getAttributeValue(i);
				if (path != null)
				{
					entity.assestsPath = path;
				}
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_NUMBER))
			{
				entity.frameNumber = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_HEIGHT))
			{
				entity.height = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_WIDTH))
			{
				entity.width = parser.getAttributeIntValue(i, 0);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_X))
			{
				entity.frameCenterDeviationX = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_Y))
			{
				entity.frameCenterDeviationY = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_X))
			{
				entity.pivotCenterDeviationX = parser.getAttributeFloatValue(i, 0f);
			}
			else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_Y))
			{
				entity.pivotCenterDeviationY = parser.getAttributeFloatValue(i, 0f);
			}
		}
		group.entities.put(entity.frameNumber, entity);
	}

	/**
	 * Called with the parser on a start tag that no branch of loadLevel handled; here it does
	 * nothing, so such tags are skipped.
	 */
	protected void handleCustomTag(XmlResourceParser parser, GameLevel gameLevel)
	{
		// To be overridden in subclasses.
	}
}
