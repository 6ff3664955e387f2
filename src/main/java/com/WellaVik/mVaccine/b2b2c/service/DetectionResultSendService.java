/*
 * Runs a short-lived service that sends a result broadcast with code 1100 each time it is started
 * and then stops itself. It also holds a helper that builds an intent for ResultLogActivity.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.activity.ResultLogActivity;
import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.IntentUtil;

public final class DetectionResultSendService extends Service{
	private final String placeholder;
	
	public DetectionResultSendService() {
		placeholder = "";
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentUtil.broadcastResult(this, 1100);
		stopSelf();
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}
	
    private void sendResultLog(){
		// Opens the log screen with one string extra and three boolean extras set to false.
		Intent mi = new Intent(this, ResultLogActivity.class);
		mi.putExtra(VaccineConfig.text(""), BannerItem.text(""));
		mi.putExtra(VaccineConfig.text(""), false);
		mi.putExtra(BannerItem.text(""), false);
		mi.putExtra(VaccineConfig.text(""), false);
		startActivity(mi);
	}
}
