/*
 * Tracks the IMvcIsolService binding for ScanActivity and logs each event. On connect it wraps the
 * binder with the stub's asInterface, stores the result and sets serviceBound to true. On
 * disconnect it only clears serviceBound and leaves the stored interface in place.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;
import com.solrelia.smartmedic.VLog;

final class ScanServiceConnection implements ServiceConnection {
	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		activity.serviceBound = false;
		VLog
				.log(ScanActivity.TAG, VaccineConfig
						.decode(""));
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		activity.isolService = IMvcIsolService.Stub
				.asInterface(service);
		activity.serviceBound = true;
		VLog
				.log(ScanActivity.TAG, StringCrypt
						.decode(""));
	}

	ScanServiceConnection(ScanActivity activity) {
		this.activity = activity;
	}

	final ScanActivity activity;
}
