/*
 * Bridges Unity and the UC game SDK plus the TalkingData and DataEye trackers: Unity calls jniCall
 * with a function name and a JSON string, one handler runs, and results go back through
 * onCallResult to the Game object's OnCallResult method. PluginActivity constructs the instance
 * and hands it the SDK parameters later used for login; the static instance field points to the
 * most recent construction. onUserEnterGameSuccess caches role and server details and creates the
 * TalkingData account that onReportRoleUpgrade reuses, so a level report depends on that earlier
 * call. Init, login and pay are posted to the activity's UI thread.
 */
package com.meldevo.plugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKService {

	private static final String TAG = "SDKService_Debug";
	/**
	 * Overwritten by every constructor call; other classes read it directly to reach the service
	 * and its debug check.
	 */
	public static SDKService instance;
	private Activity context;
	protected String mAccessToken = null; 
	protected static boolean isLandSpace = true;
	protected static boolean isAccessTokenValid = true;
	/**
	 * The same SDKParams object PluginActivity passed to initSdk; LoginTask hands it to the SDK
	 * login call.
	 */
	private SDKParams loginParams = null;

	/**
	 * Cached by onUserEnterGameSuccess and reused by onReportRoleUpgrade; they stay empty until
	 * the first enter-game call.
	 */
	private String _roleId = "";
	private String _roleName = "";
	private String _serverId = "";
	private String _serverName = "";
	/**
	 * Null until onUserEnterGameSuccess has run.
	 */
	private TDGAAccount account;

	public SDKService(Activity pContext,SDKParams params){
		context = pContext;
		instance = this;

		loginParams = params;
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
	}

	public static SDKService getInstance(){
		return instance;
	}

	public void onDestroy(){
	    
	}

	/**
	 * sdk退出接口
	 */
	private void doSdkQuit( boolean isLandScape ){
		// Both failure types are only printed; the caller gets no result.
		try {
			UCGameSdk.defaultSdk().exit(context, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatch uses exact, case-sensitive names; an unknown name only logs in debuggable builds,
	 * and a null funcName throws NullPointerException at the first equals.
	 */
	public void jniCall(String funcName, String json){
		if( isInDebugMode() )
			Log.d(TAG, "funcName = " + funcName + ";json = " + json);

		if (funcName.equals("initSdk")) {
			initSdk(json);
		} else if (funcName.equals("doLogin")) {
			doLogin(json);
		} else if (funcName.equals("doLogout")) {
			doLogout(json);
		} else if (funcName.equals("doChangeAccount")) {
			doChangeAccount(json);
		} else if (funcName.equals("showToolBar")) {
			showToolBar(json);
		} else if (funcName.equals("exit")) {
			exit(json);
		} else if (funcName.equals("makePayWithGoodInfo")) {
			makePayWithGoodInfo(json);
		} else if (funcName.equals("onCollections")) {
			onCollections(json);
		} else if (funcName.equals("UserEnterGameSuccess")) {
			onUserEnterGameSuccess(json);
		} else if (funcName.equals("NoticeRechargeSuccess")) {
			onNoticeRechargeSuccess(json);
		} else if (funcName.equals("reportRoleUpgrade")){
			onReportRoleUpgrade(json);
		} else if (funcName.equals("DataeyeCollectionData")) {
			onDataeyeCollectionData(json);
		} else {
			if( isInDebugMode() )
				Log.e("SDKServiceDebug", "___ function Error!!");
		}
	}

	/**
	 * roleCount is compared as text: {"roleCount":"0","sdkUid":"u1"} creates account u1 and then
	 * logs it in, any other count only logs in. A missing field throws JSONException, which is
	 * printed, and nothing is tracked.
	 */
	public void onDataeyeCollectionData(String json){
		try {
			JSONObject jsonobj = new JSONObject(json);

			String roleCount = jsonobj.getString("roleCount");
			String sdkUid = jsonobj.getString("sdkUid");

			if (roleCount.equals("0"))
				DCTrackingPoint.createAccount(sdkUid);
			DCTrackingPoint.login(sdkUid);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void onReportRoleUpgrade(String json){
		try {
			JSONObject jsonobj = new JSONObject(json);

			String roleLevel = jsonobj.getString("roleLevel");
	    	// The creation time is the part of roleId after the first underscore, e.g.
	    	// "1001_12345" gives 12345; with no underscore ArrayIndexOutOfBoundsException is
	    	// thrown and a non-numeric part gives NumberFormatException, neither caught here.
	    	long createTimeStamp = Long.parseLong( (jsonobj.getString("roleId")).split("_")[1] );

	    	if( isInDebugMode() )
				Log.e("SDKDebug", "___ onReportRoleUpgrade- createTime: " + createTimeStamp);

			// Uses the account and role fields cached by onUserEnterGameSuccess, so only the level
			// and creation time come from this JSON.
			account.setLevel(Integer.parseInt(roleLevel));
			submitRoleInfo(_roleId, _roleName, Long.parseLong(roleLevel), createTimeStamp, _serverId, _serverName);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void onNoticeRechargeSuccess(String json){
		if( isInDebugMode() )
			Log.e("SDKServiceDebug", "___ onNoticeRechargeSuccess!!");

		try {
			JSONObject jsonobj = new JSONObject(json);

			String orderId = jsonobj.getString("orderId");
			String currencyAmountString = jsonobj.getString("currencyamount");
			String accountId = jsonobj.getString("accountid");

			// The currency is fixed to CNY; currencyamount must parse as a double, otherwise
			// NumberFormatException escapes because only JSONException is caught.
			String currencyType = "CNY";
			double currencyAmount = Double.parseDouble(currencyAmountString);
			//支付成功时统计
			TDGAVirtualCurrency.onChargeSuccess(orderId);
			
			DCTrackingPoint.paymentSuccess(accountId, orderId, currencyAmount,
					currencyType, "Android_Uc_Pay");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void onUserEnterGameSuccess(String json){
		if( isInDebugMode() )
			Log.e("SDKServiceDebug", "___ onUserEnterGameSuccess");

		try {
			JSONObject jsonobj = new JSONObject(json);

			// All five fields are read before any cached field is changed, so a missing one leaves
			// the previous role data intact.
			String roleid = jsonobj.getString("characterId");
			String rolelevel = jsonobj.getString("level");
			String rolename = jsonobj.getString("name");
			String serverName = jsonobj.getString("serverName");
			String serverId = jsonobj.getString("serverId");

			_roleId = roleid;
			_roleName = rolename;
			_serverId = serverId;
			_serverName = serverName;

			// Role data is submitted with roleCTime 0; onReportRoleUpgrade later sends a time
			// taken from the role id.
			submitRoleInfo(roleid, rolename, Long.parseLong(rolelevel), 0, serverId, serverName);

			// Replaces the TalkingData account with one keyed by the role id, used later for level
			// updates.
			account = TDGAAccount.setAccount(roleid);
			account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
			account.setAccountName(rolename);
			account.setLevel(Integer.parseInt(rolelevel));
			account.setGameServer(serverName);	

		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
	}

	public void onCollections(String json){
	}

	public void initSdk(String json){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jotounity = new JSONObject();
				try {
					// Replies with keys func and json and an empty payload without calling the UC
					// SDK; PluginActivity already initialises it in onCreate.
					jotounity.put("func", "InitSDK");
					jotounity.put("json", "");

					onCallResult(jotounity.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Runs on the Timer's background thread and posts the login to the UI thread with the
	 * parameters saved by the constructor.
	 */
	private class LoginTask extends TimerTask{
		private Timer timer;
		@Override
		public void run() {
			timer.cancel();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if( SDKService.instance.isInDebugMode() )
						Log.e("SDKDebug", "___ init thread:" + Thread.currentThread().getName());

					try {
						UCGameSdk.defaultSdk().login(context, loginParams);
					} catch (AliNotInitException e) {
						e.printStackTrace();
					} catch (AliLackActivityException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void doLogin(String json){

		// Each call creates its own Timer and thread, and the login runs 1300 ms later; calling
		// doLogin twice schedules two logins. The task cancels its Timer, so the thread ends.
		Timer t=new Timer();

		LoginTask lt=new LoginTask();
		lt.timer = t;

		// 延迟1.3秒后登录
		t.schedule(lt, 1300);
		
	}
	public void doLogout(String json){
		try {
			UCGameSdk.defaultSdk().logout(context, null);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	public void doChangeAccount(String json){
		try {
			// Issues the same logout call as doLogout.
			UCGameSdk.defaultSdk().logout(context, null);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	public void showToolBar(String json){
		
	}
	public void exit(String json){
		doSdkQuit(isLandSpace);
	}
	public void makePayWithGoodInfo(final String json){
		// Parsing and payment run on the UI thread, so errors in makeSDKPay are printed there and
		// never reach the Unity caller.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				makeSDKPay(json);
			}
		});
	}
	private void makeSDKPay( String json ){

		try {
			JSONObject jsonobj = new JSONObject(json);

			String amount = jsonobj.getString("goodsPrice");
			String roleid_uid = jsonobj.getString("roleID");
			// roleID must hold two underscore-separated parts: roleID "7_abc" with goodsID "g1"
			// gives callbackInfo "7_g1" and accountId "abc"; with no underscore ids[1] throws
			// ArrayIndexOutOfBoundsException.
			String ids[] = roleid_uid.split("_");
			// These reads only check that the fields exist; a missing one aborts the payment with
			// JSONException.
			jsonobj.getString("roleName");
			String orderId = jsonobj.getString("oid");
			String token = jsonobj.getString("token");
			jsonobj.getString("RegisterId");

			jsonobj.getString("goodsName");
			String ProductID = jsonobj.getString("goodsID");
			jsonobj.getString("serverId");

			Double amountD = Double.parseDouble(amount);

			// TalkingData records ten virtual-currency units per unit of price, e.g. goodsPrice
			// "6" records 60.
			TDGAVirtualCurrency.onChargeRequest(orderId, ProductID, amountD, "CNY", amountD * 10, "Android_Uc_Pay");

			SDKParams sdkParams = new SDKParams();

			sdkParams.put("callbackInfo", ids[0] + "_" + ProductID);
			sdkParams.put("amount", amount);
			sdkParams.put("cpOrderId", orderId);
			sdkParams.put("accountId", ids[1]);

			sdkParams.put("signType", "MD5");
			// The token from Unity is passed unchanged as the MD5 signature; no signing happens on
			// the client.
			sdkParams.put("sign", token);
			try {
				UCGameSdk.defaultSdk().pay(context, sdkParams);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (AliLackActivityException e) {
				e.printStackTrace();
			} catch (AliNotInitException e) {
				e.printStackTrace();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
	}
	
	public static void onCallResult(String json){
		// Targets the Unity GameObject named Game and its OnCallResult method; json must not be
		// null.
		UnityPlayer.UnitySendMessage("Game","OnCallResult",json.toString());
	}
	
	//sdk submit roleInfo
	private void submitRoleInfo(String roleId, String roleName, long roleLevel, long createRoleTime, String serverID, String serverName){
		// roleLevel and roleCTime go in as long values; a rejected parameter set or an
		// uninitialised SDK is only printed.
		SDKParams params = new SDKParams();
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("roleLevel", roleLevel);
		params.put("roleCTime", createRoleTime);
		params.put("zoneId", serverID);
		params.put("zoneName", serverName);

		try {
			//submit role
			UCGameSdk.defaultSdk().submitRoleData(context,params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	//SDK Event Receiver
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		// On this event the whole process is terminated with System.exit(0) rather than finishing
		// the activity.
		@Subscribe(event = 15)
		private void onExitSucc(){

			if( isInDebugMode() )
				Log.e("SDKDebug", "___ UC exit");

			System.exit(0);
		}
		@Subscribe(event = 16)
		private void onExitCanceled(){

			if( isInDebugMode() )
				Log.e("SDKDebug", "___ UC exit Cancel");
		}
	};

	/**
	 * Reports whether the application is built with FLAG_DEBUGGABLE, not the debugMode SDK
	 * parameter; any exception yields false.
	 */
	public boolean isInDebugMode(){
		boolean ret = false;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			if( (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ){
				ret = true;
			}
		} catch (Exception e) {

		}
		return ret;
	}
}
