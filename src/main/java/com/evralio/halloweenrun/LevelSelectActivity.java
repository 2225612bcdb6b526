/*
 * Level-select screen that plugs in this game's adapter; the base class creates, shows and
 * refreshes it.
 */
package com.evralio.halloweenrun;

import com.evralio.tiltandrun.AbstractLevelArrayAdapter;
import com.evralio.tiltandrun.AbstractLevelSelectActivity;

public class LevelSelectActivity extends AbstractLevelSelectActivity {

    @Override
    protected AbstractLevelArrayAdapter createLevelArrayAdapter() {
        return new LevelArrayAdapter(this);
    }

}
