/*
 * Holds the configuration of one level of the avatar game as plain objects with public fields,
 * filled in by AvatarGameLeveStorage while it parses the level XML. Every nested object and group
 * is created when the level is constructed, so the parser can write into them without null checks.
 * The enemy and the avatar each own a weapon through LevelCharacter, and LevelStuff.enabled
 * records whether the level declared a stuff or armor tag.
 */
package com.evralio.avatar;

import android.net.Uri;

import com.evralio.game.GameLevel;

import java.util.HashMap;
import java.util.Map;

public class AvatarGameLevel extends GameLevel {

	/**
	 * Chosen by the enemy's "type" attribute, which must match one of these constant names
	 * exactly.
	 */
	public enum AnimalType {
		RUNNING, JUMPING, FLYING, FLYING_SHOOTING
	};

	public static final class LevelEnemy extends LevelCharacter {

		public AnimalType type;
		public int deadAnimalResource;

		public float centerX;
		public float centerY;
		public float radius;
		/**
		 * Boxed so that null can mean the level gave no ground value.
		 */
		public Float ground;

		// shooting
		public Float shootingZoneLength;
		public Uri shotSound;

		// motion
		public float defaultHorizontalVelocity;
		/**
		 * These defaults equal the fallbacks the parser passes for these attributes.
		 */
		public float maxHorizontalVelocity = 500.0F;
		public float defaultVerticalVelocity;
		public float maxVerticalVelocity = 700.0F;
		public float amplitude;
		public float randomHorizontalVelocityIncrement;
		public float randomVerticalVelocityIncrement;

		public String defaultAction;
		public float nextAnimalDelay;
		public boolean flipping = false;
		public String id = null;
		public int amplitudeRandomIncrement;
		public int simlutaneousAnimals;

	}

	/**
	 * Written by a weapon tag into whichever character's instance was selected most recently.
	 */
	public static final class LevelWeapon {
		public float gravity;
		public float airFriction;
		public float length;
		public float radius;
		public Map<String, LevelAbstractGroup<LevelAbstractEntity>> groups = new HashMap<String, LevelAbstractGroup<LevelAbstractEntity>>();
		public float maxHorizontalVelocity;
		public float maxVerticalVelocity;
		public float centerX;
		public float centerY;
		public float groundLandedY;
		public float groundLandingY;
		public String defaultAction;
		public String id = null;
	}

	/**
	 * Each subclass instance creates its own weapon, so enemy and avatar weapons never share an
	 * object.
	 */
	public static abstract class LevelCharacter {
		public LevelWeapon levelWeapon = new LevelWeapon();
	}

	public static final class LevelAvatar extends LevelCharacter {

		public LevelAvatarPart levelAvatarAbovePart = new LevelAvatarPart();
		public LevelAvatarPart levelAvatarBelowPart = new LevelAvatarPart();
		public float radius;
		public float jumpVelocity;
		public float gravity;
		public int maxAngle = 0;
		public int minAngle = 0;
	}

	public static final class LevelAvatarPart {
		public float centerX;
		public float centerY;
		public float ground;
		public Map<String, LevelAbstractGroup<LevelAbstractEntity>> partGroups = new HashMap<String, LevelAbstractGroup<LevelAbstractEntity>>();
		public boolean initialized = true;
		public String id = null;
	}

	/**
	 * enabled stays false unless the level XML contains the corresponding tag.
	 */
	public static class LevelStuff {
		public boolean enabled = false;
		public float centerX;
		public float centerY;
		public float groundLandingY;
		public float groundLandedY;
		public float gravity;
		public float airFriction;
		public float length;
		public float radius;
		public float maxHorizontalVelocity;
		public float maxVerticalVelocity;
		public String defaultAction;
		public String id;
	}

	/**
	 * Adds no fields; the separate type gives levelArmor its own class.
	 */
	public static final class LevelArmor extends LevelStuff {

	}

	/**
	 * Filled by the burst, accuracy, shot-creature, life and shelter group and frame tags.
	 */
	public GameLevel.LevelAbstractGroup<LevelAbstractEntity> levelBurstGroup = new LevelAbstractGroup<LevelAbstractEntity>();
	public GameLevel.LevelAbstractGroup<LevelAbstractEntity> levelAccuracyGroup = new LevelAbstractGroup<LevelAbstractEntity>();
	public GameLevel.LevelAbstractGroup<LevelAbstractEntity> levelShotCreatureGroup = new LevelAbstractGroup<LevelAbstractEntity>();
	public GameLevel.LevelAbstractGroup<LevelAbstractEntity> levelLifeGroup = new LevelAbstractGroup<LevelAbstractEntity>();
	public GameLevel.LevelAbstractGroup<LevelAbstractEntity> levelShelterGroup = new LevelAbstractGroup<LevelAbstractEntity>();
	public LevelEnemy levelEnemy = new LevelEnemy();
	public LevelAvatar levelAvatar = new LevelAvatar();
	public LevelStuff levelStuff = new LevelStuff();
	public LevelArmor levelArmor = new LevelArmor();

	/**
	 * Passes difficulty and level number unchanged to GameLevel.
	 */
	public AvatarGameLevel(int difficulty, int level) {
		super(difficulty, level);
	}

}
