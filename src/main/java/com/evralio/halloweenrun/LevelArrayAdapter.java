/*
 * Level-select adapter that reads best scores from this game's database and launches its game
 * activity when a level image is tapped.
 */
package com.evralio.halloweenrun;

import android.app.Activity;
import android.content.Context;

import com.evralio.tiltandrun.AbstractLevelArrayAdapter;

public class LevelArrayAdapter extends AbstractLevelArrayAdapter {
    /**
     * Same name as the game activity's database, so both screens share the stored records.
     */
    private static final String GAME_DB_ID = "halloweenrun.db";

    public LevelArrayAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getGameDBId() {
        return GAME_DB_ID;
    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return HalloweenRunActivity.class;
    }

}
