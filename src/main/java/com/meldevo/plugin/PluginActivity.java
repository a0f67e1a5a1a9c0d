/*
 * Hosts the Unity player and connects it to the UC game SDK and several helper delegates, sending
 * results back to Unity as JSON through SDKService.onCallResult. onCreate builds the SDK
 * parameters, initialises the SDK and then constructs SDKService with the same parameters, so
 * SDKService.instance exists only once that call has run. The anonymous receiver turns SDK login
 * events into {FuncName, jsondata} messages. An activity launched with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT is marked as a repeat and finished at once, and the lifecycle
 * methods then skip the video, tracking-pause and rotation work. A ContentObserver watches the
 * auto-rotate system setting and forwards its 0/1 value to Unity.
 */
package com.meldevo.plugin;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.iflytek.cloud.SpeechUtility;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PluginActivity extends UnityPlayerActivity{
	private RotationObserver mRotationObserver;
	/**
	 * Registered with the UC SDK in onCreate and unregistered in onDestroy; each private handler
	 * is selected by the event number in its Subscribe annotation.
	 */
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc(){
			Log.e("PluginActivityDebug", "___ UCreceive 初始化成功");
		}
		@Subscribe(event = 2)
		private void onInitFailed(){
			Log.e("PluginActivityDebug", "___ UCreceive 初始化失败");
		}
		@Subscribe(event = 4)
		private void onLoginSucc(String sid){

			// SDKService.instance is assigned near the end of onCreate, so this check relies on
			// the event arriving after onCreate has constructed SDKService.
			if( SDKService.instance.isInDebugMode() )
				Log.e("PluginActivityDebug", "登录成功");

			// The payload is serialised and stored as a string under jsondata, so Unity gets it
			// double-encoded, e.g.
			// {"FuncName":"onLogin","jsondata":"{\"platform\":\"android\",...}"}.
			JSONObject jo = new JSONObject();

			try {
				jo.put("platform","android");
				jo.put("channel","Youda.Uc");
				// putOpt skips a null value, so a null session id leaves accesstoken out of the
				// payload instead of throwing.
				jo.putOpt("accesstoken", sid);
				jo.putOpt("uid", "uc_uid");

				JSONObject jotounity = new JSONObject();
				jotounity.put("FuncName","onLogin");
				jotounity.put("jsondata", jo.toString());

				SDKService.onCallResult(jotounity.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Subscribe(event = 5)
		private void onLoginFailed(String desc){
			// Shows a short toast and forwards the SDK's description under LoginFlag with FuncName
			// SDKLoginErr, so Unity can react to the failure.
			Toast.makeText(getApplicationContext(), "登录失败！请重试...", Toast.LENGTH_SHORT).show();

			JSONObject jo = new JSONObject();
			try {
				jo.put("LoginFlag",desc);

				JSONObject jotounity = new JSONObject();
				jotounity.put("FuncName","SDKLoginErr");
				jotounity.put("jsondata", jo.toString());

				SDKService.onCallResult(jotounity.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			// Only logs; the message says the client gets no payment-success callback and that the
			// server callback decides whether the order succeeded.
			if (orderInfo != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
				sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
				sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
				sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
				Log.e("PluginActivityDebug", "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: callback orderInfo = " + sb);
			}
		}
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo){
			// Logs the order details when the payment screen closes; nothing is sent to Unity.
			if (orderInfo != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
				sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
				sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
				sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
				Log.e("PluginActivityDebug", "支付界面关闭: callback orderInfo = " + sb);
			}
		}
	};

	/**
	 * Set in onCreate for a brought-to-front launch; the later lifecycle methods check it so a
	 * finishing duplicate does not touch the video delegate or the rotation observer.
	 */
	public boolean mRepeatCreate = false;

	private xiyouVideoDelegate mVideoDelegate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These delegates are constructed and their references not kept here; only the video
		// delegate is stored, because onPause and onResume call it.
		new PlatformHelper(this);
		new WebViewDelegate(this);

		StringBuffer param = new StringBuffer();
		param.append("appid="+"YOUR_IFLYTEK_APP_ID");
		SpeechUtility.createUtility(this, param.toString());
		new IatDelegate(this);

		new JpushWapper(this);
		mVideoDelegate = new xiyouVideoDelegate(this);

		DCTrackingAgent.initWithAppIdAndChannelId(this, "YOUR_DATAEYE_APP_ID", "Android_Youda_Uc");
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "Android_Youda_Uc");

		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

		Intent intent = this.getIntent();
		// Pull-up info comes from the intent's data URI first and falls back to the "data" extra
		// when the URI is null or empty; it may still be null when passed on as pullup_info.
		String pullupInfo = intent.getDataString();
		if (TextUtils.isEmpty(pullupInfo)) {
			pullupInfo = intent.getStringExtra("data");
		}

		ParamInfo gpi = new ParamInfo();
		// 游戏在UC开放平台申请的游戏ID
		gpi.setGameId(1049013);
		// 是否允许用户切换帐号
		gpi.setEnableUserChange(true);
		// 横竖屏方向，用户仅可使用Orientation中已声明的参数
		gpi.setOrientation(UCOrientation.LANDSCAPE);
		// 初始化参数
		SDKParams sdkParams = new SDKParams();
		// 是否开启调试模式
		sdkParams.put("debugMode", false);
		sdkParams.put("gameParams", gpi);
		sdkParams.put("pullup_info", pullupInfo);
		// 初始化游戏SDK
		try {
			// A missing-activity failure is only printed; execution continues and SDKService is
			// still created with these parameters.
			UCGameSdk.defaultSdk().initSdk(this, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}

		// SDKService keeps this same sdkParams object and later passes it to login, so gameParams
		// and pullup_info travel with the login call too. A brought-to-front duplicate finishes
		// below, so it leaves an existing service on the running instance.
		if (SDKService.instance == null || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0)
			new SDKService(this,sdkParams);
		
		if( SDKService.instance.isInDebugMode() )
			Log.e("SDKDebug", "___ init thread:" + Thread.currentThread().getName());

		// 重复创建
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// By this point SDK init and receiver registration have already run for the
			// duplicate instance.
			mRepeatCreate = true;
			finish();
		} else {
			// The observer is only built here; onResume registers it and onDestroy unregisters it.
			// The current setting is sent once now so Unity starts with the right state.
			mRotationObserver = new RotationObserver(new Handler());
			sendAndroidOrientationStatus(Integer.toString(mRotationObserver.getRotationStatus(this)));
		}
	}
	//隐藏虚拟按键
	public void hideNavigationBar(){
		   // Requests a full-screen layout with the navigation bar hidden; from API 19 the sticky
		   // immersive flag is added, older versions get low-profile mode instead.
		   int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
				   | View.SYSTEM_UI_FLAG_FULLSCREEN;
		   if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
		       uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		   }else uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		    getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (mRepeatCreate) {
			Log.i("SDKServiceDebug", "onStart is repeat activity!");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mRepeatCreate) {
			Log.i("SDKServiceDebug", "onRestart is repeat activity!");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mRepeatCreate) {
			Log.i("SDKServiceDebug", "onStop is repeat activity!");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mRepeatCreate) {
			Log.i("SDKServiceDebug", "onNewIntent is repeat activity!");
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy; the observer is stopped only if it
		// was created, which a repeat instance never does.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);

		super.onDestroy();

		if (mRotationObserver != null) {
			mRotationObserver.stopObserver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mRepeatCreate) {
			Log.i("onPause", "AppActivity:onPause is repeat activity!");
		} else {
			// A repeat instance skips pausing tracking and video and only logs.
			DCTrackingAgent.pause(this);
			mVideoDelegate.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracking resume runs for every instance, but the video delegate and observer are touched
		// only for the original, since mRotationObserver is null for a repeat.
		DCTrackingAgent.resume(this);

		if (mRepeatCreate){
			Log.i("onResume", "is repeat activity!");
		} else {
			mVideoDelegate.onResume();
			mRotationObserver.startObserver();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		// For key codes 24 and 25 the bars are hidden again; the method returns false whatever
		// super returned.
		if( keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			hideNavigationBar();
		}
		return false;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus re-applies the hidden-bar flags each time.
		if(hasFocus){
			hideNavigationBar();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (mRepeatCreate) {
			Log.i("SDKServiceDebug", "onActivityResult is repeat activity!");
		}
	}

	/**
	 * Watches the ACCELEROMETER_ROTATION system setting on the Handler created in onCreate and
	 * forwards its value to Unity whenever it changes.
	 */
	private class RotationObserver extends ContentObserver {
		ContentResolver mResolver;

		public int getRotationStatus(Context context) {
			// Stays 0 when the setting is not found, so a missing setting is reported the same as
			// auto-rotate off.
			int status = 0;
			try {
				status = Settings.System.getInt(context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return status;
		}

		//Send Screen Rotation status
		public void setScreenRotation() {
			// Any value other than 1 is sent as "0".
			if (getRotationStatus(PluginActivity.this) == 1) {
				sendAndroidOrientationStatus("1");
			} else {
				sendAndroidOrientationStatus("0");
			}
		}

		public RotationObserver(Handler handler) {
			super(handler);
			// Taken from the enclosing activity so registration and unregistration use the same
			// resolver.
			mResolver = getContentResolver();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			setScreenRotation();
		}

		public void startObserver() {
			// notifyForDescendants is false, so only this exact setting URI triggers onChange. It
			// runs on every resume, so the earlier registration is dropped first.
			mResolver.unregisterContentObserver(this);
			mResolver.registerContentObserver(Settings.System
							.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}

	/**
	 * jsondata here is the plain "0" or "1" string, not a nested object; any Exception, including
	 * one from Unity messaging, is swallowed so a failed report does not reach the caller.
	 */
	private void sendAndroidOrientationStatus(String data){
		try {
			JSONObject jotounity = new JSONObject();
			jotounity.put("FuncName","AndroidRotateStateChanged");
			jotounity.put("jsondata", data);

			SDKService.onCallResult(jotounity.toString());
		} catch (Exception e) {
		}
	}

}
