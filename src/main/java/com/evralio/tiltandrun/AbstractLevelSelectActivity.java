/*
 * Full-screen list activity showing the adapter's difficulty rows; it creates the adapter once and
 * refreshes it on every resume so records set during a game appear on return.
 */
package com.evralio.tiltandrun;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class AbstractLevelSelectActivity extends ListActivity {

    private AbstractLevelArrayAdapter levelArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // fullscreen
        setContentView(R.layout.level_select);
        levelArrayAdapter = createLevelArrayAdapter();
        setListAdapter(levelArrayAdapter);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (levelArrayAdapter != null) {
            // Rebuilds the rows so best scores changed while away are re-read.
            levelArrayAdapter.refresh();
        }
    }

    /** create the adapter that manages the level select screen */
    protected abstract AbstractLevelArrayAdapter createLevelArrayAdapter();

}
