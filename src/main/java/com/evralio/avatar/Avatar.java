/*
 * Drives the player figure as two sprites: an upper part (aim rotation, power bar, hit and dead
 * animations) and a lower part (standing, sitting, running, dead), with motion values written to
 * both. Each step applies gravity and friction, steps the upper part, charges power, steps the
 * lower part, clamps to the screen width, sets facing from dx and swaps running and standing.
 * Position, collision and weapon-origin queries read the upper part when it is initialized and
 * fall back to the lower one. Arrow and shot counters and physics settings are saved to and
 * restored from a Bundle; touch input does nothing here.
 */
package com.evralio.avatar;

import android.os.Bundle;
import android.view.MotionEvent;

import com.evralio.game.Action;
import com.evralio.game.Frame;
import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public abstract class Avatar extends GameAnimatedEntity
{
  
  public static final int KEY_LEFT  = 21;
  public static final int KEY_RIGHT = 22;
  public static final int KEY_JUMP  = 19;
  public static final int KEY_FIRE  = 23;
  public static final int KEY_SIT   = 20;
  
  /**
   * Serves as the key of the nested bundle that holds both parts' state, and as the prefix of
   * every scalar state key.
   */
  private static final String STATE_PREFIX = "avatar.";

  protected AvatarAbovePart avatarAbovePart;
  /**
   * The lower part is built with 0.75 of the avatar radius.
   */
  protected AvatarBelowPart avatarBelowPart;
  protected int jumpVelocity = 0;
  /**
   * Jump velocity and gravity are copied from the level and scaled by gameZoom, then truncated to
   * int. Gravity is re-applied as a negative ddy on every step.
   */
  protected int gravity = 0;
  protected boolean releaseArrow = false; 
  /**
   * Saved and loaded under the "animalShot" key.
   */
  protected int enemyShot = 0;
  protected int animalMissed = 0;
  protected int hitArrow = 0;
  protected int missedArrow = 0;
  /**
   * The angles are copied from the level unscaled, unlike the other level values.
   */
  protected int maxAngle = 0;
  protected int minAngle = 0;
  /**
   * The zoomed pixel height between the first standing frame and the first sitting frame of the
   * lower part.
   */
  protected int sittingStandingHeightDifference = 0;
  protected boolean substracted = false;
  /**
   * The screen width from the graphics; it serves as the right edge for clamping and for
   * accelerate.
   */
  protected int width = 0;
  /**
   * The magnitude of ddx set by accelerate, multiplied there by the modifier.
   */
  protected int acceleration = 2500;
  /**
   * Multiplies dx on every step, so 0.8 keeps 80% of the speed per step.
   */
  protected float friction = 0.8f;
  
  private static final String STATE_MAX_ANGLE = "maxAngle";
  private static final String STATE_MIN_ANGLE = "minAngle";
  private static final String STATE_JUMP_VELOCITY = "jumpVelocity";
  private static final String STATE_GRAVITY = "gravity";
  private static final String STATE_RELEASE_ARROW = "releaseArrow";
  private static final String STATE_HIT_ARROW = "hitArrow";
  private static final String STATE_MISSED_ARROW = "missedArrow";
  private static final String STATE_ANIMAL_SHOT = "animalShot";
  private static final String STATE_ANIMAL_MISSED = "animalMissed";
  private static final String STATE_DIFFERENCE = "difference";
  private static final String STATE_SUBSTRACTED = "substracted";
  private static final String STATE_WIDTH = "width";
  private static final String STATE_ACCELERATION = "acceleration";
  private static final String STATE_FRICTION = "friction";

  @Override
  protected String getStatePrefix()
  {
    return STATE_PREFIX;
  }

  /**
   * radius must be set before doInitializeGraphics, which passes it on to both parts. Everything
   * copied from the level except the angles is scaled by gameZoom.
   */
  public Avatar(GameGraphics graphics, float gameZoom, GameLevel level)
  {
    super(graphics, gameZoom, level, "avatar");
    AvatarGameLevel avatarGameLevel = (AvatarGameLevel)level;
    radius = avatarGameLevel.levelAvatar.radius * gameZoom;
    minAngle = avatarGameLevel.levelAvatar.minAngle;
    maxAngle = avatarGameLevel.levelAvatar.maxAngle;
    jumpVelocity = (int)(avatarGameLevel.levelAvatar.jumpVelocity * gameZoom);
    gravity = (int)(avatarGameLevel.levelAvatar.gravity * gameZoom);
    doInitializeGraphics(graphics, gameZoom, avatarGameLevel);
  }

  /**
   * Replaces both parts with new objects. Their previous motion and actions live only in the old
   * objects unless a state bundle is loaded afterwards.
   */
  @Override
  public void initializeGraphics(GameGraphics gameGraphics, float gameZoom)
  {
    super.initializeGraphics(gameGraphics, gameZoom);
    doInitializeGraphics(gameGraphics, gameZoom, (AvatarGameLevel)level);
  }

  /**
   * With null graphics nothing is built, so on first construction both parts stay null. The state
   * load and save methods skip null parts.
   */
  private void doInitializeGraphics(GameGraphics gameGraphics, float gameZoom, AvatarGameLevel avatarGameLevel)
  {
    if(gameGraphics != null)
    {
      avatarAbovePart = new AvatarAbovePart(gameGraphics, gameZoom, avatarGameLevel);
      avatarAbovePart.setRadius(radius);
      avatarBelowPart = new AvatarBelowPart(gameGraphics, gameZoom, avatarGameLevel);
      avatarBelowPart.setRadius(0.75f * radius);
      int sittingY = 0;
      int standingY = 0;
      
      // A missing action or first frame counts as height 0. Example: a standing height of 120 and
      // a sitting height of 80 at zoom 1.5 give (120 - 80) * 1.5 = 60.
      Action action = avatarBelowPart.getActions()[AvatarBelowPart.ACTION_SITTING];
      if(action != null && action.frames != null)
      {
        Frame frame = action.frames[0];
        if(frame != null)
        {
          sittingY = frame.rect.height();
        }
      }
      action = avatarBelowPart.getActions()[AvatarBelowPart.ACTION_STANDING];
      if(action != null && action.frames != null)
      {
        Frame frame = action.frames[0];
        if(frame != null)
        {
          standingY = frame.rect.height();
        }
      }
      sittingStandingHeightDifference = (int)((standingY - sittingY) * gameZoom);
      width = gameGraphics.getWidth();
    }
  }
  
  public void onTouchEvent(MotionEvent me)
  {    
  }
  
  /**
   * Any drop in life restarts the upper part's hit animation from frame 0 with the aim levelled,
   * unless the dead animation is already playing. A rise in life, or an equal value, only stores
   * the value.
   */
  @Override
  public void setLife(float life)
  {
    if(life < this.life)
    {
      if(avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD) // already dying
      {    
        avatarAbovePart.setControlledFrameRateTime(0.0f);
        avatarAbovePart.setFrame(0);
        avatarAbovePart.setRotationAngle(0);
        avatarAbovePart.action = AvatarAbovePart.ACTION_HIT;
      }
    }
    super.setLife(life);
  }
  
  @Override
  public void step(float timeDiff)
  {    
    // no life left: switch both parts to their dying animations
    if(life <= 0 && ((avatarAbovePart.initialized && avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD)|| (avatarBelowPart.initialized && avatarBelowPart.action != AvatarBelowPart.ACTION_DEAD)))
    {
      avatarAbovePart.setRotationAngle(0);
      avatarAbovePart.action = AvatarAbovePart.ACTION_DEAD;
      avatarAbovePart.setControlledFrameRateTime(0.0f);
      avatarAbovePart.setFrame(0);
      // Copies the lower part's ground value into the upper part so that both parts use the same
      // ground while dying.
      avatarAbovePart.ground = avatarBelowPart.ground;
                 
      avatarBelowPart.setRotationAngle(0);
      avatarBelowPart.action = AvatarBelowPart.ACTION_DEAD;
      avatarBelowPart.setControlledFrameRateTime(0);
      avatarBelowPart.setFrame(0);
    }
    
    // Sitting zeroes dx and ddx on both parts before friction runs, so no slide carries on while
    // seated.
    if(avatarBelowPart.action == AvatarBelowPart.ACTION_SITTING)
    {
      avatarAbovePart.setDx(0);
      avatarAbovePart.setDdx(0);
      avatarBelowPart.setDx(0);
      avatarBelowPart.setDdx(0);
    }
    
    // This overwrites any ddy set elsewhere since the previous step.
    avatarAbovePart.setDdy(-gravity);
    avatarBelowPart.setDdy(-gravity);
        
    // dx is read from the upper part if it is initialized, otherwise from the lower one. It is
    // damped by friction and written to both parts, and a magnitude of 20 or less snaps to 0.
    // Example: dx 30 gives 24 and keeps moving, but dx 25 gives 20, which is not above 20, so the
    // parts stop.
    int dx = 0;
    if(avatarAbovePart.initialized)
    {
      dx = (int)(avatarAbovePart.getDx() * friction);
    }
    else if(avatarBelowPart.initialized)
    {
      dx = (int)(avatarBelowPart.getDx() * friction);
    }
    
    avatarAbovePart.setDx(Math.abs(dx) > 20 ? dx : 0);
    avatarBelowPart.setDx(Math.abs(dx) > 20 ? dx : 0);
    // Power is charged after the upper part has stepped, so managePower sees the upper part's
    // action for this step.
    avatarAbovePart.step(timeDiff);
    managePower(timeDiff);
    avatarBelowPart.step(timeDiff);
    
    // check if in limits
    if((avatarAbovePart.initialized && avatarAbovePart.getCenterX() + avatarAbovePart.getX() > width && avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD) || (avatarBelowPart.initialized && avatarBelowPart.getCenterX() + avatarBelowPart.getX() > width && avatarBelowPart.action != AvatarBelowPart.ACTION_DEAD))
    {
      // Past the right edge, where centerX + x > width, both parts are parked at exactly width
      // with x, dx and ddx zeroed. They are flipped as when moving left. Dead parts are ignored in
      // the edge test.
      avatarAbovePart.setCenterX(width);
      avatarAbovePart.setX(0);
      avatarAbovePart.setDx(0);
      avatarAbovePart.setDdx(0);	
      avatarAbovePart.setSpriteFlippedHorizontal(true);
      avatarBelowPart.setCenterX(width);
      avatarBelowPart.setX(0);
      avatarBelowPart.setDx(0);
      avatarBelowPart.setDdx(0);	
      avatarBelowPart.setSpriteFlippedHorizontal(true);
    }
    else if((avatarAbovePart.initialized && avatarAbovePart.getCenterX() + avatarAbovePart.getX() < 0 && avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD) || (avatarBelowPart.initialized && avatarBelowPart.getCenterX() + avatarBelowPart.getX() < 0 && avatarBelowPart.action != AvatarBelowPart.ACTION_DEAD))
    {
      // The left edge mirrors this: both parts are parked at centre 0 with motion zeroed and
      // facing unflipped.
      avatarAbovePart.setCenterX(0);
      avatarAbovePart.setX(0);
      avatarAbovePart.setDx(0);
      avatarAbovePart.setDdx(0);	
      avatarAbovePart.setSpriteFlippedHorizontal(false);
      avatarBelowPart.setCenterX(0);
      avatarBelowPart.setX(0);
      avatarBelowPart.setDx(0);
      avatarBelowPart.setDdx(0);	
      avatarBelowPart.setSpriteFlippedHorizontal(false);	
    }
        
    // Facing follows the sign of dx with a dead zone of ±0.01. A stopped avatar therefore keeps
    // its last facing, including the one set by the edge clamp.
    if((avatarAbovePart.initialized && avatarAbovePart.getDx() < -0.01f) || (avatarBelowPart.initialized && avatarBelowPart.getDx() < -0.01f))
    {
      avatarAbovePart.setSpriteFlippedHorizontal(true);
      avatarBelowPart.setSpriteFlippedHorizontal(true);
    }
    else if((avatarAbovePart.initialized && avatarAbovePart.getDx() > 0.01f) || (avatarBelowPart.initialized && avatarBelowPart.getDx() > 0.01f))
    {
      avatarAbovePart.setSpriteFlippedHorizontal(false);
      avatarBelowPart.setSpriteFlippedHorizontal(false);
    }
    
    // Only standing and running swap with movement, and each swap restarts the animation at frame
    // 0. Any other lower action, sitting or dead for example, is left as it is.
    if(avatarBelowPart.getDx() != 0 && avatarBelowPart.action == AvatarBelowPart.ACTION_STANDING)
    {
      avatarBelowPart.action = AvatarBelowPart.ACTION_RUNNING;
      avatarBelowPart.setFrame(0);
    }
    else if(avatarBelowPart.getDx() == 0 && avatarBelowPart.action == AvatarBelowPart.ACTION_RUNNING)
    {
      avatarBelowPart.action = AvatarBelowPart.ACTION_STANDING;
      avatarBelowPart.setFrame(0);
    }       
  }
  
  /**
   * While the upper part is aiming, power rises by 3.3 times its maximum per second, capped at 1.
   * Example: with a maximum of 0.3 and a 0.1 s step it gains 0.099 per step.
   */
  protected void managePower(float timeDiff)
  {
    if(avatarAbovePart.action == AvatarAbovePart.ACTION_AIMING)
    {
      avatarAbovePart.power.setPower(avatarAbovePart.power.getPower() + avatarAbovePart.power.getPowerMax() * 3.3f * timeDiff > 1 ? 1 : avatarAbovePart.power.getPower() + avatarAbovePart.power.getPowerMax() * 3.3f * timeDiff );
    }
  }
  
  /**
   * Reads only the upper part's flag; setFlipped below writes both parts.
   */
  public boolean flipped()
  {
    return avatarAbovePart.isSpriteFlippedHorizontal();
  }
  
   public void setFlipped(boolean flipped)
  {
    avatarAbovePart.setSpriteFlippedHorizontal(flipped);
    avatarBelowPart.setSpriteFlippedHorizontal(flipped);
  }
  
  /**
   * Sets ddx on both parts to plus or minus acceleration * modifier, but only while the avatar is
   * alive and the upper part is not being hit, and not at the edge it moves toward. Only the sign
   * of sign matters, and 0 leaves ddx unchanged. Example: modifier 2 with the default acceleration
   * gives ±5000. When the checks fail, the previous ddx stays.
   */
  public void accelerate(float sign, int modifier)
  {  
    if(avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD && avatarAbovePart.action != AvatarAbovePart.ACTION_HIT && avatarBelowPart.action != AvatarBelowPart.ACTION_DEAD)
    {
      if(sign < 0 && ((avatarAbovePart.initialized && avatarAbovePart.getCenterX() + avatarAbovePart.getX() > 0 && avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD )|| (avatarBelowPart.initialized && avatarBelowPart.getCenterX() + avatarBelowPart.getX() > 0 && avatarBelowPart.action != AvatarBelowPart.ACTION_DEAD)))
      {
        avatarAbovePart.setDdx(-acceleration * modifier);
        avatarBelowPart.setDdx(-acceleration * modifier);
      }
      else if(sign > 0 && ((avatarAbovePart.initialized && avatarAbovePart.getCenterX() + avatarAbovePart.getX() < width && avatarAbovePart.action != AvatarAbovePart.ACTION_DEAD) || (avatarBelowPart.initialized && avatarBelowPart.getCenterX() + avatarBelowPart.getX() < width && avatarBelowPart.action != AvatarBelowPart.ACTION_DEAD)))
      {
        avatarAbovePart.setDdx(acceleration * modifier);
        avatarBelowPart.setDdx(acceleration * modifier);
      }
    }
  }
  
  /**
   * Draws the upper part and then the lower part; the avatar's own sprite is never drawn.
   */
  @Override
  public void draw(GameGraphics dc, float gameZoom)
  {    
    avatarAbovePart.draw(dc, gameZoom);
    avatarBelowPart.draw(dc, gameZoom);
  }
   
  /**
   * Takes centerY - y of the first initialized part and adds 8 zoomed units plus a tenth of the
   * rotation angle, truncated together. Example: centerY 400, y 50, zoom 2 and angle 30 give 350 +
   * (int)(16 + 3) = 369. It returns 0 if neither part is initialized.
   */
  public int getWeaponStartY(float gameZoom)
  {
    return avatarAbovePart.initialized ? avatarAbovePart.getCenterY() - avatarAbovePart.getY() + (int)((8 * gameZoom) + avatarAbovePart.getRotationAngle() * 0.1f) : (avatarBelowPart.initialized ? avatarBelowPart.getCenterY() - avatarBelowPart.getY() + (int)((8 * gameZoom) + avatarBelowPart.getRotationAngle() * 0.1f) : 0 );
  }
  
  /**
   * The parts must already exist for their nested state to load. Scalar keys must match those
   * written by saveStateBundle. Missing keys fall back to 0 or false, except acceleration and
   * friction, which fall back to 2500 and 0.8 like their field defaults.
   */
  @Override
    public void loadStateBundle(Bundle input)
  {
    Bundle b = input.getBundle(getStatePrefix());
    if(b != null)
    {
      if(avatarAbovePart != null)
      {
        avatarAbovePart.loadStateBundle(b);
      }
      if(avatarBelowPart != null)
      {
        avatarBelowPart.loadStateBundle(b);
      }
    }
    
    jumpVelocity = input.getInt(getStatePrefix() + STATE_JUMP_VELOCITY, 0);
    gravity = input.getInt(getStatePrefix() + STATE_GRAVITY, 0);
    releaseArrow = input.getBoolean(getStatePrefix() + STATE_RELEASE_ARROW, false);
    enemyShot = input.getInt(getStatePrefix() + STATE_ANIMAL_SHOT, 0);
    animalMissed = input.getInt(getStatePrefix() + STATE_ANIMAL_MISSED, 0);
    hitArrow = input.getInt(getStatePrefix() + STATE_HIT_ARROW, 0);
    missedArrow = input.getInt(getStatePrefix() + STATE_MISSED_ARROW, 0);
    maxAngle = input.getInt(getStatePrefix() + STATE_MAX_ANGLE, 0);
    minAngle = input.getInt(getStatePrefix() + STATE_MIN_ANGLE, 0);
    sittingStandingHeightDifference = input.getInt(getStatePrefix() + STATE_DIFFERENCE, 0);
    substracted = input.getBoolean(getStatePrefix() + STATE_SUBSTRACTED, false);
    width = input.getInt(getStatePrefix() + STATE_WIDTH, 0);
    acceleration = input.getInt(getStatePrefix() + STATE_ACCELERATION, 2500);
    friction = input.getFloat(getStatePrefix() + STATE_FRICTION, 0.8f);
  }
  
  /**
   * Both parts write into one nested bundle under the prefix. The avatar's own fields use flat
   * keys in the outer bundle.
   */
  @Override
  public void saveStateBundle(Bundle output)
  {
    Bundle b = new Bundle();
    output.putBundle(getStatePrefix(), b);
    if(avatarAbovePart != null)
    {
      avatarAbovePart.saveStateBundle(b);
    }
    if(avatarBelowPart != null)
    {
      avatarBelowPart.saveStateBundle(b);
    }
    
    output.putInt(getStatePrefix() + STATE_JUMP_VELOCITY, jumpVelocity);
    output.putInt(getStatePrefix() + STATE_GRAVITY, gravity);
    output.putBoolean(getStatePrefix() + STATE_RELEASE_ARROW, releaseArrow);
    output.putInt(getStatePrefix() + STATE_ANIMAL_SHOT, enemyShot);
    output.putInt(getStatePrefix() + STATE_ANIMAL_MISSED, animalMissed);
    output.putInt(getStatePrefix() + STATE_HIT_ARROW, hitArrow);
    output.putInt(getStatePrefix() + STATE_MISSED_ARROW, missedArrow);
    output.putInt(getStatePrefix() + STATE_MAX_ANGLE, maxAngle);
    output.putInt(getStatePrefix() + STATE_MIN_ANGLE, minAngle);
    output.putInt(getStatePrefix() + STATE_DIFFERENCE, sittingStandingHeightDifference);
    output.putBoolean(getStatePrefix() + STATE_SUBSTRACTED, substracted);
    output.putInt(getStatePrefix() + STATE_WIDTH, width);
    output.putInt(getStatePrefix() + STATE_ACCELERATION, acceleration);
    output.putFloat(getStatePrefix() + STATE_FRICTION, friction);
  }
  
  /**
   * The upper part's rotation is negated, and negated again when flipped. Example: rotation 20
   * gives -20 facing right and 20 facing left.
   */
  public int getArrowAngle()
  {
    return (flipped() ? -1 : 1) * (-avatarAbovePart.getRotationAngle());
  }
  
  public Power getPower()
  {
    return avatarAbovePart.power;
  }
  
  /**
   * Collision coordinates always come from the upper part, whereas collides checks both
   * initialized parts.
   */
  @Override
  public int getCollisionX()
  {
    return avatarAbovePart.getCollisionX();
  }
  
  @Override
  public int getCollisionY()
  {
    return avatarAbovePart.getCollisionY();
  }
  
  /**
   * The avatar collides if either initialized part collides.
   */
  @Override
  public boolean collides(GameEntity gameEntity)
  {
    return (avatarAbovePart.initialized && avatarAbovePart.collides(gameEntity)) || (avatarBelowPart.initialized && avatarBelowPart.collides(gameEntity));
  }
  
  /**
   * These position getters use the upper part if it is initialized, else the lower part, else the
   * avatar's own fields.
   */
  @Override
  public int getCenterX()
  {
    return avatarAbovePart.initialized ? avatarAbovePart.getCenterX() : (avatarBelowPart.initialized ? avatarBelowPart.getCenterX() : centerX);
  }
  
  @Override
  public int getX()
  {
    return avatarAbovePart.initialized ? avatarAbovePart.getX() : (avatarBelowPart.initialized ? avatarBelowPart.getX() : x);
  }
  
  @Override
  public int getCenterY()
  {
    return avatarAbovePart.initialized ? avatarAbovePart.getCenterY() : (avatarBelowPart.initialized ? avatarBelowPart.getCenterY() : centerY);
  }
  
  @Override
  public int getY()
  {
    return avatarAbovePart.initialized ? avatarAbovePart.getY() : (avatarBelowPart.initialized ? avatarBelowPart.getY() : y);
  }
  
  /**
   * Takes centerX + x of the first initialized part, or 0 if neither is initialized. The zoom
   * plays no part here.
   */
  public int getWeaponStartX(float gameZoom)
  {
     return avatarAbovePart.initialized ? avatarAbovePart.getCenterX() + avatarAbovePart.getX() : (avatarBelowPart.initialized ? avatarBelowPart.getCenterX() + avatarBelowPart.getX() : 0);
  }
  
  /**
   * These motion setters pass the value to each initialized part; the avatar's own fields stay as
   * they are.
   */
  @Override
  public void setDx(int dx)
  {
    if(avatarAbovePart.initialized)
    {
      avatarAbovePart.setDx(dx);
    }
    if(avatarBelowPart.initialized)
    {
      avatarBelowPart.setDx(dx);
    }
  }
  
  @Override
  public void setDy(int dy)
  {
    if(avatarAbovePart.initialized)
    {
      avatarAbovePart.setDy(dy);
    }
    if(avatarBelowPart.initialized)
    {
      avatarBelowPart.setDy(dy);
    }
  }
  
  @Override
  public void setDdx(int ddx)
  {
    if(avatarAbovePart.initialized)
    {
      avatarAbovePart.setDdx(ddx);
    }
    if(avatarBelowPart.initialized)
    {
      avatarBelowPart.setDdx(ddx);
    }
  }

  @Override
  public void setDdy(int ddy)
  {
    if(avatarAbovePart.initialized)
    {
      avatarAbovePart.setDdy(ddy);
    }
    if(avatarBelowPart.initialized)
    {
      avatarBelowPart.setDdy(ddy);
    }
  }
  
  /**
   * The avatar counts as dead as soon as either part reports dead.
   */
  public boolean isDead()
  {
    return avatarAbovePart.dead || avatarBelowPart.dead;
  }
  
  public int getEnemyShot()
  {
    return enemyShot;
  }
  
  public void setEnemyShot(int enemyShot)
  {
    this.enemyShot = enemyShot;
  }
  
  public int getAnimalMissed()
  {
    return animalMissed;
  }
  
  public void setAnimalMissed(int animalMissed)
  {
    this.animalMissed = animalMissed;
  }
  
  /**
   * The hit and missed arrow counts feed the percentage that Accuracy draws.
   */
  public int getHitArrow()
  {
    return hitArrow;
  }
    
  public void setHitArrow(int hitArrow)
  {
    this.hitArrow = hitArrow;
  }
  
  public int getMissedArrow()
  {
    return missedArrow;
  }
  
  public void setMissedArrow(int missedArrow)
  {
    this.missedArrow = missedArrow;
  }
  
  public boolean isReleaseArrow()
  {
    return releaseArrow;
  }
  
  /**
   * Also rewinds the avatar's own animation to frame 0 with no elapsed controlled frame time.
   */
  public void setReleaseArrow(boolean releaseArrow)
  {
    this.releaseArrow = releaseArrow;
    frame = 0;
    controlledFrameRateTime = 0;
  }

  /**
   * Takes effect on the next step. A friction of 0 stops horizontal motion at once, and 1 keeps dx
   * as it is.
   */
  public void setFriction(float friction)
  {
    this.friction = friction;
  }
  
}
