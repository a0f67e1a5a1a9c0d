/*
 * Drives PluginActivity under Robolectric and checks it only through log lines, dialogs and
 * toasts. Each test launches the activity with start, sends a game call through SDKService.jniCall
 * with call, and answers any SDK dialog with press. The SDK, tracking and Unity classes each log
 * their calls under their own tag, so logs(tag) gives the exact sequence a test compares. The
 * controller field is shared with the @After method, which tears down whichever activity it holds.
 */
package com.meldevo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The plugin's features, each run through PluginActivity and SDKService as the game joins them. */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
	/**
	 * Message Unity receives when the auto-rotate setting changes; the value fills %s as a quoted
	 * string, so launch expects "0" and the settings test expects "1".
	 */
	private static final String ROTATE = "Game.OnCallResult {\"FuncName\":\"AndroidRotateStateChanged\",\"jsondata\":\"%s\"}";
	/**
	 * The tests expect roleID "7_abc" to be split at the underscore, giving callbackInfo 7_g1 with
	 * goodsID g1 and accountId abc, and goodsPrice 6 to be charged as 6.0 CNY for 60.0 virtual
	 * currency.
	 */
	private static final String PAY = "{\"goodsPrice\":\"6\",\"roleID\":\"7_abc\",\"roleName\":\"hero\",\"oid\":\"o-42\","
			+ "\"token\":\"tok\",\"RegisterId\":\"r\",\"goodsName\":\"gems\",\"goodsID\":\"g1\",\"serverId\":\"s1\"}";

	/**
	 * Holds the activity last built by start; destroy tears down only this one, so a test that
	 * builds a second activity must put the first back.
	 */
	private ActivityController<PluginActivity> controller;

	private PluginActivity start(Intent intent) {
		controller = Robolectric.buildActivity(PluginActivity.class, intent).setup();
		return controller.get();
	}

	private PluginActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	@After
	public void destroy() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/**
	 * Each message ends with a newline, so a whole-tag equality check must include the trailing
	 * newline, and an empty result means the tag logged nothing.
	 */
	private static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			text.append(item.msg).append('\n');
		return text.toString();
	}

	private static void call(String funcName, String json) {
		SDKService.getInstance().jniCall(funcName, json);
		// Idling runs whatever the call posted to the main looper, such as SDK events sent through
		// runOnUiThread, before the test reads the logs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button of the most recently shown dialog, then idles so the events its listener
	 * sends reach their receivers.
	 */
	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** doLogin runs the SDK login 1.3 s later, from a Timer thread through the UI thread. */
	private static void waitForLoginDialog() throws InterruptedException {
		// Polls at most 100 times with 100 ms sleeps, about 10 s, idling each turn so the login
		// posted from the timer thread can run and show its dialog.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no login dialog", ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void launchSetsUpTheSdksAndSendsTheRotationSetting() {
		// Both a data URI and a data extra are given; the expected pull-up info is the URI, and
		// the next test shows that the extra is used only when there is no URI.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://pullup?from=link")).putExtra("data", "extra"));

		assertTrue(logs("SpeechUtility").contains("createUtility appid=YOUR_IFLYTEK_APP_ID"));
		assertTrue(logs("DCTrackingAgent").contains("YOUR_DATAEYE_APP_ID Android_Youda_Uc"));
		assertTrue(logs("TalkingDataGA").contains("YOUR_TALKINGDATA_APP_ID Android_Youda_Uc"));
		assertTrue(logs("PluginActivityDebug").contains("___ UCreceive 初始化成功"));
		assertTrue(logs("UCGameSdk").contains("pullup_info=game://pullup?from=link"));
		assertNotNull(SDKService.getInstance());
		// Whole-log equality: the rotation setting, 0 here, is the only message Unity gets at
		// launch.
		assertEquals(String.format(ROTATE, "0") + "\n", logs("UnityPlayer"));
	}

	@Test
	public void launchWithoutADataUriTakesThePullUpInfoFromTheDataExtra() {
		start(new Intent(Intent.ACTION_MAIN).putExtra("data", "extra"));

		assertTrue(logs("UCGameSdk").contains("pullup_info=extra"));
	}

	@Test
	public void repeatLaunchFinishesAtOnceAndOnlyLogs() {
		start();
		// Kept so that the first activity, not the finished repeat, is the one torn down after the
		// test.
		ActivityController<PluginActivity> first = controller;
		SDKService service = SDKService.getInstance();
		ShadowLog.clear();
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT marks the launch as a repeat; the activity finishes
		// during launch and sends nothing to Unity.
		PluginActivity activity = start(new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));

		assertTrue(activity.isFinishing());
		assertTrue(activity.mRepeatCreate);
		assertEquals("", logs("UnityPlayer"));
		controller.pause();
		assertTrue(logs("SDKServiceDebug").contains("onStart is repeat activity!"));
		assertTrue(logs("onPause").contains("AppActivity:onPause is repeat activity!"));
		assertFalse(logs("DCTrackingAgent").contains("pause"));

		// The repeat is destroyed here and the first controller restored for destroy; the
		// SDKService singleton must still be the one the first launch made.
		controller.stop().destroy();
		controller = first;
		assertSame(service, SDKService.getInstance());
	}

	@Test
	public void autoRotateSettingChangesReachUnity() {
		PluginActivity activity = start();

		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// The test announces the change with notifyChange itself instead of relying on putInt to
		// do so; idling lets the content observer run and forward 1 to Unity.
		activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(logs("UnityPlayer").endsWith(String.format(ROTATE, "1") + "\n"));
	}

	@Test
	public void focusAndVolumeKeysHideTheSystemBars() {
		PluginActivity activity = start();
		View decor = activity.getWindow().getDecorView();
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		activity.onWindowFocusChanged(true);
		assertEquals(flags, decor.getSystemUiVisibility() & flags);

		decor.setSystemUiVisibility(0);
		// Power is not a volume key, so the flags cleared above stay cleared; volume down sets
		// them again.
		activity.onKeyUp(KeyEvent.KEYCODE_POWER, null);
		assertEquals(0, decor.getSystemUiVisibility());
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals(flags, decor.getSystemUiVisibility() & flags);
	}

	@Test
	public void pauseAndResumeReachDataEye() {
		PluginActivity activity = start();

		controller.pause();
		assertTrue(logs("DCTrackingAgent").contains("pause " + activity));
		controller.resume();
		assertTrue(logs("DCTrackingAgent").contains("resume " + activity));
	}

	@Test
	public void initSdkAnswersUnity() {
		start();

		call("initSdk", "{}");

		assertTrue(logs("UnityPlayer").endsWith("Game.OnCallResult {\"func\":\"InitSDK\",\"json\":\"\"}\n"));
	}

	@Test
	public void loginConfirmedSendsTheSessionAndCancelledSendsTheError() throws Exception {
		start();

		call("doLogin", "{}");
		waitForLoginDialog();
		assertTrue(logs("UCGameSdk").contains("gameParams="));
		press(AlertDialog.BUTTON_POSITIVE);
		String[] sent = logs("UnityPlayer").split("\n");
		// The last Unity message is the login answer; the text after the "Game.OnCallResult "
		// prefix is JSON whose jsondata is itself a JSON string, parsed on the next line.
		JSONObject answer = new JSONObject(sent[sent.length - 1].substring("Game.OnCallResult ".length()));
		assertEquals("onLogin", answer.getString("FuncName"));
		JSONObject login = new JSONObject(answer.getString("jsondata"));
		assertEquals("android", login.getString("platform"));
		assertEquals("Youda.Uc", login.getString("channel"));
		assertNotEquals("", login.getString("accesstoken"));

		// Clears the first dialog so that waitForLoginDialog waits for the new one instead of
		// returning at once.
		ShadowAlertDialog.reset();
		call("doLogin", "{}");
		waitForLoginDialog();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("登录失败！请重试...", ShadowToast.getTextOfLatestToast());
		// The SDK's cancel reason is passed through as LoginFlag inside the escaped jsondata
		// string.
		assertTrue(logs("UnityPlayer").endsWith("{\"FuncName\":\"SDKLoginErr\",\"jsondata\":\"{\\\"LoginFlag\\\":\\\"login cancelled by the player\\\"}\"}\n"));
	}

	@Test
	public void logoutAndChangeAccountEndTheSession() {
		start();

		call("doLogout", "{}");
		assertTrue(logs("UCGameSdk").contains("ended"));
		ShadowLog.clear();
		call("doChangeAccount", "{}");
		assertTrue(logs("UCGameSdk").contains("ended"));
	}

	@Test
	public void exitCancelledIsLogged() {
		PluginActivity activity = start();
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

		call("exit", "");
		press(AlertDialog.BUTTON_NEGATIVE);

		assertTrue(logs("SDKDebug").contains("___ UC exit Cancel"));
	}

	@Test
	public void payRequestsTheChargeAndCreatesTheOrder() {
		start();

		call("makePayWithGoodInfo", PAY);

		assertTrue(logs("TDGAVirtualCurrency").contains("onChargeRequest o-42 g1 6.0 CNY 60.0 Android_Uc_Pay"));
		String pay = logs("UCGameSdk");
		for (String param : new String[] {"callbackInfo=7_g1", "amount=6", "cpOrderId=o-42", "accountId=abc", "signType=MD5", "sign=tok"})
			assertTrue(param, pay.contains(param));
		// (?s) lets . span lines, so the whole UCGameSdk log reduces to the order id from its
		// "order ... created" line.
		String order = pay.replaceAll("(?s).*order (\\S+) created.*", "$1");
		String activityLog = logs("PluginActivityDebug");
		assertTrue(activityLog.contains("callback orderInfo = 'orderId':'" + order + "'"));
		// The same order id is reported twice, once when the order is created and once when the
		// pay screen closes.
		assertTrue(activityLog.contains("支付界面关闭: callback orderInfo = 'orderId':'" + order + "'"));

		ShadowLog.clear();
		// Renaming oid to id leaves the order id missing, and the request must then stop before
		// both the charge tracking and the SDK pay.
		call("makePayWithGoodInfo", PAY.replace("\"oid\"", "\"id\""));
		assertEquals("", logs("UCGameSdk") + logs("TDGAVirtualCurrency"));
	}

	@Test
	public void enterGameThenRoleUpgradeSubmitRoleDataAndTrackTheAccount() {
		start();

		call("UserEnterGameSuccess", "{\"characterId\":\"1001_12345\",\"level\":\"3\",\"name\":\"hero\",\"serverName\":\"S1\",\"serverId\":\"1\"}");
		call("reportRoleUpgrade", "{\"roleLevel\":\"4\",\"roleId\":\"1001_12345\"}");

		String[] submitted = logs("UCGameSdk").split("\n");
		String entered = submitted[submitted.length - 2], upgraded = submitted[submitted.length - 1];
		// roleId keeps the whole characterId; roleCTime is 0 on entering the game but 12345, the
		// part after the underscore, on upgrade.
		assertTrue(entered.contains("roleLevel=3") && entered.contains("roleCTime=0") && entered.contains("roleId=1001_12345"));
		assertTrue(upgraded.contains("roleLevel=4") && upgraded.contains("roleCTime=12345") && upgraded.contains("roleName=hero"));
		// Entering the game sets up the TalkingData account with id, type, name, level and server;
		// the upgrade only sets level 4 on an account with the same id.
		assertEquals("setAccount 1001_12345\n1001_12345 setAccountType ANONYMOUS\n1001_12345 setAccountName hero\n"
				+ "1001_12345 setLevel 3\n1001_12345 setGameServer S1\n1001_12345 setLevel 4\n", logs("TDGAAccount"));
	}

	@Test
	public void rechargeNoticeTracksTheChargeAndAMissingFieldTracksNothing() {
		start();

		// An empty notice has no order id, amount or account, and must track nothing in either
		// SDK.
		call("NoticeRechargeSuccess", "{}");
		assertEquals("", logs("TDGAVirtualCurrency") + logs("DCTrackingPoint"));

		call("NoticeRechargeSuccess", "{\"orderId\":\"o-42\",\"currencyamount\":\"6\",\"accountid\":\"acc\"}");
		assertEquals("onChargeSuccess o-42\n", logs("TDGAVirtualCurrency"));
		assertEquals("paymentSuccess acc o-42 6.0 CNY Android_Uc_Pay\n", logs("DCTrackingPoint"));
	}

	@Test
	public void dataEyeAccountIsCreatedOnlyForTheFirstRole() {
		start();

		call("DataeyeCollectionData", "{\"roleCount\":\"0\",\"sdkUid\":\"u1\"}");
		call("DataeyeCollectionData", "{\"roleCount\":\"3\",\"sdkUid\":\"u2\"}");

		// A roleCount of 0 creates the DataEye account before logging in; with 3 roles only the
		// login of u2 is tracked.
		assertEquals("createAccount u1\nlogin u1\nlogin u2\n", logs("DCTrackingPoint"));
	}

	@Test
	public void otherNamesDoNothing() {
		start();
		// Counts log lines under every tag, so the calls below must log nothing anywhere.
		int before = ShadowLog.getLogs().size();

		call("showToolBar", "{}");
		call("onCollections", "{}");
		call("noSuchFunction", "{}");

		// showToolBar and onCollections are accepted without effect, and an unknown name is
		// dropped without any log line.
		assertEquals(before, ShadowLog.getLogs().size());
	}
}
