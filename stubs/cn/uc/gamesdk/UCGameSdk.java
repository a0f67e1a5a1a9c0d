/*
 * Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. It keeps
 * the registered receivers and delivers each event on the activity's UI thread to their methods
 * marked @Subscribe(event = N). Login and exit ask the player in a dialog with ok and cancel; pay
 * creates an order and, as a billing stand-in, closes the pay screen unpaid. Every call records
 * what it is given under the log tag UCGameSdk.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk sdk = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new ArrayList<>();
	private boolean initialised = false;
	private String sessionId;
	private int orderCount = 0;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null)
			throw new AliLackActivityException();
		Log.i(TAG, "initSdk " + params);
		initialised = params.get("gameParams") instanceof ParamInfo;
		send(activity, initialised ? 1 : 2, null);
	}

	public void login(final Activity activity, SDKParams params)
			throws AliNotInitException, AliLackActivityException {
		check(activity);
		Log.i(TAG, "login " + params);
		ask(activity, "login", (dialog, which) -> {
			sessionId = UUID.randomUUID().toString();
			Log.i(TAG, "login confirmed, session " + sessionId);
			send(activity, 4, sessionId);
		}, (dialog, which) -> send(activity, 5, "login cancelled by the player"));
	}

	public void logout(Activity activity, SDKParams params)
			throws AliNotInitException, AliLackActivityException {
		check(activity);
		Log.i(TAG, "logout " + params + ", session " + sessionId + " ended");
		sessionId = null;
	}

	public void exit(final Activity activity, SDKParams params)
			throws AliNotInitException, AliLackActivityException {
		check(activity);
		Log.i(TAG, "exit " + params);
		ask(activity, "exit", (dialog, which) -> send(activity, 15, null),
				(dialog, which) -> send(activity, 16, null));
	}

	public void pay(Activity activity, SDKParams params)
			throws AliNotInitException, AliLackActivityException {
		check(activity);
		require(params, "callbackInfo", "amount", "cpOrderId", "accountId", "signType", "sign");
		// A NumberFormatException is an IllegalArgumentException.
		double amount = Double.parseDouble(params.get("amount").toString());
		OrderInfo order = new OrderInfo("uc_order_" + ++orderCount, amount);
		Log.i(TAG, "pay " + params + ", order " + order.getOrderId() + " created, closed unpaid");
		send(activity, 7, order);
		send(activity, 8, order);
	}

	public void submitRoleData(Activity activity, SDKParams params)
			throws AliNotInitException, AliLackActivityException {
		check(activity);
		require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
		if (!(params.get("roleLevel") instanceof Long) || !(params.get("roleCTime") instanceof Long))
			throw new IllegalArgumentException("roleLevel and roleCTime must be Long");
		Log.i(TAG, "submitRoleData " + params);
	}

	private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
		if (activity == null)
			throw new AliLackActivityException();
		if (!initialised)
			throw new AliNotInitException();
	}

	private static void require(SDKParams params, String... names) {
		for (String name : names) {
			if (params.get(name) == null)
				throw new IllegalArgumentException(name + " is missing");
		}
	}

	private static void ask(Activity activity, String title, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setPositiveButton("ok", ok).setNegativeButton("cancel", cancel).show();
	}

	private void send(Activity activity, final int event, final Object argument) {
		activity.runOnUiThread(() -> {
			for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
				for (Method method : receiver.getClass().getDeclaredMethods()) {
					Subscribe subscribe = method.getAnnotation(Subscribe.class);
					if (subscribe == null || subscribe.event() != event)
						continue;
					method.setAccessible(true);
					try {
						if (method.getParameterTypes().length == 0)
							method.invoke(receiver);
						else
							method.invoke(receiver, argument);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
	}
}
