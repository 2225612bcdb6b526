/*
 * Drives the Halloween Run activities the way a user would, through Robolectric controllers, the
 * main looper and shadows. Level tests start HalloweenRunActivity with an action such as "1-1" and
 * hand its GameView the shared CanvasSurfaceHolder. The frame loop then draws into the holder's
 * 800×480 bitmap and counts each post. Tests check expected ARGB colours at chosen pixels, read
 * game state through saved-instance bundles or reflection, and seed or read best scores in the
 * "halloweenrun.db" database. Each started view is recorded so that its frame loop can be paused
 * after the test.
 */
package com.evralio.halloweenrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.avatar.AvatarAbstractGame;
import com.evralio.game.CanvasSurfaceHolder;
import com.evralio.game.GameDatabase;
import com.evralio.game.GameView;
import com.evralio.tiltandrun.AbstractTiltAndRunActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as a user meets it: splash, level list, a level played on the real view and its
 * game-over dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HalloweenRunTest {
    /**
     * Expected ARGB colours of the night sky, the avatar, a ghost and a candy as drawn on the
     * bitmap.
     */
    private static final int NIGHT = 0xff2b1b3f;
    private static final int AVATAR = 0xffff8c1a;
    private static final int GHOST = 0xfff0f0f0;
    private static final int CANDY = 0xffe040e0;

    /**
     * One holder is shared by every level started with startLevel, so pixel checks and post counts
     * see the latest frames from any of them.
     */
    private final CanvasSurfaceHolder holder = new CanvasSurfaceHolder();
    private final List<GameView> views = new ArrayList<>();

    /**
     * The view is registered before surfaceCreated starts drawing, so stopFrameLoops can still
     * reach it if the test fails later.
     */
    private ActivityController<HalloweenRunActivity> startLevel(String action) {
        ActivityController<HalloweenRunActivity> controller = Robolectric
                .buildActivity(HalloweenRunActivity.class, new Intent(action)).setup();
        views.add(view(controller));
        view(controller).surfaceCreated(holder);
        return controller;
    }

    @After
    public void stopFrameLoops() {
        for (GameView view : views) {
            view.pause(true);
        }
    }

    private static GameView view(ActivityController<HalloweenRunActivity> controller) {
        return controller.get().findViewById(R.id.game_view);
    }

    /** Lets the frame loop run for the given game time, handling the messages it posts. */
    private static void play(long millis) throws InterruptedException {
        // Play stops as soon as a different dialog becomes the latest one. Game over therefore
        // ends the wait early instead of running out the whole time.
        Dialog shown = ShadowDialog.getLatestDialog();
        for (long played = 0; played < millis && ShadowDialog.getLatestDialog() == shown; played += 20) {
            // Each pass advances the main looper by 20 ms of game time. The 1 ms real sleep gives
            // the frame loop thread time to post its next messages.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle gameState(AbstractTiltAndRunActivity activity) {
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        return state;
    }

    /**
     * Reads the activity's private game field by reflection, since the test needs the avatar and
     * level behind it.
     */
    private static AvatarAbstractGame game(AbstractTiltAndRunActivity activity) throws Exception {
        Field field = AbstractTiltAndRunActivity.class.getDeclaredField("game");
        field.setAccessible(true);
        return (AvatarAbstractGame) field.get(activity);
    }

    /**
     * Returns the leftmost x in row y with exactly the given colour, or -1 if that row has none.
     */
    private static int firstColumn(Bitmap bitmap, int y, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == color) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Checks every second row, which is enough to find a sprite more than one pixel tall.
     */
    private static boolean shows(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            if (firstColumn(bitmap, y, color) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The score text is taken from the row's second child group and that group's first text view.
     */
    private static String bestScoreText(ListView list, int row) {
        ViewGroup levels = (ViewGroup) list.getChildAt(row);
        ViewGroup score = (ViewGroup) levels.getChildAt(1);
        return ((TextView) score.getChildAt(0)).getText().toString();
    }

    @Test
    public void splashShowsThenOpensTheLevelList() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.splash_screen_layout));

        // Three seconds of looper time are enough for the splash to start the level list and
        // finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LevelSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void levelListShowsBestScoresAndStartsTheTappedLevel() {
        // Only difficulty 2 has a stored score, so the first row shows the default 0 and the
        // second shows 7; each text keeps a trailing space.
        new GameDatabase(RuntimeEnvironment.getApplication(), "halloweenrun.db").updateValue("2_1_level_score", "7");
        LevelSelectActivity activity = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
        ListView list = activity.getListView();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        assertEquals("Best score: 0 ", bestScoreText(list, 0));
        assertEquals("Best score: 7 ", bestScoreText(list, 1));

        // The image of the third row; tapping it animates the image and starts the game with
        // action "3-1".
        ImageView hard = (ImageView) ((ViewGroup) ((ViewGroup) list.getChildAt(2)).getChildAt(0)).getChildAt(0);
        hard.performClick();
        assertNotNull(hard.getAnimation());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("3-1", started.getAction());
        assertEquals(HalloweenRunActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void playingDrawsTheLevelOnTheSurface() throws Exception {
        ActivityController<HalloweenRunActivity> controller = startLevel("1-1");
        // After 4 seconds of play the pixels show the night background, the avatar near the bottom
        // centre, a candy near the bottom left and a ghost somewhere. The avatar is still alive.
        play(4000);
        view(controller).pause(true);

        assertEquals(NIGHT, holder.bitmap.getPixel(10, 10));
        assertEquals(AVATAR, holder.bitmap.getPixel(400, 380));
        assertEquals(CANDY, holder.bitmap.getPixel(25, 460));
        assertTrue("a ghost flies in", shows(holder.bitmap, GHOST));
        assertTrue(game(controller.get()).getAvatar().getLife() > 0);
    }

    @Test
    public void tiltRunsTheAvatar() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The orientation sensor must be added before the level starts, so the activity can find
        // it when it registers its listener.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowSensors.addSensor(orientation);
        ActivityController<HalloweenRunActivity> controller = startLevel("1-1");

        // One orientation reading whose third value is 30; a second of play must carry the
        // avatar's row-380 pixels left of x 300.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {0, 0, 30}).build());
        play(1000);
        view(controller).pause(true);

        int left = firstColumn(holder.bitmap, 380, AVATAR);
        assertTrue("avatar ran left, now at " + left, left >= 0 && left < 300);
    }

    @Test
    public void anArrowEndsTheGameAndTheDialogStoresTheFirstRecord() throws Exception {
        // The level list is paused and stopped now, so that restarting it at the end rebuilds its
        // rows from the database.
        ActivityController<LevelSelectActivity> levelList = Robolectric.buildActivity(LevelSelectActivity.class).setup();
        levelList.pause().stop();
        ActivityController<HalloweenRunActivity> controller = startLevel("1-1");
        Field picked = AvatarAbstractGame.class.getDeclaredField("pickedStuffCount");
        picked.setAccessible(true);
        // Presets the picked-candy count to 4 so the game-over score is known without playing for
        // it.
        picked.setInt(game(controller.get()), 4);

        // Up to 30 s of game time; play returns early once the game-over dialog appears.
        play(30000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("game over", dialog);
        assertTrue(game(controller.get()).getAvatar().isDead());
        // No frame may be posted during a further 500 ms, which shows the loop has stopped after
        // game over.
        int posted = holder.posted;
        play(500);
        assertEquals("the frame loop has stopped", posted, holder.posted);
        assertEquals("New record!", shadowOf(dialog).getTitle().toString());
        assertEquals(" 4", ((TextView) dialog.findViewById(R.id.game_over_score_bird_amount)).getText().toString());
        // With no earlier score stored, the 4 counts as a new record and is written under key
        // "1_1_level_score".
        assertEquals("4", new GameDatabase(controller.get(), "halloweenrun.db").selectValue("1_1_level_score"));

        dialog.findViewById(R.id.finish_game_button).performClick();
        assertTrue(controller.get().isFinishing());

        levelList.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Best score: 4 ", bestScoreText(levelList.get().getListView(), 0));
    }

    @Test
    public void gameOverDialogComparesWithTheStoredRecord() {
        GameDatabase database = new GameDatabase(RuntimeEnvironment.getApplication(), "halloweenrun.db");
        database.updateValue("1_1_level_score", "3");
        HalloweenRunActivity activity = Robolectric.buildActivity(HalloweenRunActivity.class, new Intent("1-1")).setup().get();
        activity.showDialog(0);
        Dialog noRecord = ShadowDialog.getLatestDialog();
        assertEquals("No new record", shadowOf(noRecord).getTitle().toString());
        assertEquals("Record", ((TextView) noRecord.findViewById(R.id.game_over_record_score_title)).getText().toString());
        assertEquals(" 3 ", ((TextView) noRecord.findViewById(R.id.game_over_record_score)).getText().toString());
        assertEquals("3", database.selectValue("1_1_level_score"));

        // Against a stored -2, the score of 0 is a new record. The dialog shows -2 as the previous
        // record and stores "0".
        database.updateValue("1_1_level_score", "-2");
        activity = Robolectric.buildActivity(HalloweenRunActivity.class, new Intent("1-1")).setup().get();
        activity.showDialog(0);
        Dialog newRecord = ShadowDialog.getLatestDialog();
        assertEquals("New record!", shadowOf(newRecord).getTitle().toString());
        assertEquals("Previous record", ((TextView) newRecord.findViewById(R.id.game_over_record_score_title)).getText().toString());
        assertEquals(" -2 ", ((TextView) newRecord.findViewById(R.id.game_over_record_score)).getText().toString());
        assertEquals("0", database.selectValue("1_1_level_score"));
    }

    @Test
    public void optionsMenuPausesPlaysAndEndsTheGame() throws Exception {
        ActivityController<HalloweenRunActivity> controller = startLevel("1-1");
        HalloweenRunActivity activity = controller.get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu items have ids 1 to 3: pause, play and new game.
        assertEquals("Pause", menu.findItem(1).getTitle().toString());
        assertEquals("Play", menu.findItem(2).getTitle().toString());
        assertEquals("New game", menu.findItem(3).getTitle().toString());
        play(200);

        // After a pause, no frame is posted and the saved timer stays the same through 500 ms of
        // play.
        shadowOf(activity).clickMenuItem(1);
        int posted = holder.posted;
        float timer = gameState(activity).getBundle("halloweenRunState").getFloat("TiltAndRunGametimer");
        play(500);
        assertEquals(posted, holder.posted);
        assertEquals(timer, gameState(activity).getBundle("halloweenRunState").getFloat("TiltAndRunGametimer"), 0f);

        // Play resumes the loop, so posts rise above the count taken at the pause.
        shadowOf(activity).clickMenuItem(2);
        play(500);
        assertTrue(holder.posted > posted);

        // New game finishes this activity rather than resetting the game in place.
        shadowOf(activity).clickMenuItem(3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationRestoresLevelAndGameState() throws Exception {
        ActivityController<HalloweenRunActivity> controller = startLevel("2-1");
        play(3000);
        view(controller).pause(true);
        Bundle before = gameState(controller.get()).getBundle("halloweenRunState");

        // Recreation must keep difficulty 2 from action "2-1" and bring back the timer and speed
        // saved before it.
        controller.recreate();
        Bundle after = gameState(controller.get());
        assertEquals(2, after.getInt("halloweenRunState.difficulty"));
        assertEquals(2, game(controller.get()).getLevel().difficulty);
        assertEquals(before.getFloat("TiltAndRunGametimer"), after.getBundle("halloweenRunState").getFloat("TiltAndRunGametimer"), 0f);
        assertEquals(before.getFloat("TiltAndRunGamegame.speed"), after.getBundle("halloweenRunState").getFloat("TiltAndRunGamegame.speed"), 0f);

        // The recreated activity has a new GameView, so it gets its own holder and is recorded for
        // the @After pause. Drawing the night colour shows that the restored game renders.
        CanvasSurfaceHolder restored = new CanvasSurfaceHolder();
        views.add(view(controller));
        view(controller).surfaceCreated(restored);
        play(200);
        view(controller).pause(true);
        assertEquals(NIGHT, restored.bitmap.getPixel(10, 10));
    }
}
