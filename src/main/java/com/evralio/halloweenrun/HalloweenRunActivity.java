/*
 * Configures the shared tilt-and-run game screen for this game: its record database name, level
 * list XML, game class and prefix for saved-state keys.
 */
package com.evralio.halloweenrun;

import com.evralio.tiltandrun.AbstractTiltAndRunActivity;
import com.evralio.tiltandrun.TiltAndRunGame;

public class HalloweenRunActivity extends AbstractTiltAndRunActivity {

    private static final String GAME_STATE_ID = "halloweenRunState";
    /**
     * Must equal the level-select adapter's database name so records saved at game over show on
     * level select.
     */
    private static final String GAME_DB_ID = "halloweenrun.db";
    
    @Override
    protected String getDbId() {
        return GAME_DB_ID;
    }

    @Override
    protected int getXmlResource() {
        return R.xml.levels;
    }

    @Override
    protected TiltAndRunGame createNewGame() {
        return new HalloweenRunGame(level, this);
    }

    @Override
    protected String getStateId() {
        return GAME_STATE_ID;
    }

}
