/*
 * Stand-in for TalkingData's virtual-currency tracking: records each charge call and its values
 * under the log tag TDGAVirtualCurrency.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
	private static final String TAG = "TDGAVirtualCurrency";

	public static void onChargeRequest(String orderId, String iapId, double amount,
			String currencyType, double virtualAmount, String paymentType) {
		Log.i(TAG, "onChargeRequest " + orderId + " " + iapId + " " + amount + " " + currencyType
				+ " " + virtualAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		Log.i(TAG, "onChargeSuccess " + orderId);
	}
}
