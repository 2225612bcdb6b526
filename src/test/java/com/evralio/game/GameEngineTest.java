/*
 * Tests the engine's sprite motion, collision checks, cloning, state bundles, frame drawing, score
 * database and resource ids under Robolectric. The motion, circle-collision and bundle tests build
 * GameBackground sprites with no graphics object. The region-collision and drawing tests first
 * initialize GameAssets and a Game2D on a CanvasSurfaceHolder, so they can load real frames from
 * the app's assets.
 */
package com.evralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.evralio.avatar.AvatarGameLeveStorage;
import com.evralio.avatar.AvatarGameLevel;
import com.evralio.avatar.Stuff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Rules of the engine that the game rests on: motion, collisions, pooled clones, the score
 * database and the resource numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads level 1 of difficulty 1 from the Halloween Run levels XML into a fresh
     * AvatarGameLevel.
     */
    private AvatarGameLevel level() {
        AvatarGameLeveStorage storage = new AvatarGameLeveStorage();
        storage.initialize(com.evralio.halloweenrun.R.xml.levels, context);
        return (AvatarGameLevel) storage.loadLevel(1, 1, context, new AvatarGameLevel(1, 1));
    }

    /**
     * Makes a bare sprite with no graphics, so only position, radius and motion are used.
     */
    private static GameBackground sprite(int screenX, int screenY, float radius) {
        GameBackground sprite = new GameBackground(null, 1f, new GameLevel(1, 1));
        sprite.setCenterX(screenX);
        sprite.setCenterY(screenY);
        sprite.setRadius(radius);
        return sprite;
    }

    /**
     * The zero-length step leaves the position as set but runs the per-step update at the new
     * centre.
     */
    private static Stuff candyAt(Stuff candy, int screenX, int screenY) {
        candy.setCenterX(screenX);
        candy.setCenterY(screenY);
        candy.setDoAngleCalculation(false);
        candy.step(0f);
        return candy;
    }

    /**
     * Trace of the first step: x = 100 * 0.5 = 50; y = 0.5 * -400 * 0.5² = -50; dy = -400 * 0.5 =
     * -200.
     */
    @Test
    public void stepMovesAccelerationAndSpeedCapsAndKeepsThePreviousPlace() {
        GameBackground sprite = sprite(0, 0, 0);
        sprite.dx = 100;
        sprite.ddy = -400;
        sprite.step(0.5f);
        assertEquals(50, sprite.getX());
        assertEquals(-50, sprite.getY());
        assertEquals(-200, sprite.getDy());
        assertEquals(0, sprite.previousX);
        assertEquals(0.5f, sprite.time, 0f);

        // Unclamped, the second step would take dy to -400; the cap clamps it to -250, and
        // previousX holds the x from before the step (50).
        sprite.maxVerticalVelocity = 250;
        sprite.step(0.5f);
        assertEquals(-250, sprite.getDy());
        assertEquals(50, sprite.previousX);

        // At 30 px/s over 0.01 s frames the sprite moves 0.3 px a frame, so dropping the fraction
        // on each step would leave it at 0 after 100 frames.
        GameBackground slow = sprite(0, 0, 0);
        slow.dx = 30;
        for (int frame = 0; frame < 100; frame++) {
            slow.step(0.01f);
        }
        assertEquals("a slow sprite still moves at 100 frames a second", 30, slow.getX(), 1);
    }

    /**
     * Two radius-10 circles 20 apart just touch, and touching counts as a hit; at 21 apart they
     * miss.
     */
    @Test
    public void spritesWithoutCollisionDataCollideWhenTheirCirclesTouch() {
        assertTrue(sprite(100, 100, 10).collides(sprite(120, 100, 10)));
        assertFalse(sprite(100, 100, 10).collides(sprite(121, 100, 10)));
    }

    /**
     * Both clones are taken before the prototype is placed, so each one starts from the
     * prototype's unplaced state.
     */
    @Test
    public void levelSpritesCollideByTheirFrameRegionsAndClonesKeepTheirOwn() throws Exception {
        GameAssets.get().initialize(context);
        Game2D graphics = new Game2D();
        graphics.initialize(new CanvasSurfaceHolder());
        AvatarGameLevel level = level();
        Stuff candy = new Stuff(graphics, 1f, level);
        Stuff near = candyAt(candy.clone(), 115, 100);
        Stuff far = candyAt(candy.clone(), 125, 100);
        candyAt(candy, 100, 100);

        assertTrue("20 pixel frames 15 apart overlap", candy.collides(near));
        assertFalse("25 apart they do not", candy.collides(far));

        // Moving the clone far away must not move the prototype's region, so regions are not
        // shared between clones.
        candyAt(near, 600, 300);
        assertTrue("the prototype's region stays where it was", candy.collides(candyAt(candy.clone(), 110, 100)));
        // Resetting a used clone puts it back at x 0 with full life of 100.
        near.reset();
        assertEquals(0, near.getX());
        assertEquals(100f, near.getLife(), 0f);
    }

    /**
     * The second frame slot is null, so saving and restoring must allow empty frames. The Action
     * named "day" has no frames at all.
     */
    @Test
    public void savedStateRestoresEveryActionAndFrameInItsPlace() {
        Frame offset = new Frame();
        offset.rect = new Rect(0, 0, 20, 10);
        offset.frameCenterDeviationX = 5;
        offset.pivotCenterDeviationY = -3;
        Action night = new Action();
        night.actionName = "night";
        night.framesCount = 2;
        night.frames = new Frame[] {offset, null};
        Action day = new Action();
        day.actionName = "day";
        GameBackground saved = sprite(0, 0, 0);
        saved.setActions(new Action[] {night, day});
        Bundle bundle = new Bundle();
        saved.saveStateBundle(bundle);

        GameBackground restored = sprite(0, 0, 0);
        restored.loadStateBundle(bundle);
        assertEquals("night", restored.getActions()[0].actionName);
        assertEquals("day", restored.getActions()[1].actionName);
        Frame frame = restored.getActions()[0].frames[0];
        assertEquals(5, frame.frameCenterDeviationX);
        assertEquals(-3, frame.pivotCenterDeviationY);
        // The frame was built without a uri, and the restore must not invent one.
        assertNull(frame.uri);
    }

    /**
     * Expects the candy colour at the middle of the 20×20 target rectangle once the frame has been
     * drawn.
     */
    @Test
    public void aPreScaledFrameIsDrawnWholeWhereItIsPlaced() throws Exception {
        GameAssets.get().initialize(context);
        CanvasSurfaceHolder holder = new CanvasSurfaceHolder();
        Game2D graphics = new Game2D();
        graphics.initialize(holder);
        Frame candy = new Frame();
        candy.assetsPath = "halloween/candy.png";
        candy.width = candy.height = 20;
        candy.preScale = true;
        candy.initialize(graphics);
        // Drawing happens between beginFrame and endFrame; the holder's bitmap is read only after
        // endFrame.
        graphics.beginFrame();
        graphics.fastDrawImage(candy, new RectF(100, 100, 120, 120), new Paint());
        graphics.endFrame();
        assertEquals(0xffe040e0, holder.bitmap.getPixel(110, 110));
    }

    /**
     * The apostrophe in "it's" checks that keys with quotes are stored and read back as written.
     */
    @Test
    public void databaseStoresAndReplacesValuesByKey() {
        GameDatabase database = new GameDatabase(context, "engine-test.db");
        assertNull(database.selectValue("1_1_level_score"));
        database.updateValue("1_1_level_score", "5");
        database.updateValue("it's", "quoted");
        database.updateValue("1_1_level_score", "9");
        // A second instance on the same file name sees the replaced value 9, so updates persist
        // and replace rather than add.
        assertEquals("9", new GameDatabase(context, "engine-test.db").selectValue("1_1_level_score"));
        assertEquals("quoted", database.selectValue("it's"));
    }

    /**
     * Every field of each of the four R classes that resolves to a packaged resource must resolve
     * to the Halloween Run package name with the same type and field name.
     */
    @Test
    public void packagedResourcesHaveTheNumbersOfTheRFiles() throws Exception {
        Resources resources = context.getResources();
        int packaged = 0;
        for (Class<?> r : new Class<?>[] {R.class, com.evralio.avatar.R.class, com.evralio.tiltandrun.R.class, com.evralio.halloweenrun.R.class}) {
            for (Class<?> type : r.getClasses()) {
                for (Field field : type.getFields()) {
                    int id = field.getInt(null);
                    String name;
                    try {
                        name = resources.getResourceName(id);
                    } catch (Resources.NotFoundException e) {
                        continue;
                    }
                    assertEquals("com.evralio.halloweenrun:" + type.getSimpleName() + "/" + field.getName(), name);
                    packaged++;
                }
            }
        }
        // Fields are counted once per R class, so an id shared by all four classes adds four to
        // the count.
        assertEquals(4 * 34, packaged);
        assertTrue(context.getAssets().list("halloween").length > 0);
    }
}
