/*
 * Stand-in for the Unity engine's player: UnitySendMessage records the message it would hand to
 * the named GameObject's method, under the log tag UnityPlayer.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + " " + message);
	}
}
