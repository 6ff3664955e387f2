/*
 * Receives a broadcast and reads an int extra, keyed by an AccountData.decode result and
 * defaulting to 0, without keeping the value.
 */
package com.pelbelio.myotp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbelio.AccountData;

public class CodeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getIntExtra(AccountData.decode(""), 0);
	}
}
