/*
 * Handles one install event per start command. The intent must have an action and extras, with the
 * expected action and package key. On Android O and later it runs in the foreground under
 * notification 13233. A non-system package goes to an InstallTask thread; any other case stops the
 * service. onDestroy cancels that same notification id.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

public final class OnInstallService extends Service {

	/**
	 * The latest start id, kept only for the stop log line.
	 */
	private int startId;
	final String logTag;

	public OnInstallService() {
		logTag = "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(VaccineConfig.text(""));
			notificationManager.cancel(13233);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;

		if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
			// Sets the same debug flag in both Constants and Global from the intent extra.
			Constants.debug = Global.debug = intent.getBooleanExtra(VaccineConfig.text(""), false);
			Bundle bundle = intent.getExtras();

			// A wrong action or a missing package key ends the command with a location-tagged
			// stop.
			if (!intent.getAction().equals(VaccineConfig.text(""))
					|| !bundle.containsKey(VaccineConfig.text(""))) {
				stop(VaccineConfig.text(""));
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundNotification();
				}
				String packageName = bundle.getString(VaccineConfig.text(""));
				PackageManager pm = getApplicationContext().getPackageManager();
				// System apps are skipped. The service stops without starting an InstallTask.
				if (!VaccineHelper.isSystemApp(pm, packageName)) {
					new InstallTask(this, packageName).start();
				} else {
					stop();
				}
			}
		} else {
			stop(VaccineConfig.text(""));
		}

		return START_NOT_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void startForegroundNotification() {
		String id = VaccineConfig.text("");
		getString(getResourceId(VaccineConfig.text(""),
				VaccineConfig.text("")));
		String commingMsg = getString(getResourceId(VaccineConfig.text(""), VaccineConfig.text("")));
		String showMsg = getString(getResourceId(VaccineConfig.text(""), VaccineConfig.text("")));

		Notification notification = NotificationUtil.buildNotification(getApplicationContext(), null, commingMsg, showMsg,
				showMsg, getResourceId(VaccineConfig.text(""), id), true, false);
		int myId = 13233;
		startForeground(myId, notification);
	}
	
	void stop() {
		stop("");
	}
	/**
	 * Logs the caller's location and start id, then calls stopSelf().
	 */
	void stop(String loc) {
		VLog.d(logTag, VaccineConfig.text("") + loc + VaccineConfig.text("") + startId);
		stopSelf();
	}

	public int getResourceId(String type, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists in this package.
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
