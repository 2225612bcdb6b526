/*
 * Reads the avatar-game-specific tags of a level XML resource into an AvatarGameLevel through the
 * handleCustomTag hook inherited from GameLevelStorage. Group tags and their "-frame" tags go to
 * the inherited handleLevelGroup and handleLevelEntity helpers, targeting one of five groups on
 * the level. Enemy, avatar, avatar part, weapon, stuff and armor tags copy their attributes
 * straight into the level's fields. Two fields carry state between calls: currentLevelCharacter
 * remembers the last enemy or avatar tag, so a weapon tag must come after one of them in document
 * order to be applied, and currentLevelAvatarPart remembers the last avatar part tag.
 */
package com.evralio.avatar;

import android.content.res.XmlResourceParser;
import android.net.Uri;

import com.evralio.game.GameAssets;
import com.evralio.game.GameLevel;
import com.evralio.game.GameLevelStorage;

public class AvatarGameLeveStorage extends GameLevelStorage {

	/**
	 * Each "-frame" tag adds one entity to the group named by the matching plain tag, for example
	 * "shelter-frame" adds to the group configured by "shelter".
	 */
	private static final String TAG_SHOT_CREATURE = "shot-creature-frame";
	private static final String TAG_SHOT_CREATURE_GROUP = "shot-creature";
	private static final String TAG_ENEMY = "enemy";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_DEAD_ANIMAL_RESOURCE = "deadAnimalResource";
	/**
	 * Names are matched against XML attribute names by exact, case-sensitive equals, so the XML
	 * must spell this attribute exactly as written here.
	 */
	private static final String ATTRIBUTE_SIMULTANEOUS_ANIMALS = "simlutaneousAnimals";
	private static final String ATTRIBUTE_AMPLITUDE_RANDOM_INCREMENT = "amplitudeRandomIncrement";
	private static final String ATTRIBUTE_FLIPPING = "flipping";
	private static final String ATTRIBUTE_NEXT_ANIMAL_DELAY = "nextAnimalDelay";
	private static final String ATTRIBUTE_RANDOM_VERTICAL_VELOCITY_INCREMENT = "randomVerticalVelocityIncrement";
	private static final String ATTRIBUTE_RANDOM_HORIZONTAL_VELOCITY_INCREMENT = "randomHorizontalVelocityIncrement";
	private static final String ATTRIBUTE_AMPLITUDE = "amplitude";
	private static final String ATTRIBUTE_MAX_VERTICAL_VELOCITY = "maxVerticalVelocity";
	private static final String ATTRIBUTE_DEFAULT_VERTICAL_VELOCITY = "defaultVerticalVelocity";
	private static final String ATTRIBUTE_MAX_HORIZONTAL_VELOCITY = "maxHorizontalVelocity";
	private static final String ATTRIBUTE_DEFAULT_HORIZONTAL_VELOCITY = "defaultHorizontalVelocity";
	private static final String ATTRIBUTE_SHOT_SOUND = "shotSound";
	private static final String ATTRIBUTE_GROUND = "ground";
	private static final String ATTRIBUTE_SHOOTING_ZONE_LENGTH = "shootingZoneLength";
	private static final String TAG_SHELTER = "shelter-frame";
	private static final String TAG_SHELTER_GROUP = "shelter";
	private static final String TAG_WEAPON = "weapon";
	private static final String ATTRIBUTE_GRAVITY = "gravity";
	private static final String ATTRIBUTE_AIR_FRICTION = "airFrictionEffect";
	private static final String ATTRIBUTE_LENGTH = "length";
	private static final String ATTRIBUTE_GROUND_LANDED_Y = "groundLandedY";
	private static final String ATTRIBUTE_GROUND_LANDING_Y = "groundLandingY";
	/**
	 * These two and TAG_FRAME are protected so subclasses can match the same names; ATTRIBUTE_ID,
	 * ATTRIBUTE_CENTER_X and ATTRIBUTE_CENTER_Y used below are inherited from GameLevelStorage.
	 */
	protected static final String ATTRIBUTE_RADIUS = "radius";
	protected static final String ATTRIBUTE_DEFAULT_ACTION = "defaultAction";
	private static final String TAG_AVATAR_BELOW_PART = "avatar-below-part";
	private static final String TAG_AVATAR_ABOVE_PART = "avatar-above-part";
	private static final String TAG_AVATAR = "avatar";
	private static final String ATTRIBUTE_INITIALIZED = "initialized";
	private static final String ATTRIBUTE_JUMP_VELOCITY = "jumpVelocity";
	private static final String ATTRIBUTE_MIN_ANGLE = "minAngle";
	private static final String ATTRIBUTE_MAX_ANGLE = "maxAngle";
	private static final String TAG_LIFE = "life-frame";
	private static final String TAG_LIFE_GROUP = "life";
	private static final String TAG_ARMOR = "armor";
	private static final String TAG_STUFF = "stuff";
	private static final String TAG_ACCURACY = "accuracy-frame";
	private static final String TAG_ACCURACY_GROUP = "accuracy";
	private static final String TAG_BURST = "burst-frame";
	private static final String TAG_BURST_GROUP = "burst";
	protected static final String TAG_FRAME = "frame";
	
	protected GameLevel.LevelAbstractGroup<GameLevel.LevelAbstractEntity> currentGroup;
	
	/**
	 * Null until the first enemy or avatar tag is handled; weapon tags seen while it is null are
	 * ignored.
	 */
	private AvatarGameLevel.LevelCharacter currentLevelCharacter;
	
	/**
	 * Set by the avatar part tags and used inside the same branch to write centerX and centerY.
	 */
	private AvatarGameLevel.LevelAvatarPart currentLevelAvatarPart;

	/**
	 * The cast throws ClassCastException if the level is not an AvatarGameLevel. Only the first
	 * branch whose tag name matches runs, and unknown tag names fall through every branch without
	 * effect.
	 */
	@Override
	protected void handleCustomTag(XmlResourceParser parser, GameLevel l) {
		AvatarGameLevel level = (AvatarGameLevel) l;
		// A group tag hands the whole group to handleLevelGroup, while each frame tag passes a
		// freshly created entity to handleLevelEntity for the same group, so no two frames share
		// one entity object.
		if (parser.getName().equals(TAG_SHELTER_GROUP)) {
			handleLevelGroup(parser, level.levelShelterGroup);
		} else if (parser.getName().equals(TAG_SHELTER)) {
			handleLevelEntity(parser, level.levelShelterGroup,
					new GameLevel.LevelAbstractEntity());
		} else if (parser.getName().equals(TAG_LIFE_GROUP)) {
			handleLevelGroup(parser, level.levelLifeGroup);
		} else if (parser.getName().equals(TAG_LIFE)) {
			handleLevelEntity(parser, level.levelLifeGroup,
					new GameLevel.LevelAbstractEntity());
		} else if (parser.getName().equals(TAG_BURST_GROUP)) {
			handleLevelGroup(parser, level.levelBurstGroup);
		} else if (parser.getName().equals(TAG_BURST)) {
			handleLevelEntity(parser, level.levelBurstGroup,
					new GameLevel.LevelAbstractEntity());
		} else if (parser.getName().equals(TAG_ACCURACY_GROUP)) {
			handleLevelGroup(parser, level.levelAccuracyGroup);
		} else if (parser.getName().equals(TAG_ACCURACY)) {
			handleLevelEntity(parser, level.levelAccuracyGroup,
					new GameLevel.LevelAbstractEntity());
		} else if (parser.getName().equals(TAG_SHOT_CREATURE_GROUP)) {
			handleLevelGroup(parser, level.levelShotCreatureGroup);
		} else if (parser.getName().equals(TAG_SHOT_CREATURE)) {
			handleLevelEntity(parser, level.levelShotCreatureGroup,
					new GameLevel.LevelAbstractEntity());
		} else if(parser.getName().equals(TAG_ENEMY)) {
			// Set before reading attributes so that a weapon tag later in the document writes into
			// the enemy's weapon rather than the avatar's.
			currentLevelCharacter=level.levelEnemy;
			// Each attribute is compared against the known names in turn; unknown attributes are
			// skipped, a repeated attribute keeps its last value, and an absent one leaves the
			// field at its initializer value.
			for(int i=0;i<parser.getAttributeCount();i++) {
				if(parser.getAttributeName(i).equals(ATTRIBUTE_DEFAULT_ACTION)) {
					String defaultAction=parser.getAttributeValue(i);
					// A null value leaves the previous defaultAction in place rather than
					// overwriting it with null.
					if(defaultAction!=null) {
						level.levelEnemy.defaultAction=defaultAction;
					}
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_ID)) {
					String id=parser.getAttributeValue(i);
					if(id!=null) {
						level.levelEnemy.id=id;
					}
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND)) {
					// ground is a boxed Float, so it stays null only when this attribute is
					// absent; any parsed value, even 0, makes it non-null.
					level.levelEnemy.ground=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
					level.levelEnemy.centerX=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
					level.levelEnemy.centerY=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_RADIUS)) {
					level.levelEnemy.radius=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_SHOOTING_ZONE_LENGTH)) {
					level.levelEnemy.shootingZoneLength=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_SHOT_SOUND)) {
					// The attribute value is appended directly to GameAssets.FILE_ASSETS_PATH with
					// no separator, so for a value "shot.ogg" the Uri is FILE_ASSETS_PATH +
					// "shot.ogg", and the value must be written relative to that path.
					level.levelEnemy.shotSound=Uri.parse(GameAssets.FILE_ASSETS_PATH+parser.getAttributeValue(i));
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_DEFAULT_HORIZONTAL_VELOCITY)) {
					level.levelEnemy.defaultHorizontalVelocity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_HORIZONTAL_VELOCITY)) {
					// The fallback 500 equals the field initializer in LevelEnemy, so an
					// unreadable value gives the same result as leaving the attribute out; the
					// vertical limit below does the same with 700.
					level.levelEnemy.maxHorizontalVelocity=parser.getAttributeFloatValue(i, 500f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_DEFAULT_VERTICAL_VELOCITY)) {
					level.levelEnemy.defaultVerticalVelocity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_VERTICAL_VELOCITY)) {
					level.levelEnemy.maxVerticalVelocity=parser.getAttributeFloatValue(i, 700f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_AMPLITUDE)) {
					level.levelEnemy.amplitude=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_RANDOM_HORIZONTAL_VELOCITY_INCREMENT)) {
					level.levelEnemy.randomHorizontalVelocityIncrement=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_RANDOM_VERTICAL_VELOCITY_INCREMENT)) {
					level.levelEnemy.randomVerticalVelocityIncrement=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_NEXT_ANIMAL_DELAY)) {
					level.levelEnemy.nextAnimalDelay=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_FLIPPING)) {
					level.levelEnemy.flipping=parser.getAttributeBooleanValue(i, false);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_AMPLITUDE_RANDOM_INCREMENT)) {
					level.levelEnemy.amplitudeRandomIncrement=parser.getAttributeIntValue(i, 0);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_SIMULTANEOUS_ANIMALS)) {
					level.levelEnemy.simlutaneousAnimals=parser.getAttributeIntValue(i, 0);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_DEAD_ANIMAL_RESOURCE)) {
					// Without this attribute the field stays at 0; when the attribute is present
					// but getAttributeResourceValue cannot read a resource reference from it, the
					// field gets -1, so the two cases stay distinct.
					level.levelEnemy.deadAnimalResource=parser.getAttributeResourceValue(i, -1);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_TYPE)) {
					String type=parser.getAttributeValue(i);
					if(type!=null) {
						// valueOf needs the exact enum constant name, for example
						// "FLYING_SHOOTING"; any other text throws IllegalArgumentException out of
						// handleCustomTag.
						level.levelEnemy.type=AvatarGameLevel.AnimalType.valueOf(type);
					}
				}
			}
		} else if (parser.getName().equals(TAG_AVATAR)) {
			// Only radius, jump velocity, gravity and the two angle limits are read here; the
			// avatar's weapon and two parts come from their own tags, which follow this one.
			currentLevelCharacter = level.levelAvatar;
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if(parser.getAttributeName(i).equals(ATTRIBUTE_RADIUS)) {
					level.levelAvatar.radius=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_JUMP_VELOCITY)) {
					level.levelAvatar.jumpVelocity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GRAVITY)) {
					level.levelAvatar.gravity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MIN_ANGLE)) {
					// Both angle limits are read as ints, with 0 as the fallback, which matches
					// the field initializers.
					level.levelAvatar.minAngle=parser.getAttributeIntValue(i, 0);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_ANGLE)) {
					level.levelAvatar.maxAngle=parser.getAttributeIntValue(i, 0);
				}
			}
		} else if (parser.getName().equals(TAG_AVATAR_ABOVE_PART)) {
			// The same part object is reached both through currentLevelAvatarPart and through the
			// full path below, so all five attributes land on the above part.
			currentLevelAvatarPart = level.levelAvatar.levelAvatarAbovePart;
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
					currentLevelAvatarPart.centerX=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
					currentLevelAvatarPart.centerY=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND)) {
					level.levelAvatar.levelAvatarAbovePart.ground=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_INITIALIZED)) {
					// The fallback true matches the LevelAvatarPart initializer, so only an
					// explicit false value disables the part.
					level.levelAvatar.levelAvatarAbovePart.initialized=parser.getAttributeBooleanValue(i, true);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_ID)) {
					String id=parser.getAttributeValue(i);
					if(id!=null) {
						level.levelAvatar.levelAvatarAbovePart.id=id;
					}
				}
			}
		} else if (parser.getName().equals(TAG_AVATAR_BELOW_PART)) {
			// Mirror of the above-part branch, writing into the below part instead.
			currentLevelAvatarPart = level.levelAvatar.levelAvatarBelowPart;
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
					currentLevelAvatarPart.centerX=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
					currentLevelAvatarPart.centerY=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND)) {
					level.levelAvatar.levelAvatarBelowPart.ground=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_INITIALIZED)) {
					level.levelAvatar.levelAvatarBelowPart.initialized=parser.getAttributeBooleanValue(i, true);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_ID)) {
					String id=parser.getAttributeValue(i);
					if(id!=null) {
						level.levelAvatar.levelAvatarBelowPart.id=id;
					}
				}
			}
		} else if (parser.getName().equals(TAG_WEAPON)&& currentLevelCharacter!=null) {
			// The attributes read here are the same set handleStuff reads, written to the weapon
			// of whichever character tag came last.
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
					currentLevelCharacter.levelWeapon.centerX=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
					currentLevelCharacter.levelWeapon.centerY=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_DEFAULT_ACTION)) {
					currentLevelCharacter.levelWeapon.defaultAction=parser.getAttributeValue(i);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GRAVITY)) {
					currentLevelCharacter.levelWeapon.gravity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_AIR_FRICTION)) {
					currentLevelCharacter.levelWeapon.airFriction=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_LENGTH)) {
					currentLevelCharacter.levelWeapon.length=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_RADIUS)) {
					currentLevelCharacter.levelWeapon.radius=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_HORIZONTAL_VELOCITY)) {
					currentLevelCharacter.levelWeapon.maxHorizontalVelocity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_VERTICAL_VELOCITY)) {
					currentLevelCharacter.levelWeapon.maxVerticalVelocity=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND_LANDED_Y)) {
					currentLevelCharacter.levelWeapon.groundLandedY=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND_LANDING_Y)) {
					currentLevelCharacter.levelWeapon.groundLandingY=parser.getAttributeFloatValue(i, 0f);
				} else if(parser.getAttributeName(i).equals(ATTRIBUTE_ID)) {
					String id=parser.getAttributeValue(i);
					if(id!=null) {
						currentLevelCharacter.levelWeapon.id=id;
					}
				}
			}
		} else if(parser.getName().equals(TAG_STUFF)) {
			// Stuff and armor share one reader because LevelArmor extends LevelStuff and adds no
			// fields.
			handleStuff(level.levelStuff,parser);
		} else if(parser.getName().equals(TAG_ARMOR)) {
			handleStuff(level.levelArmor,parser);
		}
	}

	/**
	 * Copies one stuff or armor tag into the given object, reading the same attribute set as the
	 * weapon branch of handleCustomTag.
	 */
	private void handleStuff(AvatarGameLevel.LevelStuff levelStuff, XmlResourceParser parser) {
		// Set before the attributes are read, so a tag with no attributes still enables the item;
		// an item whose tag never appears keeps enabled false.
		levelStuff.enabled = true;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
				levelStuff.centerX=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
				levelStuff.centerY=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_DEFAULT_ACTION)) {
				levelStuff.defaultAction=parser.getAttributeValue(i);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GRAVITY)) {
				levelStuff.gravity=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_AIR_FRICTION)) {
				levelStuff.airFriction=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_LENGTH)) {
				levelStuff.length=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_RADIUS)) {
				levelStuff.radius=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_HORIZONTAL_VELOCITY)) {
				levelStuff.maxHorizontalVelocity=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_MAX_VERTICAL_VELOCITY)) {
				levelStuff.maxVerticalVelocity=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND_LANDED_Y)) {
				levelStuff.groundLandedY=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_GROUND_LANDING_Y)) {
				levelStuff.groundLandingY=parser.getAttributeFloatValue(i, 0f);
			} else if(parser.getAttributeName(i).equals(ATTRIBUTE_ID)) {
				String id=parser.getAttributeValue(i);
				if(id!=null) {
					levelStuff.id=id;
				}
			}
		}
	}

}
