/*
 * Loads real levels through Robolectric and drives HalloweenRunGame either in whole frames, with
 * the same beginFrame, onFrame and endFrame order as the view's loop, or through single game
 * steps. The tests reach into the game's lists, timers and level fields to place enemies, arrows,
 * armor and stuff where the avatar is. The graphics subclass records every drawn text so the HUD
 * output can be compared.
 */
package com.evralio.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.hardware.SensorManager;

import com.evralio.game.Action;
import com.evralio.game.CanvasSurfaceHolder;
import com.evralio.game.Entity;
import com.evralio.game.Game2D;
import com.evralio.game.GameAssets;
import com.evralio.game.RectRegion;
import com.evralio.halloweenrun.HalloweenRunGame;
import com.evralio.halloweenrun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The avatar library run through a real game on the real levels: enemies, weapons, stuff, armor,
 * bursts and the HUD counters.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarGameTest {
    /**
     * 0.02 s per frame, or 50 frames per second of game time.
     */
    private static final float FRAME = 0.02f;

    /** Game2D that also keeps the texts it draws. */
    private static class TextRecordingGraphics extends Game2D {
        /**
         * Kept in drawing order, so the HUD check compares one exact sequence.
         */
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final TextRecordingGraphics graphics = new TextRecordingGraphics();

    @Before
    public void setUp() throws Exception {
        GameAssets.get().initialize(context);
        graphics.initialize(new CanvasSurfaceHolder());
    }

    /**
     * Each call loads level 1 of the given difficulty into a new AvatarGameLevel, so changes made
     * by one test or loop pass start from a new load.
     */
    private AvatarGameLevel level(int difficulty) {
        AvatarGameLeveStorage storage = new AvatarGameLeveStorage();
        storage.initialize(R.xml.levels, context);
        return (AvatarGameLevel) storage.loadLevel(difficulty, 1, context, new AvatarGameLevel(difficulty, 1));
    }

    private AvatarGameLevel levelWithoutGhosts() {
        AvatarGameLevel level = level(1);
        // simlutaneousAnimals is set to 0 for the tests that want the avatar without ghosts, as
        // the method's name says.
        level.levelEnemy.simlutaneousAnimals = 0;
        return level;
    }

    private HalloweenRunGame start(AvatarGameLevel level) {
        HalloweenRunGame game = new HalloweenRunGame(level, context);
        game.reset();
        game.initializeGraphics(graphics);
        return game;
    }

    /** Runs whole frames, as the view does, and returns whether the game still goes on. */
    private boolean frames(HalloweenRunGame game, float seconds) {
        boolean playing = true;
        // Stops early once onFrame returns false. At 0.02 s per frame, 1.5 s is about 75 frames;
        // the float sum may add one more.
        for (float played = 0; played < seconds && playing; played += FRAME) {
            graphics.beginFrame();
            playing = game.onFrame(graphics, FRAME);
            graphics.endFrame();
        }
        return playing;
    }

    /**
     * An enemy weapon at the given screen x and center y 300. Adding it to enemyWeapons lets the
     * game step it and check it against the avatar.
     */
    private Weapon arrowAbove(HalloweenRunGame game, int screenX) {
        Weapon arrow = new Weapon(graphics, game.zoom, game.level, game.level.levelEnemy);
        arrow.setCenterX(screenX);
        arrow.setCenterY(300);
        game.enemyWeapons.add(arrow);
        return arrow;
    }

    @Test
    public void enemiesOfEachTypeMoveAndDieFromTheAvatarsArrow() {
        // Loaded separately, so its actions stay unchanged while each pass patches the enemy
        // entity of its own level.
        Entity ghost = level(1).entities.get("ghost");
        for (String type : new String[] {"RUNNING", "JUMPING", "FLYING"}) {
            AvatarGameLevel level = level(1);
            // For example, "JUMPING" sets the type JUMPING and the default action "jumping".
            level.levelEnemy.type = AvatarGameLevel.AnimalType.valueOf(type);
            level.levelEnemy.defaultAction = type.toLowerCase();
            level.levelEnemy.centerX = 600f;
            level.levelEnemy.flipping = false;
            level.levelAvatar.levelWeapon = level.levelEnemy.levelWeapon;
            Entity enemyEntity = level.entities.get("ghost");
            // Arrays.copyOf pads the new slots with null, so slots 5 and 6 are filled with the
            // ghost's action 2.
            enemyEntity.actions = Arrays.copyOf(enemyEntity.actions, 7);
            enemyEntity.actions[5] = enemyEntity.actions[6] = ghost.actions[2];
            // A burst entity with a rect region and a single action is registered under the group
            // id, so a hit can create a burst.
            Entity burst = new Entity();
            burst.collisionRegion = new RectRegion();
            burst.actions = new Action[] {ghost.actions[1]};
            level.entities.put("burst", burst);
            level.levelBurstGroup.id = "burst";
            HalloweenRunGame game = start(level);
            // With the timer at 5, one stepAnimals call is expected to spawn exactly one enemy.
            game.timer = 5;
            game.stepAnimals(graphics, FRAME);
            assertEquals(type, 1, game.activeEnemies.size());
            Enemy enemy = game.activeEnemies.get(0);
            // The expected name is built from the type: "JUMPING" gives "J" + "umping" + "Enemy",
            // that is "JumpingEnemy".
            assertEquals(type, enemy.getClass().getSimpleName(), type.charAt(0) + type.substring(1).toLowerCase() + "Enemy");
            // Screen x is centerX + x, as GameEntity places sprites.
            int startX = enemy.getCenterX() + enemy.getX();
            for (int i = 0; i < 10; i++) {
                game.stepAnimals(graphics, FRAME);
            }
            assertTrue(type + " moves left", enemy.getCenterX() + enemy.getX() < startX);

            Weapon arrow = game.releaseWeapon(graphics);
            // The arrow is put on the enemy's collision point, so the next stepAnimals must count
            // a hit.
            arrow.setCenterX(enemy.getCollisionX());
            arrow.setCenterY(enemy.getCollisionY());
            arrow.step(0f);
            game.stepAnimals(graphics, FRAME);
            assertTrue(type + " is hit", enemy.getHitWeapon());
            assertEquals(1, game.getAvatar().getEnemyShot());
            assertEquals(1, game.bursts.size());
            assertTrue(game.avatarWeapons.isEmpty());
            // Bounded at 300 steps, 6 s of game time, so an enemy that never dies fails the
            // assertions below instead of looping forever.
            for (int i = 0; i < 300 && (game.activeEnemies.contains(enemy) || !game.bursts.isEmpty()); i++) {
                game.stepAnimals(graphics, FRAME);
                game.stepBursts(graphics, FRAME);
            }
            assertFalse(type + " dies", game.activeEnemies.contains(enemy));
            assertTrue(game.bursts.isEmpty());

            // The three HUD groups borrow the "candy" image. The expected texts are the life,
            // accuracy and shot counters in drawing order after one arrow that hit.
            level.levelLifeGroup.id = level.levelAccuracyGroup.id = level.levelShotCreatureGroup.id = "candy";
            graphics.texts.clear();
            graphics.beginFrame();
            new Life(graphics, game.zoom, level).draw(graphics, game.zoom, game.getAvatar());
            new Accuracy(graphics, game.zoom, level).draw(graphics, game.zoom, game.getAvatar());
            new ShotCreature(graphics, game.zoom, level).draw(graphics, game.zoom, game.getAvatar());
            graphics.endFrame();
            assertEquals(Arrays.asList("100 %", "100%", "1"), graphics.texts);
        }
    }

    @Test
    public void aLandedArrowKillsTheAvatarAndTheGameEnds() {
        HalloweenRunGame game = start(level(1));
        Weapon arrow = arrowAbove(game, 400);
        // 1.5 s lets the arrow fall from y 300 and land; the landed arrow's screen y is centerY -
        // y, 430.
        assertTrue(frames(game, 1.5f));
        assertEquals(Weapon.ACTION_GROUND, arrow.getActionId());
        assertEquals(430, arrow.getCenterY() - arrow.getY());
        assertEquals(0f, game.getAvatar().getLife(), 0f);

        // frames returns false as soon as onFrame reports the game over.
        assertFalse("the dying animations end the game", frames(game, 5f));
        assertTrue(game.getAvatar().isDead());
    }

    @Test
    public void arrowsLandingBesideTheAvatarOrOnArmorDoNoHarm() {
        HalloweenRunGame game = start(levelWithoutGhosts());
        // Lands at screen x 200, away from the avatar, which starts at screen x 400 as the tilt
        // test asserts.
        arrowAbove(game, 200);
        assertTrue(frames(game, 2f));
        assertEquals(100f, game.getAvatar().getLife(), 0f);

        // Setting the timer to 46 lets one stepArmors call add an armor, which is moved over the
        // avatar at x 400.
        game.timer = 46;
        game.stepArmors(graphics, FRAME);
        Armor armor = game.armors.get(0);
        armor.setCenterX(400);
        frames(game, 3f);
        // A picked armor sets lastArmorPickedTimer to a time after 46.
        assertTrue("armor picked on the ground", game.lastArmorPickedTimer > 46);
        arrowAbove(game, 400);
        assertTrue(frames(game, 2f));
        assertEquals(100f, game.getAvatar().getLife(), 0f);
    }

    @Test
    public void stuffFallsEveryFiveSecondsAndIsPickedOnTheGround() {
        HalloweenRunGame game = start(levelWithoutGhosts());
        // Nothing has fallen after 4.9 s; 0.2 s more passes the 5 s mark and one stuff appears.
        frames(game, 4.9f);
        assertTrue(game.stuffs.isEmpty());
        frames(game, 0.2f);
        Stuff candy = game.stuffs.get(0);
        candy.setCenterX(400);
        frames(game, 4f);
        assertEquals(1, game.getScore());

        Stuff thrown = new Stuff(graphics, 1f, game.level);
        thrown.setCenterX(400);
        thrown.setCenterY(420);
        // A whole 0.2 s step at dx 100 would move x by 20. The expected 8 is 0.4 of that step,
        // which the assertion message ties to the part before landing.
        thrown.setDx(100);
        thrown.setDy(-100);
        thrown.step(0.2f);
        assertEquals(Stuff.ACTION_GROUND, thrown.getActionId());
        assertEquals("x moves by the share of the step above the landed line", 8, thrown.getX());

        Stuff frameless = new Stuff(graphics, 1f, level(1));
        // With no frames in the picked action, stepping must complete without an exception; the
        // test asserts nothing else.
        frameless.getActions()[Stuff.ACTION_PICKED].framesCount = 0;
        frameless.setPicked();
        frameless.step(FRAME);
    }

    @Test
    public void levelsFillTheShelterFramesAndEnemiesNeedNoGround() {
        AvatarGameLevel level = level(1);
        assertEquals("halloween/shelter.png", level.levelShelterGroup.entities.get(0).assestsPath);

        // A level enemy without ground data must still build, and reset leaves its ground at 0.
        level.levelEnemy.ground = null;
        Enemy ghost = new FlyingShootingEnemy(graphics, 1f, level);
        ghost.reset();
        assertEquals(0, ghost.ground);
    }

    @Test
    public void tiltBeyondTheDeadZoneRunsTheLivingAvatar() {
        HalloweenRunGame game = start(levelWithoutGhosts());
        // A tilt of 7 leaves the avatar at x 400 after 0.5 s, inside the dead zone.
        game.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] {0, 0, 7});
        frames(game, 0.5f);
        assertEquals(400, game.getAvatar().getCenterX() + game.getAvatar().getX());

        game.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] {0, 0, -170});
        frames(game, 1f);
        int right = game.getAvatar().getCenterX() + game.getAvatar().getX();
        // Per the message, -170 folds to -10 and runs the avatar right, past x 440 after 1 s.
        assertTrue("tilt of -170 folds to -10 and runs right: " + right, right > 440);

        // With life 0, a tilt of 40 must not take the avatar back below the position reached
        // before.
        game.getAvatar().setLife(0);
        game.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] {0, 0, 40});
        frames(game, 0.5f);
        assertTrue(game.getAvatar().getCenterX() + game.getAvatar().getX() >= right);
    }

    @Test
    public void harderLevelsSendMoreAndFasterGhosts() {
        // Indexed by difficulty 1 to 3; slot 0 stays unused.
        int[] ghosts = new int[4];
        int[] speed = new int[4];
        float[] gameSpeed = new float[4];
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            HalloweenRunGame game = start(level(difficulty));
            frames(game, 6f);
            ghosts[difficulty] = game.activeEnemies.size();
            // get(0) also fails the test if no ghost is active after 6 s.
            speed[difficulty] = Math.abs(game.activeEnemies.get(0).getDx());
            gameSpeed[difficulty] = game.gameSpeed;
        }
        assertTrue(ghosts[1] < ghosts[2] && ghosts[2] < ghosts[3]);
        assertTrue(speed[1] < speed[2] && speed[2] < speed[3]);
        assertTrue(gameSpeed[1] < gameSpeed[2] && gameSpeed[2] < gameSpeed[3]);
        // The easiest difficulty must still have at least one ghost after 6 s.
        assertNotEquals(0, ghosts[1]);
    }
}
