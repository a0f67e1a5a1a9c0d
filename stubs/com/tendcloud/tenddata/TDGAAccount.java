/*
 * Stand-in for TalkingData's player account: each setter records the account id and the value it
 * is given under the log tag TDGAAccount.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType { ANONYMOUS }

	private static final String TAG = "TDGAAccount";
	private final String id;

	private TDGAAccount(String id) {
		this.id = id;
	}

	public static TDGAAccount setAccount(String id) {
		Log.i(TAG, "setAccount " + id);
		return new TDGAAccount(id);
	}

	public void setAccountType(AccountType type) {
		Log.i(TAG, id + " setAccountType " + type);
	}

	public void setAccountName(String name) {
		Log.i(TAG, id + " setAccountName " + name);
	}

	public void setLevel(int level) {
		Log.i(TAG, id + " setLevel " + level);
	}

	public void setGameServer(String server) {
		Log.i(TAG, id + " setGameServer " + server);
	}
}
