/*
 * Declares an Activity subclass with no members of its own.
 */
package com.evralio.game;

import android.app.Activity;

public class GameActivity extends Activity
{
}
