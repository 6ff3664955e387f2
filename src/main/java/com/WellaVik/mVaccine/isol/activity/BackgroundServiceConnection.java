/*
 * Tracks the binding to the isolation service for BackgroundScanActivity. On connection it wraps
 * the binder with the AIDL stub's asInterface, stores the result in rootingService and sets
 * serviceBound. On disconnection it only clears serviceBound and leaves the last rootingService
 * reference in place.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.solrelia.smartmedic.VLog;

 final class BackgroundServiceConnection implements ServiceConnection {
	final BackgroundScanActivity activity;

	BackgroundServiceConnection(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.rootingService = IMvcIsolService.Stub.asInterface(service);
		activity.serviceBound = true;
		VLog.log(BackgroundScanActivity.TAG, VaccineConfig.decrypt(""));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// unexpectedly disconnected
		activity.serviceBound = false;
		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
	}
}
