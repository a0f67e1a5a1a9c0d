/*
 * Built by PluginActivity.onCreate with the activity, which it keeps, as SDKService keeps its
 * context; PluginActivity tells it of onPause and onResume. No video is ever played, so there is
 * nothing for those calls to pause or resume.
 */
package com.meldevo.plugin;

import android.app.Activity;

public class xiyouVideoDelegate {
	private Activity context;

	public xiyouVideoDelegate(Activity pContext){
		context = pContext;
	}

	public void onPause(){
	}

	public void onResume(){
	}
}
