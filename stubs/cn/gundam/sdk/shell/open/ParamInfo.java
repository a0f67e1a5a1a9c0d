/*
 * Stand-in for the UC game SDK's game parameters: each setter records the value it is given under
 * the log tag ParamInfo.
 */
package cn.gundam.sdk.shell.open;

import android.util.Log;

public class ParamInfo {
	private static final String TAG = "ParamInfo";

	public void setGameId(int gameId) {
		Log.i(TAG, "setGameId " + gameId);
	}

	public void setEnableUserChange(boolean enableUserChange) {
		Log.i(TAG, "setEnableUserChange " + enableUserChange);
	}

	public void setOrientation(UCOrientation orientation) {
		Log.i(TAG, "setOrientation " + orientation);
	}
}
