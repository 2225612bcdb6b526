/*
 * Splash screen that supplies the level-select activity as the class its base class asks for.
 */
package com.evralio.halloweenrun;

import android.app.Activity;

import com.evralio.tiltandrun.AbstractSplashScreenActivity;

public class SplashScreenActivity extends AbstractSplashScreenActivity {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return LevelSelectActivity.class;
    }
}
