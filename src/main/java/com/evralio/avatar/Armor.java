/*
 * A Stuff entity configured from the level's levelArmor data, whose saved state uses the "armor."
 * prefix; the level must be an AvatarGameLevel.
 */
package com.evralio.avatar;

import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class Armor extends Stuff
{
  
  private static final String STATE_PREFIX = "armor.";

  @Override
  protected String getStatePrefix()
  {
    return STATE_PREFIX;
  }

  public Armor(GameGraphics gameGraphics, float gameZoom, GameLevel level)
  {
    super(gameGraphics, gameZoom, level, ((AvatarGameLevel)level).levelArmor);
  }
    
}
