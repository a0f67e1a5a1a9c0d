/*
 * Stand-in for the TalkingData game analytics SDK: init records its values under the log tag
 * TalkingDataGA.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static void init(Context context, String appId, String channelId) {
		Log.i("TalkingDataGA", "init " + context + " " + appId + " " + channelId);
	}
}
