/*
 * Base game logic for an Android shooting game. It keeps active lists and recycling pools of
 * enemies, avatar projectiles, enemy projectiles, bursts, stuff items and armor items, and gives a
 * subclass per-frame step and draw helpers to call. The constructor picks speed and hit strength
 * from the level difficulty, and initializeGraphics derives the zoom and screen-relative sizes
 * that the bounds checks and spawn positions use. Each step method advances its objects, resets
 * dead ones into their pool, and spawns new ones from the pool or by cloning a lazily built
 * prototype. Nothing here assigns avatar or advances timer, yet the step methods read both, so a
 * subclass must set them first.
 */
package com.evralio.avatar;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evralio.game.Action;
import com.evralio.game.Frame;
import com.evralio.game.Game;
import com.evralio.game.GameBackground;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameSound;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AvatarAbstractGame implements Game{

	/**
	 * One generator shared by every instance; it drives spawn positions, flips, velocity jitter
	 * and sound volume.
	 */
	protected static final Random random = new Random();
	
	protected Path path = new Path(); 
	protected Region region = new Region();
	protected Region clip = new Region();		
	protected RectF oval = new RectF();			
	
	protected Path arrowPath = new Path(); 
	protected Region arrowRegion = new Region();
	protected Region arrowClip = new Region();		
	protected RectF arrowPathRect = new RectF();	
				
	/**
	 * Fair read-write lock. In this class only reset() takes it, holding the write lock around
	 * avatar.reset().
	 */
	protected ReentrantReadWriteLock hunterLock = new ReentrantReadWriteLock(true);
	
	protected GameGraphics gameGraphics;
	protected GameSound gameSound;
	
	protected Avatar avatar;
	/**
	 * Game clock. Spawn and expiry rules compare it with the last* timers below, so it must grow
	 * in the same units as the level's nextAnimalDelay and the fixed 5, 7 and 45 delays.
	 */
	protected float timer;
	protected float lastAnimalTimer = 0f;
	protected float lastStuffTimer = 0f;
	protected float lastArmorTimer = 0f;
	/**
	 * Set when the avatar picks up an armor item. It is only written and persisted here.
	 */
	protected float lastArmorPickedTimer = 0f;
	protected float gameSpeed = 0.75f;
	protected float zoom = 1f;
	/**
	 * Scales the 25-point contact damage in collideAvatarWithEnemy: 0.5 gives 12.5, 0.75 gives
	 * 18.75 and 1 gives 25.
	 */
	protected float hitCoefficient = 0.5f;
	protected GameBackground background;
	protected Shelter shelter;
	protected int pickedStuffCount = 0;
	protected int avatarShots = 0;
	/**
	 * Reference screen size. initializeGraphics divides the real size by it to get zoom.
	 */
	protected int ethalonHeight = 480;
	protected int ethalonWidth = 800;
	/**
	 * Pixel sizes as fractions of the real screen (35% of height and so on), filled by
	 * initializeGraphics. They stay 0 until it runs or a bundle restores them.
	 */
	protected int actualHeight_35 = 0;
	protected int actualHeight_40 = 0;
	protected int actualWidth_30 = 0;
	protected int actualWidth_50 = 0;
	protected int actualWidth_60 = 0;
	protected int actualHeight_100 = 0;
	protected int actualWidth_100 = 0;
	protected int actualHeight_150 = 0;
	protected int actualWidth_150 = 0;
	/**
	 * Prototypes built on the first spawn of each kind and cloned whenever the matching pool is
	 * empty. reset() nulls them so they are rebuilt for the current level and zoom.
	 */
	protected Enemy cachedAnimal;
	protected Weapon cachedAvatarWeapon;
	protected Weapon cachedEnemyWeapon;
	protected Stuff cachedStuff;
	protected Armor cachedArmor;
	protected Burst cachedBurst;
	/**
	 * Live objects that are stepped and drawn each frame. Dead ones are reset and moved to the
	 * pools below for reuse, instead of being reallocated.
	 */
	protected List<Enemy> activeEnemies = new ArrayList<Enemy>();
	protected List<Weapon> avatarWeapons = new ArrayList<Weapon>();		
	protected List<Weapon> enemyWeapons = new ArrayList<Weapon>();		
	protected List<Burst> bursts = new ArrayList<Burst>();		
	protected List<Stuff> stuffs = new ArrayList<Stuff>();		
	protected List<Armor> armors = new ArrayList<Armor>();		
	protected List<Enemy> activeEnemiesPool = new ArrayList<Enemy>();
	protected List<Weapon> avatarWeaponsPool = new ArrayList<Weapon>();
	protected List<Weapon> enemyWeaponsPool = new ArrayList<Weapon>();
	protected List<Burst> burstsPool = new ArrayList<Burst>();
	protected List<Stuff> stuffsPool = new ArrayList<Stuff>();
	protected List<Armor> armorsPool = new ArrayList<Armor>();
	
	protected AvatarGameLevel level;

	/**
	 * Only difficulties 1, 2 and 3 are recognised. Any other value falls back to the difficulty-1
	 * settings.
	 */
	public AvatarAbstractGame(AvatarGameLevel level) {
		super();
		this.level = level;
		
		//setting up game level dependent parameters
		switch(this.level.difficulty){
			case 1:{
				this.gameSpeed = 0.75f;
				this.hitCoefficient = 0.5f;
				break;
			}
			case 2:{
				this.gameSpeed = 0.85f;
				this.hitCoefficient = 0.75f;
				break;
			}
			case 3:{
				this.gameSpeed = 0.95f;
				this.hitCoefficient = 1f;
				break;
			}
			default:{
				this.gameSpeed = 0.75f;
				this.hitCoefficient = 0.5f;				
			}
		}
	}
	

	/**
	 * Must run before any step method, since bounds checks and spawn placement read the sizes set
	 * here. Example: a 1280x720 screen gives zoom max(720/480, 1280/800) = 1.6, and
	 * actualWidth_150 = 1920.
	 */
	@Override
	public void initializeGraphics(GameGraphics gameGraphics) { 
		this.gameGraphics = gameGraphics;
		this.actualHeight_100 = gameGraphics.getHeight(); 
		this.actualWidth_100 = gameGraphics.getWidth();
		
		this.zoom = Math.max(
				(float)(this.actualHeight_100)/(float)(this.ethalonHeight),
				(float)(this.actualWidth_100)/(float)(this.ethalonWidth)
		);
		this.actualHeight_150 = (int)(this.actualHeight_100*1.5f);
		this.actualWidth_150 = (int)(this.actualWidth_100*1.5f);
		this.actualHeight_35 = (int)(this.actualHeight_100*0.35f);
		this.actualHeight_40 = (int)(this.actualHeight_100*0.4f);
		this.actualWidth_30 = (int)(this.actualWidth_100*0.3f);
		this.actualWidth_50 = (int)(this.actualWidth_100*0.5f);
		this.actualWidth_60 = (int)(this.actualWidth_100*0.6f);		
				
		//background		
		if(this.background == null){
			this.background = new GameBackground(gameGraphics, this.zoom, this.level);
		}else{
			this.background.initializeGraphics(gameGraphics, this.zoom);
		}

		//shelter (if shelter set in the level)
		if(this.level.levelShelterGroup.id!=null){
			if(this.shelter == null){
				this.shelter = new Shelter(gameGraphics, this.zoom, this.level);
			}else{
				this.shelter.initializeGraphics(gameGraphics, this.zoom);
			}
		}
		
	}

	

	@Override
	public void initializeSound(GameSound gameSound) {
		this.gameSound = gameSound;
		
		if(this.level.levelEnemy.shotSound!=null){
			this.gameSound.preloadSound(this.level.levelEnemy.shotSound); // preload hunting sound
		}
		if(this.getWeaponSoundUri()!=null){
			this.gameSound.preloadSound(this.getWeaponSoundUri()); //preload arrow sound		
		}
		if(this.getAvatarHit()!=null){
			this.gameSound.preloadSound(this.getAvatarHit()); //preload catch sound
		}		
	}


	/**
	 * Advances every active enemy, resolves avatar projectile hits and avatar contact, recycles
	 * dead enemies, then spawns at most one new enemy per call. Dead enemies are gathered in a
	 * side list and removed after the loop, because removing from activeEnemies while iterating it
	 * would throw ConcurrentModificationException.
	 */
	protected void stepAnimals(GameGraphics gameGraphics, float timeStep) {
		//animal journey
		List<Enemy> removableAnimals = new ArrayList<Enemy>();			
		for(Enemy enemy : this.activeEnemies){
			if(
					Math.abs(enemy.getX())>this.actualWidth_150 || 
					Math.abs(enemy.getY())>this.actualWidth_150
			){
				// Leaving the 150% area counts as a miss for the avatar. The enemy is then reset
				// and recycled in this same pass, through the life check below.
				enemy.setLife(0);
				this.avatar.setAnimalMissed(this.avatar.getAnimalMissed()+1);
			}			
			enemy.step(timeStep);			
			
			//shoot if it is Envih enemy
			if(this.level.levelEnemy.type == AvatarGameLevel.AnimalType.FLYING_SHOOTING){
				// The cast holds because the prototype for this type is always a
				// FlyingShootingEnemy, and every active enemy is cloned from that prototype or
				// taken from its pool.
				this.fireEnemyWeapon((FlyingShootingEnemy) enemy, gameGraphics);
			}
						
			if(enemy.getLife()<=0){
				enemy.reset();
				removableAnimals.add(enemy);				
			}else if(!enemy.getHitWeapon()){
				Weapon arrowGotAim = null;				
				// Only the first active colliding projectile is used, so one projectile can hit at
				// most one enemy and each enemy is hit once.
				for(Weapon weapon : this.avatarWeapons){
					if(weapon.isActive() && enemy.collides(weapon)){
						arrowGotAim = weapon;
						
						//weapon hits the animal - he falls
						enemy.setHitWeapon(arrowGotAim, this.calculateShotAnimalAngle());
						//launch falling animation immediately
						enemy.step(timeStep);
						this.avatar.setEnemyShot(this.avatar.getEnemyShot()+1); 
						this.avatar.setHitArrow(this.avatar.getHitArrow()+1);							
						
						//start burst of dust for original hunting
						this.startBurst(enemy.getCollisionX(), enemy.getCollisionY(), gameGraphics);
						
						//play death fall sound of hunted animal
						if(this.level.levelEnemy.shotSound!=null){
							// The volume is 0.5 times (1 − n/100) for n in 0..49, so it ranges
							// from 0.255 to 0.5.
							this.gameSound.playSound(this.level.levelEnemy.shotSound, false, 0.5f*(1f-random.nextInt(50)/100f));
						}
						
						break;
					}				
				}
				
				//free cached arrow to reuse - it is already used
				if(arrowGotAim!=null){
					arrowGotAim.reset();
					this.avatarWeaponsPool.add(arrowGotAim);
					this.avatarWeapons.remove(arrowGotAim);
				}
			}
			
			// This is called for every enemy, including the one just hit or reset. The checks
			// inside the call skip those.
			this.collideAvatarWithEnemy(gameGraphics, enemy);
		}
		this.activeEnemiesPool.addAll(removableAnimals);
		this.activeEnemies.removeAll(removableAnimals);
		removableAnimals.clear();
		
		//after animal left ground -  spawn new one according to nextAnimalDelay
		if(this.activeEnemies.size()<this.level.levelEnemy.simlutaneousAnimals && (this.timer-this.lastAnimalTimer)>this.level.levelEnemy.nextAnimalDelay){	

			if(this.cachedAnimal == null){
				if(level.levelEnemy.type == AvatarGameLevel.AnimalType.RUNNING){
					this.cachedAnimal = new RunningEnemy(gameGraphics, zoom, level);
				}else if(level.levelEnemy.type == AvatarGameLevel.AnimalType.JUMPING){
					this.cachedAnimal = new JumpingEnemy(gameGraphics, zoom, level);
				}else if(level.levelEnemy.type == AvatarGameLevel.AnimalType.FLYING){
					this.cachedAnimal = new FlyingEnemy(gameGraphics, zoom, level);
				}else if(level.levelEnemy.type == AvatarGameLevel.AnimalType.FLYING_SHOOTING){
					this.cachedAnimal = new FlyingShootingEnemy(gameGraphics, zoom, level);
				}									
			}
							
			Enemy item = null;
			if(this.activeEnemiesPool.size()>0){
				item = this.activeEnemiesPool.remove(0);				
			}
			if(item==null){
				item = this.cachedAnimal.clone();
			}
			this.activeEnemies.add(item);
			this.lastAnimalTimer = this.timer;
		
			//place thief in FLYING and ENVIH flying zone
			if(this.level.levelEnemy.type == AvatarGameLevel.AnimalType.FLYING || this.level.levelEnemy.type == AvatarGameLevel.AnimalType.FLYING_SHOOTING){
				// Random height in the upper band: with a height of 720, h40 = 288 and h35 = 252,
				// so a roll of 50 gives 288 − 126 = 162, and rolls from 0 to 99 span 288 down to
				// 39.
				item.setCenterY(this.actualHeight_40-this.actualHeight_35*random.nextInt(100)/100);
			}
			
			// The enemy is flipped only if it supports flipping and then on a coin toss, so about
			// half of those spawn mirrored.
			boolean flip;
			if(item.isFlipping() && random.nextBoolean()){
				flip = true;
			}else{
				flip = false;
			}
						
			//flip sprite and calculate new x for avatar from the right if generator allows
			if(flip){					
				item.setSpriteFlippedHorizontal(flip);
				// Mirrors the spawn x across the screen so the flipped enemy enters from the
				// opposite side.
				item.setCenterX(gameGraphics.getWidth() - item.getCenterX());				
			}

			//set amplitude
			item.setAmplitude(
					this.level.levelEnemy.amplitude*this.zoom + (this.level.levelEnemy.amplitudeRandomIncrement==0?0:random.nextInt((int)(this.level.levelEnemy.amplitudeRandomIncrement*this.zoom)))
			);
			
			//change initial velocity randomly
			item.setDx( 				
					item.getDx()*(flip?-1:1) -
					(int)(0.75f*(
						this.level.levelEnemy.randomHorizontalVelocityIncrement==0?0:(flip?-1:1)*random.nextInt((int)(this.level.levelEnemy.randomHorizontalVelocityIncrement*this.zoom))
					))	
			);
			// Vertical jitter only adds: 75% of a roll in [0, increment·zoom), truncated to an
			// int.
			item.setDy(
					item.getDy()+					
					(int)(0.75f*(					
						this.level.levelEnemy.randomVerticalVelocityIncrement==0?0:(random.nextInt((int)(this.level.levelEnemy.randomVerticalVelocityIncrement*this.zoom)))
					))	
			);
						
						
			// Finds where this enemy must drop its projectile so the projectile lands near the
			// avatar's current x, and stores it as the enemy's shooting zone. fireEnemyWeapon
			// reads it.
			if(level.levelEnemy.type == AvatarGameLevel.AnimalType.FLYING_SHOOTING){
				int endX = this.avatar.getCenterX()+this.avatar.getX();
				int endY = item.getCenterY()-item.getY();

				//assign shooting zone for Envih
				if(this.cachedEnemyWeapon==null){
					this.cachedEnemyWeapon = new Weapon(gameGraphics, this.zoom, this.level, this.level.levelEnemy);
				}
				
				//calculate zone coordinates								
				float gravity = this.cachedEnemyWeapon.getGravity();
				float fallHeight = this.cachedEnemyWeapon.getGroundLandingY()-endY;
				// The time to fall fallHeight under constant gravity is sqrt(2h/g). For example, h
				// = 100 and g = 2 give 10.
				double fallTime = Math.pow(2*fallHeight/gravity, 0.5);
				// Half of the 1.5 × dx launch speed that fireEnemyWeapon gives the projectile.
				double driftSpeed = gravity == 0? 0 : (item.getDx()*1.5)/2;
				
				// Example: endX 400, drift 6 and time 10 give zone 340 for an unflipped enemy. For
				// a flipped one the zone is stored as width minus that value, matching the
				// mirrored test in fireEnemyWeapon.
				int shootingZoneX = flip ? 
						this.actualWidth_100-(endX-(int)(driftSpeed*fallTime)) 
						: endX-(int)(driftSpeed*fallTime);
						
				((FlyingShootingEnemy)item).setShootingZone(shootingZoneX);				
			}
			
		}	
	}
	
	
	/**
	 * Passed to setHitWeapon for the enemy that was hit. Each subclass decides it.
	 */
	abstract protected boolean calculateShotAnimalAngle();
	
	/**
	 * Hurts the avatar when a live enemy that no projectile has hit touches it. The enemy's centre
	 * x must be at or right of the avatar's, and setHunterHit ensures each enemy causes at most
	 * one such hit.
	 */
	protected void collideAvatarWithEnemy(GameGraphics gameGraphics, Enemy enemy){
		if(
			enemy!=null && 
			this.doAvatarEnemyCollision() && 
			enemy.getLife()>0 && 
			(enemy.getCenterX()+enemy.getX())>=(this.avatar.getCenterX()+this.avatar.getX()) && 
			!enemy.getHitWeapon() && 
			!enemy.isHunterHit() && 
			!this.avatar.isDead()
		){			
			if(
				this.avatar.collides(enemy)
			){ 			
				//Avatar got it. Acknowledge it.
				enemy.setHunterHit(true);
				this.avatar.setLife(this.avatar.getLife()-25f*hitCoefficient); 
				
				//play hit sound
				if(this.getAvatarHit()!=null){
					gameSound.playSound(this.getAvatarHit(), false, 1f); // 1f original volume
				}
				
				//start burst of dust for avatar hunting
				this.startBurst(this.avatar.getCollisionX(), this.avatar.getCollisionY(), gameGraphics);					
			}	
		}		
	}

	/**
	 * Defaults to false, so avatar-enemy contact is off unless a subclass overrides this.
	 */
	protected boolean doAvatarEnemyCollision(){ return false;}
	
	
	/**
	 * Same recycle-and-spawn pattern as stepAnimals, for pickup items. It only runs when the level
	 * enables stuff.
	 */
	protected void stepStuffs(GameGraphics gameGraphics, float timeStep) {	 

		if(this.level.levelStuff.enabled){
			List<Stuff> removableStuffs = new ArrayList<Stuff>();			
			for(Stuff stuff : this.stuffs){
				if(
						Math.abs(stuff.getX())>this.actualWidth_150 || 
						Math.abs(stuff.getY())>this.actualWidth_150
				){
					stuff.setLife(0); // kill if has gone outside the canvas
				}			
				stuff.step(timeStep);

				if(stuff.getLife()<=0){
					stuff.reset();
					removableStuffs.add(stuff);				
				}else{				
					// Only items in the ground action can be picked, and only by a living avatar.
					// setPicked marks the item so that later frames do not count it again while it
					// is inactive.
					if(!this.avatar.isDead() && this.avatar.getLife()>0 && stuff.isActive() && stuff.getActionId()==Stuff.ACTION_GROUND && this.avatar.collides(stuff)){
						//make not active if Avatar gets it for period of time equal preactivePeriod
						stuff.setPicked();
						//count picked stuff
						pickedStuffCount++;
					}
				}
			}
			//return stuffs to pools
			this.stuffsPool.addAll(removableStuffs);
			this.stuffs.removeAll(removableStuffs);
			removableStuffs.clear();
			
			//spawn new stuff every 5 seconds 
			if(this.stuffs.size()<=0 && (this.timer-this.lastStuffTimer)>5.0f){
				
				if(this.cachedStuff==null){
					this.cachedStuff = new Stuff(gameGraphics, this.zoom, this.level);
				}
								
				Stuff item = null;
				if(this.stuffsPool.size()>0){
					item = this.stuffsPool.remove(0);				
				}
				if(item==null){
					item = this.cachedStuff.clone();
				}
				item.setDoAngleCalculation(false);
				this.stuffs.add(item);
				this.lastStuffTimer = this.timer;
				
				item.setCenterX(random.nextInt(gameGraphics.getWidth()));
				item.setCenterY(0);
				
			}			
		}		
	}

	/**
	 * Armor items follow the stuff pattern, but with a lifetime and a longer spawn interval.
	 */
	protected void stepArmors(GameGraphics gameGraphics, float timeStep) {	 

		if(this.level.levelArmor.enabled){
			List<Armor> removables = new ArrayList<Armor>();			
			for(Armor armor : this.armors){
				if(
						Math.abs(armor.getX())>this.actualWidth_150 || 
						Math.abs(armor.getY())>this.actualWidth_150 || 
						(this.timer-this.lastArmorTimer)>7.0f
				){
					armor.setLife(0); // kill if has gone outside the canvas or has expired
				}			
				armor.step(timeStep);

				if(armor.getLife()<=0){
					armor.reset();
					removables.add(armor);				
				}else{				
					if(!this.avatar.isDead() && this.avatar.getLife()>0 && armor.isActive() && armor.getActionId()==Stuff.ACTION_GROUND && this.avatar.collides(armor)){
						//make not active if Avatar gets it for period of time equal preactivePeriod
						armor.setPicked();
						//remember when armor was picked
						this.lastArmorPickedTimer = this.timer;
					}
				}
			}
			//return armors to pools
			this.armorsPool.addAll(removables);
			this.armors.removeAll(removables);
			removables.clear();
			
			//spawn new armor every 45 seconds 
			if(this.armors.size()<=0 && (this.timer-this.lastArmorTimer)>45f){
				
				if(this.cachedArmor==null){
					this.cachedArmor = new Armor(gameGraphics, this.zoom, this.level);
				}
								
				Armor item = null;
				if(this.armorsPool.size()>0){
					item = this.armorsPool.remove(0);				
				}
				if(item==null){
					item = (Armor)this.cachedArmor.clone();
				}
				item.setDoAngleCalculation(false);
				this.armors.add(item);
				this.lastArmorTimer = this.timer;
				
				item.setCenterX(random.nextInt(gameGraphics.getWidth()));
				item.setCenterY(0);				
			}			
		}		
	}
	
	
	/**
	 * Fires one projectile from a shooting enemy once it crosses its shooting zone. It returns the
	 * projectile, or null when nothing was fired.
	 */
	protected Weapon fireEnemyWeapon(FlyingShootingEnemy enemy, GameGraphics gameGraphics){
		//shoot if it is Envih enemy
		Weapon result = null;
		
		boolean flipped = enemy.isSpriteFlippedHorizontal();
		int centerX = enemy.getCenterX();
		int x =enemy.getX();
		int cx = centerX+x;
		float shootingZone = enemy.getShootingZone();
		int allowedWeapons=enemy.getFiredDungs();
				
		// Unflipped enemies fire once their x passes below the zone. Flipped enemies fire once
		// their x passes above width minus the zone. The getFiredDungs count below 1 limits each
		// enemy to one projectile until its counter is cleared.
		if(((!flipped && cx<shootingZone) || (flipped && cx>(gameGraphics.getWidth()-shootingZone))) && allowedWeapons<1){
					
			if(this.cachedEnemyWeapon==null){
				this.cachedEnemyWeapon = new Weapon(
					gameGraphics, this.zoom, this.level, this.level.levelEnemy
				);			
			}

			Weapon enemyDung = null;
			if(this.enemyWeaponsPool.size()>0){
				enemyDung = this.enemyWeaponsPool.remove(0);
			}
			if(enemyDung==null){
				enemyDung = this.cachedEnemyWeapon.clone();								
			}
			// The projectile inherits the enemy's position and 1.5 times its horizontal speed, the
			// same factor that stepAnimals uses when placing the shooting zone.
			enemyDung.setDx((int)((enemy.getDx()*1.5f)));
			enemyDung.setX(x); 			
			enemyDung.setY(enemy.getY());
			enemyDung.setCenterX(centerX);			 			
			enemyDung.setCenterY(enemy.getCenterY());
			
			//flip it if weapon starts from flipped enemy
			enemyDung.setSpriteFlippedHorizontal(flipped);

			this.enemyWeapons.add(enemyDung);
			enemy.setFiredDungs(allowedWeapons+1);
			enemy.setFired(true);
			result = enemyDung;
		}
		
		return result;
	}
	
	
	
	/**
	 * Does nothing when the level has no burst group. Otherwise it places a pooled or cloned burst
	 * at the given point.
	 */
	protected void startBurst(int centerX, int centerY, GameGraphics gameGraphics){
		if(this.level.levelBurstGroup.id!=null){
			if(this.cachedBurst == null){
				this.cachedBurst = new Burst(gameGraphics, this.zoom, this.level);			
			}			 
			
			Burst item = null;
			if(this.burstsPool.size()>0){
				item = this.burstsPool.remove(0);
			}
			if(item==null){
				item = this.cachedBurst.clone();								
			}
			item.setCenterX(centerX);
			item.setCenterY(centerY);	
			this.bursts.add(item);			
		}		
	}

	/**
	 * Moves enemy projectiles, applies hits on the avatar, and recycles dead projectiles.
	 */
	protected void stepEnemyWeapons(GameGraphics gameGraphics, float timeStep) {
		//regulate enemy weapons		
		if(!this.enemyWeapons.isEmpty()){
			List<Weapon> removableDung = new ArrayList<Weapon>();
			for(Weapon weapon : this.enemyWeapons){
				if(Math.abs(weapon.getX())>this.actualWidth_150 || Math.abs(weapon.getY())>this.actualHeight_150){
					weapon.setLife(0);
				}
				weapon.step(timeStep);				
				
				// The collision is tested even for a projectile that was just killed by the bounds
				// check. A hit costs a flat 15 life, not scaled by hitCoefficient, and the
				// projectile dies so it is recycled in this same pass.
				if(this.avatar.collides(weapon)){										
					weapon.setLife(0f);
					this.avatar.setLife(this.avatar.getLife()-15);
					//play hit sound
					if(this.getAvatarHit()!=null){
						gameSound.playSound(this.getAvatarHit(), false, 1f); // 1f original volume
					}										
					//start burst of dust for avatar hunting
					this.startBurst(weapon.getCollisionX(), weapon.getCollisionY(), gameGraphics);
				}				
				
				if(weapon.getLife()<=0){
					weapon.reset();
					removableDung.add(weapon);				
				}
			}
			this.enemyWeaponsPool.addAll(removableDung);
			this.enemyWeapons.removeAll(removableDung);
			removableDung.clear();
		}
	}

	
	/**
	 * Bursts have no bounds check and are recycled only when their own life runs out.
	 */
	protected void stepBursts(GameGraphics gameGraphics, float timeStep) {
		//regulate bursts		
		if(!this.bursts.isEmpty()){
			List<Burst> removableBursts = new ArrayList<Burst>();
			for(Burst burst : this.bursts){
				burst.step(timeStep);
				if(burst.getLife()<=0){
					burst.reset();
					removableBursts.add(burst);
				}
			}
			this.burstsPool.addAll(removableBursts);
			this.bursts.removeAll(removableBursts);
			removableBursts.clear();
		}	
	}

	/**
	 * May return null; every caller then skips the sound.
	 */
	protected abstract Uri getAvatarHit();
	
	protected abstract  Uri getWeaponSoundUri();
	
	/**
	 * Draws each active object with the current zoom. Which list is drawn first is up to the
	 * caller.
	 */
	protected void drawDungs(GameGraphics gameGraphics){
		if(!this.enemyWeapons.isEmpty()){
			for(Weapon weapon : this.enemyWeapons){
				weapon.draw(gameGraphics, this.zoom);			
			}
		}		
	}
	
	protected void drawBursts(GameGraphics gameGraphics){
		if(!this.bursts.isEmpty()){
			for(Burst burst : this.bursts){
				burst.draw(gameGraphics, this.zoom);			
			}
		}		
	}	
	
	protected void drawStuffs(GameGraphics gameGraphics){
		if(!this.stuffs.isEmpty()){
			for(Stuff stuff : this.stuffs){
				stuff.draw(gameGraphics, this.zoom);			
			}
		}
	}

	protected void drawArmors(GameGraphics gameGraphics){
		if(!this.armors.isEmpty()){
			for(Armor stuff : this.armors){
				stuff.draw(gameGraphics, this.zoom);			
			}
		}
	}
	
	/**
	 * Recycles expired avatar projectiles, then fires a new one if the avatar has asked for it.
	 */
	protected void stepWeapons(GameGraphics gameGraphics, float timeStep) {
		//regulate shoot arrows		
		if(!this.avatarWeapons.isEmpty()){
			List<Weapon> removableWeapon = new ArrayList<Weapon>();
			for(Weapon weapon : this.avatarWeapons){
				if(Math.abs(weapon.getX())>this.actualWidth_150 || Math.abs(weapon.getY())>this.actualHeight_150){
					weapon.setLife(0);
				}
				weapon.step(timeStep);

				if(weapon.getLife()<=0){
					weapon.reset();
					removableWeapon.add(weapon);
					//add to missed Avatar weapons
					this.avatar.setMissedArrow(this.avatar.getMissedArrow()+1);
				}							
			}
			this.avatarWeaponsPool.addAll(removableWeapon);
			this.avatarWeapons.removeAll(removableWeapon);
			removableWeapon.clear();
		}
		if(this.avatar.isReleaseArrow()){
			//if Avatar has drawn the bow - release arrow
			this.releaseWeapon(gameGraphics);					
		}
	}

	/**
	 * Launches one avatar projectile. The request flag is cleared first, so each request fires
	 * exactly once.
	 */
	protected Weapon releaseWeapon(GameGraphics gameGraphics){
        this.avatar.setReleaseArrow(false);
		
		if(this.cachedAvatarWeapon==null){
			this.cachedAvatarWeapon = new Weapon(
				gameGraphics, this.zoom, this.level, this.level.levelAvatar
			);			
		}

		Weapon avatarWeapon = null;
		if(this.avatarWeaponsPool.size()>0){
			avatarWeapon = this.avatarWeaponsPool.remove(0);
		}
		if(avatarWeapon==null){
			avatarWeapon = this.cachedAvatarWeapon.clone();								
		}
		avatarWeapon.setCenterX(this.avatar.getWeaponStartX(this.zoom)); 			
		avatarWeapon.setCenterY(this.avatar.getWeaponStartY(this.zoom));			
		
		// Speed is the maximum times the larger of the current power and the minimum power, signed
		// by facing. Example: max 20, power 0.3, minimum 0.5 gives dx 10, or −10 when flipped.
		avatarWeapon.setDx((int)((this.avatar.flipped()?-1:1)*avatarWeapon.getMaxHorizontalVelocity()*Math.max(this.avatar.getPower().getPower(), this.avatar.getPower().getPowerMinPercentage())));
		// Power is cleared so the next shot must be charged again.
		this.avatar.getPower().setPower(0);
		avatarWeapon.setSpriteFlippedHorizontal(this.avatar.flipped());
		// Because dx is already signed, dy mirrors with it. A 30° angle and dx 10 give dy
		// (int)5.77 = 5, and dx −10 gives −5.
		avatarWeapon.setDy((int)(Math.tan(Math.toRadians(this.avatar.getArrowAngle())) * avatarWeapon.getDx()));
		avatarWeapon.calculateAngle();
	
		this.avatarWeapons.add(avatarWeapon);
		// The counter is raised before it is used as the id, so the first projectile gets id 1.
		this.avatarShots++;
		
		avatarWeapon.setTmpWeaponId(this.avatarShots);

		//arrow sound
		if(this.getWeaponSoundUri()!=null){
			gameSound.playSound(this.getWeaponSoundUri(), false, 0.3f);
		}
		
		return avatarWeapon;
	}

	
	
	protected void drawWeapons(GameGraphics gameGraphics){
		if(!this.avatarWeapons.isEmpty()){
			for(Weapon weapon : this.avatarWeapons){ 
				weapon.draw(gameGraphics, this.zoom);			
			}			
		}				
	}

	protected void drawAnimals(GameGraphics gameGraphics){
		//draw animals 
		if(!this.activeEnemies.isEmpty()){
			for(Enemy enemy : this.activeEnemies){ 
				enemy.draw(gameGraphics, this.zoom);		
			}
		}	
	}
	
	/**
	 * Turns pending-inactive projectiles inactive. stepAnimals only tests active projectiles, so
	 * these stop hitting enemies.
	 */
	protected void processPendingInactiveArrows(){
		if(!this.avatarWeapons.isEmpty()){
			for(Weapon arrow : this.avatarWeapons){
				if(arrow.isPendingInactive()){
					arrow.setPendingInactive(false);
					arrow.setActive(false); //needed to return projectile to pool
				}
			}
		}		
	}

	
	/**
	 * No-op input and sensor defaults that a subclass can override.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		return false;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		
	}

	@Override
	public int getSupportedSensors() {
		return -1;
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		
	}

	@Override
	public void destroy() {
		if(this.background!=null){
			Action[] actions = this.background.getActions(); 
			if(actions!=null && actions.length>0){
				for(Action action : actions){
					if(action!=null){
						Frame[] frames = action.frames;
						if(frames!=null && frames.length>0){
							for(Frame frame : frames){
								if(frame!=null){
									if(this.gameGraphics!=null){
										this.gameGraphics.unloadImageByHandle(frame.imageHandle);//free bitmap
									}
								}
							}
						}
					}
				}
			}
		}
		if(this.shelter!=null){
			Action[] actions = this.shelter.getActions(); 
			if(actions!=null && actions.length>0){
				for(Action action : actions){
					if(action!=null){
						Frame[] frames = action.frames;
						if(frames!=null && frames.length>0){
							for(Frame frame : frames){
								if(frame!=null){
									if(this.gameGraphics!=null){
										this.gameGraphics.unloadImageByHandle(frame.imageHandle);//free bitmap
									}
								}
							}
						}
					}
				}
			}
		}		
	}

	/**
	 * Bundle keys. Each is prefixed with getStatePrefix(), so several games can share one Bundle
	 * without clashing.
	 */
	protected static final String STATE_TIMER = "timer";
	protected static final String STATE_LAST_ANIMAL_TIMER = "last.animal.timer";
	protected static final String STATE_LAST_STUFF_TIMER = "last.stuff.timer";
	protected static final String STATE_LAST_ARMOR_TIMER = "last.armor.timer";
	protected static final String STATE_LAST_ARMOR_PICKED_TIMER = "last.armor.picked.timer";
	protected static final String STATE_GAME_SPEED = "game.speed";
 	protected static final String STATE_ZOOM = "zoom"; 	
 	protected static final String STATE_PICKED_STUFF_COUNT = "picked.stuff.count";
 	protected static final String STATE_AVATAR_SHOTS = "avatar.shots";
 	protected static final String STATE_ETHALON_HEIGHT = "ethalon.height";
 	protected static final String STATE_ETHALON_WIDTH = "ethalon.width";
 	protected static final String STATE_ACTUAL_HEIGHT_100 = "actual.height.100";
 	protected static final String STATE_ACTUAL_WIDTH_100 = "actual.width.100";
 	protected static final String STATE_ACTUAL_HEIGHT_150 = "actual.height.150";
 	protected static final String STATE_ACTUAL_WIDTH_150 = "actual.width.150";
 	protected static final String STATE_ACTUAL_HEIGHT_35 = "actual.height.35";
 	protected static final String STATE_ACTUAL_HEIGHT_40 = "actual.height.40";
 	protected static final String STATE_ACTUAL_WIDTH_30 = "actual.width.30";
 	protected static final String STATE_ACTUAL_WIDTH_50 = "actual.width.50";
 	protected static final String STATE_ACTUAL_WIDTH_60 = "actual.width.60";
 	protected static final String STATE_HIT_COEFFICIENT = "hit.coefficient";

	@Override
	public void loadStateBundle(Bundle savedInstanceState) {
		this.timer = savedInstanceState.getFloat(this.getStatePrefix()+STATE_TIMER, 0f);
		this.lastAnimalTimer = savedInstanceState.getFloat(this.getStatePrefix()+STATE_LAST_ANIMAL_TIMER, 0f);

		this.lastStuffTimer = savedInstanceState.getFloat(this.getStatePrefix()+STATE_LAST_STUFF_TIMER, 0f);
		this.lastArmorTimer = savedInstanceState.getFloat(this.getStatePrefix()+STATE_LAST_ARMOR_TIMER, 0f);
		this.lastArmorPickedTimer = savedInstanceState.getFloat(this.getStatePrefix()+STATE_LAST_ARMOR_PICKED_TIMER, 0f);
		
		this.gameSpeed = savedInstanceState.getFloat(this.getStatePrefix()+STATE_GAME_SPEED, 0.75f);
		this.zoom = savedInstanceState.getFloat(this.getStatePrefix()+STATE_ZOOM, 1f);			
		this.pickedStuffCount = savedInstanceState.getInt(this.getStatePrefix()+STATE_PICKED_STUFF_COUNT, 0);
		this.avatarShots = savedInstanceState.getInt(this.getStatePrefix()+STATE_AVATAR_SHOTS, 0);
		this.ethalonHeight = savedInstanceState.getInt(this.getStatePrefix()+STATE_ETHALON_HEIGHT, 480);
		this.ethalonWidth = savedInstanceState.getInt(this.getStatePrefix()+STATE_ETHALON_WIDTH, 800);
		this.actualHeight_35 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_35, 0);
		this.actualHeight_40 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_40, 0);
		this.actualWidth_30 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_30, 0);
		this.actualWidth_50 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_50, 0);
		this.actualWidth_60 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_60, 0);
		this.actualHeight_100 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_100, 0);
		this.actualWidth_100 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_100, 0);
		this.actualHeight_150 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_150, 0);
		this.actualWidth_150 = savedInstanceState.getInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_150, 0);				
		this.hitCoefficient = savedInstanceState.getFloat(this.getStatePrefix()+STATE_HIT_COEFFICIENT, 0.5f);
		
		//create not initialized background and shelter
		this.background = new GameBackground(null, 0f, this.level);
		this.background.loadStateBundle(savedInstanceState);
		
		//shelter (if shelter set in the level)
		if(this.level.levelShelterGroup.id!=null){
			this.shelter = new Shelter(null, this.zoom, this.level);
		}
		if(this.shelter!=null){
			this.shelter.loadStateBundle(savedInstanceState);
		}
				
	}



	@Override
	public Bundle saveStateBundle() {
		Bundle result = new Bundle();
		
		result.putFloat(this.getStatePrefix()+STATE_TIMER, this.timer);
		result.putFloat(this.getStatePrefix()+STATE_LAST_ANIMAL_TIMER, this.lastAnimalTimer);

		result.putFloat(this.getStatePrefix()+STATE_LAST_STUFF_TIMER, this.lastStuffTimer);
		result.putFloat(this.getStatePrefix()+STATE_LAST_ARMOR_TIMER, this.lastArmorTimer);
		result.putFloat(this.getStatePrefix()+STATE_LAST_ARMOR_PICKED_TIMER, this.lastArmorPickedTimer);

		result.putFloat(this.getStatePrefix()+STATE_GAME_SPEED, this.gameSpeed);
		result.putFloat(this.getStatePrefix()+STATE_ZOOM, this.zoom);			
		result.putInt(this.getStatePrefix()+STATE_PICKED_STUFF_COUNT, this.pickedStuffCount);
		result.putInt(this.getStatePrefix()+STATE_AVATAR_SHOTS, this.avatarShots);
		result.putInt(this.getStatePrefix()+STATE_ETHALON_HEIGHT, this.ethalonHeight);
		result.putInt(this.getStatePrefix()+STATE_ETHALON_WIDTH, this.ethalonWidth);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_35, this.actualHeight_35);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_40, this.actualHeight_40);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_30, this.actualWidth_30);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_50, this.actualWidth_50);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_60, this.actualWidth_60);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_100, this.actualHeight_100);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_100, this.actualWidth_100);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_HEIGHT_150, this.actualHeight_150);
		result.putInt(this.getStatePrefix()+STATE_ACTUAL_WIDTH_150, this.actualWidth_150);				
		result.putFloat(this.getStatePrefix()+STATE_HIT_COEFFICIENT, this.hitCoefficient);
		
		if(this.background!=null){
			this.background.saveStateBundle(result);
		}
		if(this.shelter!=null){
			this.shelter.saveStateBundle(result);
		}
		
		return result;
	}

	/**
	 * every child class implements static prefix for it's own + super's
	 */
	protected abstract String getStatePrefix();


	@Override
	public void reset() {
		try{
			this.hunterLock.writeLock().lock();
			
			if(this.avatar!=null){
				this.avatar.reset();
			}						
		
		}finally {
			this.hunterLock.writeLock().unlock();
		}
		
		if(this.background!=null){
			this.background.reset();
		}
		if(this.shelter!=null){
			this.shelter.reset();
		}
		// Nulling each prototype forces the next spawn to build a fresh one from the current level
		// and zoom.
		if(this.cachedAnimal!=null){ 
			this.cachedAnimal.reset();
			this.cachedAnimal=null;
		}
		if(this.cachedAvatarWeapon!=null){
			this.cachedAvatarWeapon.reset(); 
			this.cachedAvatarWeapon=null;
		}
		if(this.cachedBurst!=null){
			this.cachedBurst.reset(); 
			this.cachedBurst=null;
		}
		if(this.cachedEnemyWeapon!=null){	
			this.cachedEnemyWeapon.reset();
			this.cachedEnemyWeapon=null;
		}
		if(this.cachedStuff!=null){
			this.cachedStuff.reset(); 
			this.cachedStuff=null;
		}
		
		if(this.cachedArmor!=null){
			this.cachedArmor.reset(); 
			this.cachedArmor=null;
		}
		
		if(this.activeEnemies!=null && this.activeEnemies.size()>0){
			for(Enemy animal : this.activeEnemies){
				animal.reset();
			}
			this.activeEnemies.clear();
		}
		if(this.activeEnemiesPool!=null && this.activeEnemiesPool.size()>0){
			for(Enemy animal : this.activeEnemiesPool){
				animal.reset();
			}
			this.activeEnemiesPool.clear();
		}		
		
		
		if(this.stuffs!=null && this.stuffs.size()>0){
			for(Stuff stuff : this.stuffs){
				stuff.reset();
			}
			this.stuffs.clear();
		}
		
		if(this.stuffsPool!=null && this.stuffsPool.size()>0){
			for(Stuff stuff : this.stuffsPool){
				stuff.reset();
			}
			this.stuffsPool.clear();
		}

		if(this.armors!=null && this.armors.size()>0){
			for(Armor stuff : this.armors){
				stuff.reset();
			}
			this.armors.clear();
		}		

		if(this.armorsPool!=null && this.armorsPool.size()>0){
			for(Armor stuff : this.armorsPool){
				stuff.reset();
			}
			this.armorsPool.clear();
		}
		
		if(this.bursts!=null && this.bursts.size()>0){
			for(Burst item : this.bursts){
				item.reset();
			}
			this.bursts.clear();
		}
		
		if(this.burstsPool!=null && this.burstsPool.size()>0){
			for(Burst item : this.burstsPool){
				item.reset();
			}
			this.burstsPool.clear();
		}		
				
		//weapons
		if(this.enemyWeapons!=null && this.enemyWeapons.size()>0){
			for(Weapon weapon : this.enemyWeapons){
				weapon.reset();
			}
			this.enemyWeapons.clear();
		}		
		if(this.enemyWeaponsPool!=null && this.enemyWeaponsPool.size()>0){
			for(Weapon weapon : this.enemyWeaponsPool){
				weapon.reset();
			}
			this.enemyWeaponsPool.clear();
		}
		if(this.avatarWeapons!=null && this.avatarWeapons.size()>0){
			for(Weapon weapon : this.avatarWeapons){
				weapon.reset();
			}
			this.avatarWeapons.clear();
		}
		
		if(this.avatarWeaponsPool!=null && this.avatarWeaponsPool.size()>0){
			for(Weapon weapon : this.avatarWeaponsPool){
				weapon.reset();
			}
			this.avatarWeaponsPool.clear();
		}
					
	}
	
	//getters and setters ------------------------------------------------------
	public Avatar getAvatar() {
		return avatar;
	}


	public AvatarGameLevel getLevel() {
		return level;
	}


	public boolean isSoundPaused() {
		// Reports false when no sound has been attached yet.
		return this.gameSound!=null ? this.gameSound.isPaused() : false;
	}


	public void pauseSound(boolean pause) {
		if(this.gameSound!=null){
			this.gameSound.setPaused(pause);
		}
	}


	/**
	 * Only swaps the reference. The speed and hit strength set from difficulty stay as they were,
	 * and cached prototypes keep the old level until reset() nulls them.
	 */
	public void setLevel(AvatarGameLevel level) {
		this.level = level;
	}
	
}
