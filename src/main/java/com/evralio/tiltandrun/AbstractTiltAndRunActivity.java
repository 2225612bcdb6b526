/*
 * Hosts one tilt-and-run level. onCreate loads level definitions from the subclass's XML resource,
 * picks the level from saved state or else from the intent action written by the level-select
 * adapter, builds the game through createNewGame and hands it and a handler to the game view.
 * Messages sent to that handler show the game-over dialog, which compares the score with the
 * record stored under a difficulty_level_level_score key and saves it when higher or when none
 * exists. Lifecycle callbacks pause and unpause the view, and level and game state go into and
 * come back from the instance bundle.
 */
package com.evralio.tiltandrun;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.avatar.AvatarGameLeveStorage;
import com.evralio.avatar.AvatarGameLevel;
import com.evralio.game.GameDatabase;

public abstract class AbstractTiltAndRunActivity extends Activity {
    /**
     * Suffixes appended to getStateId(), e.g. "halloweenRunState.level", for the saved level
     * coordinates.
     */
    private static final String GAME_STATE_LEVEL = ".level";
    private static final String GAME_STATE_DIFFICULTY = ".difficulty";
    private TiltAndRunGameView gameView;
    private AvatarGameLeveStorage storage;
    /**
     * Protected so createNewGame overrides can pass it on; onCreate sets it before calling
     * createNewGame.
     */
    protected AvatarGameLevel level;
    private TiltAndRunGame game;
    private GameDatabase gameDatabase;
    
    /**
     * The message's what value becomes the dialog id, 0 for a null message; onCreateDialog ignores
     * the id, so any message opens the game-over dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AbstractTiltAndRunActivity.this.showDialog(msg == null?0:msg.what);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // fullscreen
        setContentView(R.layout.game_layout);
        this.storage = new AvatarGameLeveStorage();
        this.storage.initialize(getXmlResource(), this);
        this.gameDatabase = new GameDatabase(this, getDbId());
        level = null;
        if (savedInstanceState != null) {
            //fetch last level data.
            int difficulty = savedInstanceState.getInt(getStateId() + GAME_STATE_DIFFICULTY);
            int levelNumber = savedInstanceState.getInt(getStateId() + GAME_STATE_LEVEL);
            // Bundle.getInt yields 0 for absent keys, so zero in either value means no level was
            // saved.
            if (difficulty != 0 && levelNumber != 0) {
                level = (AvatarGameLevel) storage.loadLevel(difficulty, levelNumber, this, new AvatarGameLevel(difficulty, levelNumber));
            }
        }
        // Falls back to the intent action, which must be two integers joined by a hyphen, e.g.
        // "2-1" gives difficulty 2, level 1; a non-numeric part makes parseInt throw.
        if (level == null && getIntent() != null && getIntent().getAction() != null) {
            String[] levelData = getIntent().getAction().split("\\-");
            int difficulty = Integer.parseInt(levelData[0]);
            int levelNumber = Integer.parseInt(levelData[1]);
            level = (AvatarGameLevel) storage.loadLevel(difficulty, levelNumber, this, new AvatarGameLevel(difficulty, levelNumber));
        }
        // If neither source gave a level, level is still null when the game is built.
        game = createNewGame();
        gameView = (TiltAndRunGameView) findViewById(R.id.game_view);
        gameView.setGame(game);
        gameView.setHandler(handler);
        // restore ONLY after the game was loaded
        if (savedInstanceState != null) {
            game.loadStateBundle(savedInstanceState.getBundle(getStateId()));
        } else {
            // A fresh start begins from the game's reset state instead of a restored bundle.
            game.reset();
        }
    }

    /**
     * Default factory; it reads the level field, so it must only run after onCreate has chosen the
     * level.
     */
    protected TiltAndRunGame createNewGame() {
        return new TiltAndRunGame(level, this);
    }

    /**
     * Android creates a managed dialog once per id and reuses it, so the score and record shown
     * are those from its first showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return createGameOverDialog();
    }

    /**
     * Three outcomes, beaten record, kept record, or first record for this level, each filling the
     * same dialog views with different titles and labels.
     */
    private Dialog createGameOverDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.game_over_score);
        int currentScore = game.getScore();
        // Key like "1_2_level_score" for difficulty 1, level 2, the same one the level-select rows
        // read.
        String rec = gameDatabase.selectValue((game.getLevel().difficulty) + "_"
                + (game.getLevel().level) + "_" + "level_score");
        if (rec != null) {
            Integer previousScore = 0;
            try {
                // A record that fails to parse counts as 0.
                previousScore = Integer.parseInt(rec);
            } catch (Exception e) {
                // error parsing. 0 will be the default
            }
            // Strictly greater: e.g. score 15 over stored "12" saves "15" and shows 15 against 12,
            // while a tie keeps the old record.
            if (currentScore > previousScore) {
                gameDatabase.updateValue((game.getLevel().difficulty) + "_"
                        + (game.getLevel().level) + "_" + "level_score", currentScore + "");
                dialog.setTitle(getResources().getString(R.string.new_record));
                ImageView image = (ImageView) dialog.findViewById(R.id.game_over_score_bird_icon);
                image.setImageResource(game.getLevel().levelEnemy.deadAnimalResource);
                image.setAdjustViewBounds(true);
                // Caps the enemy image at 110 pixels per side while keeping its aspect ratio.
                image.setMaxHeight(110);
                image.setMaxWidth(110);
                TextView imageAmount = (TextView) dialog
                        .findViewById(R.id.game_over_score_bird_amount);
                imageAmount.setText(" " + currentScore);
                imageAmount.setTextSize(22);
                TextView previousRecordTitle = (TextView) dialog
                        .findViewById(R.id.game_over_record_score_title);
                previousRecordTitle.setText(getResources().getString(R.string.previous_record));
                TextView previousRecordScore = (TextView) dialog
                        .findViewById(R.id.game_over_record_score);
                previousRecordScore.setText(" " + previousScore + " ");
                previousRecordScore.setTextSize(22);
            } else {
                // Unbeaten record: nothing is written and the stored value is shown under the
                // plain record label.
                dialog.setTitle(getResources().getString(R.string.no_new_record));
                ImageView image = (ImageView) dialog.findViewById(R.id.game_over_score_bird_icon);
                image.setImageResource(game.getLevel().levelEnemy.deadAnimalResource);
                image.setAdjustViewBounds(true);
                image.setMaxHeight(110);
                image.setMaxWidth(110);
                TextView imageAmount = (TextView) dialog
                        .findViewById(R.id.game_over_score_bird_amount);
                imageAmount.setText(" " + currentScore);
                imageAmount.setTextSize(22);
                TextView previousRecordTitle = (TextView) dialog
                        .findViewById(R.id.game_over_record_score_title);
                previousRecordTitle.setText(getResources().getString(R.string.record));
                TextView previousRecordScore = (TextView) dialog
                        .findViewById(R.id.game_over_record_score);
                previousRecordScore.setText(" " + previousScore + " ");
                previousRecordScore.setTextSize(22);
            }
        } else {
            // First play of this level: the current score, even 0, becomes the record and the
            // previous one is shown as 0.
            gameDatabase.updateValue((game.getLevel().difficulty) + "_" + (game.getLevel().level)
                    + "_" + "level_score", currentScore + "");
            dialog.setTitle(getResources().getString(R.string.new_record));
            ImageView image = (ImageView) dialog.findViewById(R.id.game_over_score_bird_icon);
            image.setImageResource(game.getLevel().levelEnemy.deadAnimalResource);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(110);
            image.setMaxWidth(110);

            TextView imageAmount = (TextView) dialog
                    .findViewById(R.id.game_over_score_bird_amount);
            imageAmount.setText(" " + currentScore);
            imageAmount.setTextSize(22);
            TextView previousRecordTitle = (TextView) dialog
                    .findViewById(R.id.game_over_record_score_title);
            previousRecordTitle.setText(getResources().getString(R.string.previous_record));
            TextView previousRecordScore = (TextView) dialog
                    .findViewById(R.id.game_over_record_score);
            previousRecordScore.setText(" 0 ");
            previousRecordScore.setTextSize(22);
        }
        Button finishButton = (Button) dialog.findViewById(R.id.finish_game_button);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole game activity, not only the dialog.
                AbstractTiltAndRunActivity.this.finish();
            }
        });
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = null;
        // Item ids 1 to 3 match cases in onMenuItemSelected.
        item = menu.add(0, 1, 0, getResources().getString(R.string.pause));
        item.setIcon(R.drawable.pause);
        item = menu.add(0, 2, 0, getResources().getString(R.string.play));
        item.setIcon(R.drawable.play);
        // The new-game item uses the stop icon and, when selected, closes this activity.
        item = menu.add(0, 3, 0, getResources().getString(R.string.new_game));
        item.setIcon(R.drawable.stop);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int feature_id, MenuItem item) {
        // Stays true for handled ids; the default case reports the item as not handled.
        boolean result = true;
        switch (item.getItemId()) {
            case 1: {// pause
                if (gameView != null) {
                    gameView.pause(true);
                }
                break;
            }
            case 3: {// finish game
                if (gameView != null) {
                    gameView.pause(false);
                }
                AbstractTiltAndRunActivity.this.finish();
                break;
            }
            case 2: {// resume game
                if (gameView != null) {
                    gameView.pause(false);
                }
                break;
            }
            case 4: {// toggle sound
                if (game != null) {
                    game.pauseSound(!game.isSoundPaused());
                }
                break;
            }
            case 5: {// ask the handler to show dialog 2
                if (handler != null) {
                    // Message 2 reaches showDialog(2), and since onCreateDialog ignores the id
                    // this also builds a game-over dialog.
                    handler.sendEmptyMessage(2);
                }
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The view is paused before the superclass call in onPause and onStop, and unpaused after
        // it in onStart, onRestart and onResume.
        if (gameView != null) {
            gameView.pause(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameView != null) {
            gameView.pause(false);
        }
    }

    /**
     * onRestart, onStart and onResume run in that order, so a return from the background unpauses
     * the view up to three times.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (gameView != null) {
            gameView.pause(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (gameView != null) {
            gameView.pause(false);
        }
    }

    @Override
    protected void onStop() {
        if (gameView != null) {
            gameView.pause(true);
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (game != null) {
            // The game's own state goes under the bare state id; the level coordinates go under
            // the suffixed keys, which onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBundle(getStateId(), game.saveStateBundle());
        }
        if (level != null) {
            savedInstanceState.putInt(getStateId() + GAME_STATE_DIFFICULTY, level.difficulty);
            savedInstanceState.putInt(getStateId() + GAME_STATE_LEVEL, level.level);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // restore the level data
        int difficulty = savedInstanceState.getInt(getStateId() + GAME_STATE_DIFFICULTY);
        int levelNumber = savedInstanceState.getInt(getStateId() + GAME_STATE_LEVEL);
        // Android calls this after onStart, so onCreate has already applied the same bundle; here
        // the level is rebuilt and pushed into the existing game before its state is reloaded.
        if (difficulty != 0 && levelNumber != 0 && storage != null) {
            level = (AvatarGameLevel) storage.loadLevel(difficulty, levelNumber, this, new AvatarGameLevel(difficulty, levelNumber));
        }
        if (game != null) {
            if (level != null) {
                game.setLevel(level);
            }
            game.loadStateBundle(savedInstanceState.getBundle(getStateId()));
        }
    }

    /**
     * Database name; it must match the level-select adapter's so records appear on both screens.
     */
    protected abstract String getDbId();

    /**
     * XML resource listing the levels, passed to the level storage in onCreate.
     */
    protected abstract int getXmlResource();

    /**
     * Prefix for every instance-state key this activity writes.
     */
    protected abstract String getStateId();

}
