/*
 * Built by PluginActivity.onCreate with the activity, which it keeps, as SDKService keeps its
 * context; nothing in the plugin asks more of it.
 */
package com.meldevo.plugin;

import android.app.Activity;

public class PlatformHelper {
	private Activity context;

	public PlatformHelper(Activity pContext){
		context = pContext;
	}
}
