/*
 * Dialog button handler that closes the background scan screen with result code 1240, marks the
 * scan finished, and then removes the scan notification.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

final class BackgroundAllowClickListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;

	BackgroundAllowClickListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1240);
		activity.scanFinished = true;
		activity.finish();
		// The application context is used here because the activity has already been asked to
		// finish.
		NotificationUtil.cancelNotification(activity.getApplicationContext(), BackgroundScanActivity.NOTIFICATION_ID_SCAN);
	}
}
