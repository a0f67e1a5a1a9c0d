/*
 * Stand-in for the DataEye tracking SDK's agent: records each call and its values under the log
 * tag DCTrackingAgent.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.util.Log;

public class DCTrackingAgent {
	private static final String TAG = "DCTrackingAgent";

	public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
		Log.i(TAG, "initWithAppIdAndChannelId " + context + " " + appId + " " + channelId);
	}

	public static void pause(Context context) {
		Log.i(TAG, "pause " + context);
	}

	public static void resume(Context context) {
		Log.i(TAG, "resume " + context);
	}
}
