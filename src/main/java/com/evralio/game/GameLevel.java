/*
 * Plain data holder for one level: difficulty and level numbers, an icon that defaults to -1,
 * background frames grouped by integer key, and entities keyed by string.
 */
package com.evralio.game;

import java.util.HashMap;
import java.util.Map;

public class GameLevel {

	public GameLevel(final int difficulty, final int level) {
		this.difficulty = difficulty;
		this.level = level;
	}

	public LevelBackgroundGroup levelBackgroundGroup = new LevelBackgroundGroup();

	public Map<String, Entity> entities = new HashMap<String, Entity>();

	public int difficulty = 1;
	public int level = 1;

	public int icon = -1;

	/**
	 * Generic group of frames keyed by integer; frameRate defaults to 0.01 and the center to the
	 * origin.
	 */
	public static class LevelAbstractGroup<T extends LevelAbstractEntity> {
		public String id;
		public String actionName;
		public Map<Integer, T> entities = new HashMap<Integer, T>();
		public float frameRate = 0.01f;
		public float centerX = 0.0f;
		public float centerY = 0.0f;
	}

	/**
	 * Per-frame sprite data; size and the frame and pivot offsets all default to zero.
	 */
	public static class LevelAbstractEntity {
		public String assestsPath;
		public int frameNumber = 0;
		public int height = 0;
		public int width = 0;

		public float frameCenterDeviationX = 0.0f;
		public float frameCenterDeviationY = 0.0f;
		public float pivotCenterDeviationX = 0.0f;
		public float pivotCenterDeviationY = 0.0f;
	}

	public static final class LevelBackgroundGroup extends LevelAbstractGroup<LevelBackground> {}

	public static final class LevelBackground extends LevelAbstractEntity {}
}
