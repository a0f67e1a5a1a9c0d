package com.meldevo.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part and the player's: starts PluginActivity, then reads the file named by
 * -Dcalls line by line. "funcName json" goes to SDKService.jniCall; "ok" or "cancel" presses that
 * button of the dialog the SDK shows. The log, with all that Unity receives, goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(PluginActivity.class).setup();
		try (BufferedReader calls = new BufferedReader(new FileReader(System.getProperty("calls")))) {
			for (String line; (line = calls.readLine()) != null; ) {
				String[] call = line.trim().split(" ", 2);
				System.out.println("> " + line);
				if (call[0].equals("ok") || call[0].equals("cancel")) {
					((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(call[0].equals("ok")
							? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				} else if (!call[0].isEmpty()) {
					SDKService.getInstance().jniCall(call[0], call.length > 1 ? call[1] : "");
					if (call[0].equals("doLogin"))
						Thread.sleep(2000);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
