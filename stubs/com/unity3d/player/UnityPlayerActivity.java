/*
 * Stand-in for the Unity engine's player activity, which a Unity build brings: a plain Activity,
 * so that PluginActivity runs without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
