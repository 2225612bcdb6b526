/*
 * Shows the avatar's arrow accuracy as a whole-number percentage beside an animated icon. The icon
 * is placed at the level's accuracy group centre, scaled by the zoom. The level passed in must be
 * an AvatarGameLevel, because the constructor and the graphics setup both cast it.
 */
package com.evralio.avatar;

import android.graphics.Color;
import android.graphics.Typeface;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class Accuracy extends GameAnimatedEntity
{
  
  private static final String STATE_PREFIX = "accuracy";

  @Override
  protected String getStatePrefix()
  {
    return STATE_PREFIX;
  }
  
  public Accuracy(GameGraphics gameGraphics, float gameZoom, GameLevel level)
  {
    super(gameGraphics, gameZoom, level, ((AvatarGameLevel)level).levelAccuracyGroup.id);
  }
  
  @Override
  public void initializeGraphics(GameGraphics gameGraphics, float gameZoom)
  {
    super.initializeGraphics(gameGraphics, gameZoom);
    centerX = (int)(((AvatarGameLevel)level).levelAccuracyGroup.centerX * gameZoom); 
    centerY = (int)(((AvatarGameLevel)level).levelAccuracyGroup.centerY * gameZoom);
  }
  
  @Override
  public void step(float seconds)
  {
    super.step(seconds);
    changeFrame();          
  }
  
  public void draw(GameGraphics gameGraphics, float gameZoom, Avatar avatar)
  {
    super.draw(gameGraphics, gameZoom);
    float allArrows = (float)(avatar.getHitArrow()) + (float)(avatar.getMissedArrow());
    // This is the share of hit arrows among all arrows, multiplied by 100 and cut toward zero. For
    // example, 3 hits and 1 miss give 75%, and 2 hits and 1 miss give 66%. With no arrows it shows
    // 0% rather than dividing by zero.
    String accuracyText = "" + (int)(allArrows == 0 ? 0 : ((float)(avatar.getHitArrow()) / allArrows) * 100) + "%";
    paint.setColor(Color.LTGRAY);
    paint.setShadowLayer(3.0f, 2.0f, 2.0f, Color.BLACK);
    paint.setTextSize(30 * gameZoom);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    // The text starts 35 zoomed units to the right of the icon centre, at the same height.
    gameGraphics.drawText(accuracyText, centerX + (35 * gameZoom), centerY, paint);
  } 
 
}
