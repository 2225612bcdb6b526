/*
 * Empty Android activity subclass with no behavior of its own.
 */
package com.evralio.avatar;

import android.app.Activity;

public class AvatarActivity extends Activity
{
}
