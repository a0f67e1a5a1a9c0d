/*
 * Built by PluginActivity.onCreate with the activity, which it keeps, as SDKService keeps its
 * context; nothing in the plugin asks more of it.
 */
package com.meldevo.plugin;

import android.app.Activity;

public class IatDelegate {
	private Activity context;

	public IatDelegate(Activity pContext){
		context = pContext;
	}
}
