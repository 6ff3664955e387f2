/*
 * Thread body that runs ScanActivity's scanner on this thread when one is set, and logs afterwards
 * only if Global.debug is on; with no scanner it does nothing.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;

final class ScanActivityThread extends Thread {
	final ScanActivity activity;

	ScanActivityThread(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.scanner != null) {
			activity.scanner.scan();
			if( Global.debug )
				 Log.d(ScanActivity.TAG, DeviceIdStore.decrypt(""));
		}
	}
}
