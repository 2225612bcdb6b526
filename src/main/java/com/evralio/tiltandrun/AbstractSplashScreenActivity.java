/*
 * Shows the splash layout in a full-screen window without a title. After a fixed delay it starts
 * the activity class that the subclass returns, then finishes itself.
 */
package com.evralio.tiltandrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen splash that opens the activity a subclass names after a short delay and closes
 * itself.
 */
public abstract class AbstractSplashScreenActivity extends Activity {
    private static final long SPLASH_DELAY_MILLIS = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // fullscreen
        setContentView(R.layout.splash);
        // The Handler is bound to the main thread's looper, so the runnable runs there about 2000
        // ms later. Finishing after the start leaves only the new activity in the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AbstractSplashScreenActivity.this, getActivityClass()));
                finish();
            }
        }, SPLASH_DELAY_MILLIS);
    }

    protected abstract Class<? extends Activity> getActivityClass();
}
