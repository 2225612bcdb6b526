/*
 * Runs a tilt-steered game in which the device's orientation moves the avatar, and enemy
 * projectiles kill it on contact unless armor was picked up recently. Each frame advances the
 * timer, steps the avatar, stuffs, armors, animals and enemy weapons, then draws the scene and a
 * dashboard. The frame returns false once the avatar is dead. Both the frame loop and the sensor
 * callback touch the avatar only while holding hunterLock's write lock. The score counts retired
 * projectiles and is saved to and restored from a Bundle under a prefixed key.
 */
package com.evralio.tiltandrun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.evralio.avatar.Armor;
import com.evralio.avatar.AvatarAbstractGame;
import com.evralio.avatar.AvatarGameLevel;
import com.evralio.avatar.FlyingShootingEnemy;
import com.evralio.avatar.Stuff;
import com.evralio.avatar.Weapon;
import com.evralio.game.GameGraphics;

import java.util.ArrayList;
import java.util.List;

public class TiltAndRunGame extends AvatarAbstractGame {
    private static final String STATE_PREFIX = "TiltAndRunGame";
    private static final String STATE_SCORE = "score";
    /**
     * Draws the dashboard text; its size is set again in initializeGraphics so it follows the zoom
     * in effect at that point.
     */
    private Paint paint = new Paint();
    private int score = 0;
    private Vibrator vibrator;
    private Stuff dashboardStuff;
    private Armor dashboardArmor;
    public TiltAndRunGame(AvatarGameLevel level, Context context) {
        super(level);
        // vibrate is called only when this is non-null.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        paint.setColor(Color.LTGRAY);
        paint.setShadowLayer(3, 2, 2, Color.BLACK);
        paint.setTextSize(20 * zoom);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected Uri getAvatarHit() {
        return null;
    }

    @Override
    protected Uri getWeaponSoundUri() {
        return null;
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }

    @Override
    public void initializeGraphics(GameGraphics graphics) {
        super.initializeGraphics(graphics);
        paint.setTextSize(20 * zoom);
        // The first call builds the avatar. Later calls keep the existing avatar and only bind the
        // new graphics, including one that loadStateBundle created with null graphics.
        if (avatar == null) {
            avatar = new RunawayAvatar(graphics, zoom, level);
        } else {
            avatar.initializeGraphics(graphics, zoom);
        }

    }

    @Override
    public boolean onFrame(GameGraphics graphics, float dt) {
        // The timer grows by unscaled dt before gameSpeed is applied, so the 15-second armor
        // window runs in real time while movement uses scaled time.
        timer += dt;
        dt *= gameSpeed;
        try {
            hunterLock.writeLock().lock();
            avatar.step(dt);
        } finally {
            hunterLock.writeLock().unlock();
        }

        stepStuffs(graphics, dt);
        stepArmors(graphics, dt);
        stepAnimals(graphics, dt);
        try {
            hunterLock.writeLock().lock();
            stepEnemyWeapons(graphics, dt);
        } finally {
            hunterLock.writeLock().unlock();
        }

        // Draw order sets layering: background at the bottom, shelter and dashboard on top.
        background.draw(graphics, zoom);
        drawStuffs(graphics);
        drawArmors(graphics);
        try {
            hunterLock.writeLock().lock();
            avatar.draw(graphics, zoom);
        } finally {
            hunterLock.writeLock().unlock();
        }
        drawAnimals(graphics);
        drawDungs(graphics);
        shelter.draw(graphics, zoom);
        drawDashBoard(graphics);
        return !avatar.isDead();
    }

    private void drawDashBoard(GameGraphics graphics) {
        // x is the dashboard unit: stuff icon at x, count at 2x, armor icon at 5x, countdown at
        // 6x. With zoom 2 these are 50, 100, 250 and 300, on a baseline 40 above actualHeight_100.
        float x = 25 * zoom;
        int y = (int) (actualHeight_100 - 20 * zoom);
        // Icons are created lazily on the first draw because they need a graphics object.
        if (dashboardStuff == null) {
            dashboardStuff = new Stuff(graphics, zoom, level);
            dashboardStuff.setCenterX((int) x);
            dashboardStuff.setCenterY(y);
        }
        dashboardStuff.draw(graphics, zoom);
        graphics.drawText(pickedStuffCount + "", 2 * x, y, paint);
        // Uses the same window as the armor test in stepEnemyWeapons. With timer 40 and
        // lastArmorPickedTimer 30, roundedTime is 15 - 10 = 5, shown as "5s".
        if (timer > 15 && timer - lastArmorPickedTimer < 15) {
            int roundedTime = (int) (15 - (timer - lastArmorPickedTimer));
            if (dashboardArmor == null) {
                dashboardArmor = new Armor(graphics, zoom, level);
                dashboardArmor.setCenterX((int)(x * 5));
                dashboardArmor.setCenterY(y);
            }
            dashboardArmor.draw(graphics, zoom);
            graphics.drawText(roundedTime + "s", x * 6, y, paint);
        }
    }

    @Override
    protected boolean calculateShotAnimalAngle() {
        return false;
    }

    @Override
    protected void stepEnemyWeapons(GameGraphics graphics, float dt) {
        if (!enemyWeapons.isEmpty()) {
            List<Weapon> deadArrows = new ArrayList<Weapon>();
            for (Weapon arrow : enemyWeapons) {
                // Projectiles past actualWidth_150 or actualHeight_150 in either direction get
                // life 0 and are retired this frame.
                if (Math.abs(arrow.getX()) > actualWidth_150 || Math.abs(arrow.getY()) > actualHeight_150) {
                    arrow.setLife(0);
                }
                arrow.step(dt);
                int actionId = arrow.getActionId();
                int frame = arrow.getFrame();
                // A hit kills the avatar unless armor was picked up within the last 15 seconds.
                if (actionId == Weapon.ACTION_GROUND && (frame == 0 || frame == 1) && avatar.getLife() > 0 && avatar.collides(arrow)) {
                    // During the first 15 seconds of timer, armor gives no protection. At exactly
                    // 15 seconds after a pickup, the avatar is still spared.
                    if (timer <= 15 || timer - lastArmorPickedTimer > 15) {
                        // The avatar is flipped to face a projectile on its right, and the flip
                        // then decides the knockback sign. With zoom 1 it is thrown at dx -500 and
                        // dy 250, away from the hit.
                        if (arrow.getCenterX() + arrow.getX() > avatar.getCenterX() + avatar.getX()) {
                            avatar.setFlipped(true);
                        } else {
                            avatar.setFlipped(false);
                        }

                        avatar.setLife(0);
                        avatar.setDx( (avatar.flipped() ? -1 : 1) * (int)(500*zoom));
                        avatar.setDdx(0);
                        avatar.setDy((int)(250*zoom));
                        avatar.setFriction(1);
                    }
                    // The vibration runs on every qualifying hit, even when armor spared the
                    // avatar.
                    if (vibrator != null) {
                        vibrator.vibrate(300);
                    }
                }

                // Retired projectiles are collected separately and removed after the loop, so
                // enemyWeapons is not changed while it is being iterated.
                if (arrow.getLife() <= 0) {
                    arrow.reset();
                    deadArrows.add(arrow);
                }
            }
            // Each retired projectile adds one point, whether it hit or flew off screen.
            score += deadArrows.size();
            enemyWeaponsPool.addAll(deadArrows);
            enemyWeapons.removeAll(deadArrows);
            deadArrows.clear();
        }

        if (!enemyWeapons.isEmpty()) {
            for (Weapon arrow : enemyWeapons) {
                if (arrow.isPendingInactive()) {
                    arrow.setRotationAngle(0);
                }
            }
        }
    }

    @Override
    protected Weapon fireEnemyWeapon(FlyingShootingEnemy enemy, GameGraphics graphics) {
        Weapon arrow = null;
        // An enemy whose getFiredDungs is above zero fires nothing, and null is returned.
        if (enemy.getFiredDungs() > 0) {
            return arrow;
        }
        arrow = super.fireEnemyWeapon(enemy, graphics);
        setStartXY(arrow, enemy);
        return arrow;
    }

    /**
     * Gives the projectile 75% of the enemy's horizontal speed (dx 100 becomes 75) and a start y
     * of 7 * zoom less than the enemy's.
     */
    protected void setStartXY(Weapon arrow, FlyingShootingEnemy enemy) {
        if (arrow != null && enemy != null) {
            arrow.setDx((int) (enemy.getDx() * 0.75f));
            arrow.setY(enemy.getY() - (int) (7 * zoom));
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Do nothing, we have no touch controlls in this game...
    }

    @Override
    public int getSupportedSensors() {
        // Only the orientation sensor is supported
        return SensorManager.SENSOR_ORIENTATION;
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ORIENTATION) {
            // Orientation sensor. Only one axis is checked...
            float pitch = values[2];
            // Folds readings beyond ±90 back into range: 120 becomes 60, and -150 becomes -30.
            if (Math.abs(pitch) > 90) {
                // simulate tilt of 0 - 90 degrees
                pitch = (180 - Math.abs(pitch)) * (pitch > 0 ? 1 : -1);
            }
            try {
                hunterLock.writeLock().lock();
                if (avatar != null && avatar.getLife() > 0) {
                    // Tilt is negated before it is applied. The second argument is 1 only beyond
                    // an 8-degree dead zone, so small tilts pass 0.
                    avatar.accelerate(-pitch, Math.abs(pitch) > 8 ? 1 : 0);
                }
            } finally {
                hunterLock.writeLock().unlock();
            }
        }
    }

    @Override
    public void loadStateBundle(Bundle state) {
        super.loadStateBundle(state);
        avatar = new RunawayAvatar(null, zoom, level); // We create an avatar to be created with the state loaded.
        avatar.loadStateBundle(state);
        // Falls back to 0 when the bundle holds no score.
        score = state.getInt(getStatePrefix() + STATE_SCORE, 0);
    }

    @Override
    public Bundle saveStateBundle() {
        Bundle state = super.saveStateBundle();
        if (avatar != null) {
            avatar.saveStateBundle(state);
        }
        state.putInt(getStatePrefix() + STATE_SCORE, score);
        return state;
    }

    /**
     * With score 12 and simlutaneousAnimals 3, this returns 4. A zero divisor is replaced by 1.
     */
    public int getScore() {
        // Score is divided by the number of simultaneous animals.
        return score / (level.levelEnemy.simlutaneousAnimals == 0 ? 1 : level.levelEnemy.simlutaneousAnimals);
    }
}
