/*
 * Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.evralio.tiltandrun;

import android.app.Activity;

public class TiltAndRunActivity extends Activity {

}
