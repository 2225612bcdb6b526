/*
 * Builds the level-select list: one row per difficulty, each row showing that difficulty's level
 * images with the stored best score beside each. The row position doubles as the difficulty index,
 * so position 0 is difficulty 1, and an image's 1-based order in its row is the level number.
 * Tapping an image starts the subclass's game activity with an action such as "1-1". The score
 * shown is read with the same key pattern the game activity writes at game over.
 */
package com.evralio.tiltandrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.game.GameAssets;
import com.evralio.game.GameDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractLevelArrayAdapter extends ArrayAdapter<Integer> {
    /**
     * Keyed by difficulty index 0 to 2; each list holds one drawable per level, so every
     * difficulty has a single level here.
     */
    private Map<Integer, List<Integer>> levels = new HashMap<Integer, List<Integer>>();
    private Context context;
    private GameDatabase gameDatabase;

    public AbstractLevelArrayAdapter(Context context) {
        super(context, R.layout.level_select_row);
        this.context = context;
        // getGameDBId runs during construction, before subclass instance fields are set, so
        // overrides must return constants.
        this.gameDatabase = new GameDatabase(context, getGameDBId());
        List<Integer> easyLevels = new ArrayList<Integer>();
        easyLevels.add(R.drawable.level_easy);
        List<Integer> mediumLevels = new ArrayList<Integer>();
        mediumLevels.add(R.drawable.level_medium);
        List<Integer> hardLevels = new ArrayList<Integer>();
        hardLevels.add(R.drawable.level_hard);
        levels.put(0, easyLevels);
        levels.put(1, mediumLevels);
        levels.put(2, hardLevels);
        // Fills the adapter so the list has one row per difficulty key.
        refresh();
    }

    protected abstract String getGameDBId();

    /**
     * Clears and re-adds every difficulty key, then notifies the list so each row is rebuilt and
     * re-reads its best scores from the database.
     */
    public void refresh() {
        clear();
        if (levels != null) {
            for (Integer level : levels.keySet()) {
                add(level);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.level_select_row, null);
        // Looks up levels by row position rather than getItem, so it depends on the keys being
        // exactly 0, 1 and 2.
        final List<Integer> levels = this.levels.get(position);
        LinearLayout selectLevelLayout = (LinearLayout) view.findViewById(R.id.select_level_layout);
        int id = 0;
        for (Integer level : levels) {
            id++;
            LinearLayout levelLayout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            levelLayout.setLayoutParams(params);
            levelLayout.setOrientation(LinearLayout.VERTICAL);
            // Each level adds two siblings to the row: this image column, then a score column.
            selectLevelLayout.addView(levelLayout);
            ImageView levelDifficultyImage = new ImageView(context);
            levelDifficultyImage.setBackgroundResource(level);
            levelDifficultyImage.setClickable(true);
            // 1-based level number captured for the click handler and the score key.
            final int finalId = id;
            levelDifficultyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(
                            context, R.anim.fade);
                    iv.startAnimation(myFadeInAnimation);
                    // Action is difficulty-level, e.g. row 0, first image gives "1-1", which the
                    // game activity splits on the hyphen.
                    context.startActivity(
                            new Intent(position + 1 + "-" + finalId,
                            Uri.parse(GameAssets.FILE_ASSETS_PATH),
                            context, 
                            getActivityClass()));
                }
            });
            levelLayout.addView(levelDifficultyImage);
            LinearLayout scoreLayout = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scoreLayout.setLayoutParams(params);
            scoreLayout.setOrientation(LinearLayout.VERTICAL);
            scoreLayout.setPadding(4, 4, 4, 4);
            scoreLayout.setGravity(Gravity.CENTER);
            selectLevelLayout.addView(scoreLayout);
            // Key matches the game-over dialog's, e.g. row 1, level 1 reads "2_1_level_score".
            String rec = gameDatabase.selectValue((position +1) + "_" + finalId + "_level_score");
            Integer record = 0;
            TextView tv = new TextView(context);
            if (rec != null) {
                try {
                    record = Integer.parseInt(rec);
                } catch (Exception e) {
                    // error parsing. 0 will be the default
                }
            }
            tv.setGravity(Gravity.CENTER);
            // Missing and unparsable records both show 0, e.g. a stored "42" shows "Best score: 42
            // ".
            tv.setText(getScoreMessage(position + 1) + ((rec == null)?0:record) + " ");
            tv.setShadowLayer(3, 2, 2, Color.BLACK);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(Color.WHITE);
            scoreLayout.addView(tv);
        }
        return view;
    }

    /**
     * Receives the 1-based difficulty; the default text ignores it, and subclasses may override it
     * per difficulty.
     */
    protected String getScoreMessage(int level) {
        return "Best score: ";
    }

    /**
     * Activity started by level taps; it receives the difficulty-level action.
     */
    protected abstract Class<? extends Activity> getActivityClass();
}
