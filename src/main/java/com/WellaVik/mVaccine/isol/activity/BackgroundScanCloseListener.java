/*
 * Dialog button handler that ends the background scan activity with result code 1210, sets the
 * shared static root check result to 2 and cancels the scan notification.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

final class BackgroundScanCloseListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1210);
		activity.scanFinished = true;
		activity.finish();
		// The value is static, so it stays set after this activity instance is gone and later code
		// reads 2.
		BackgroundScanActivity.rootCheckResult = 2;

		NotificationUtil.cancelNotification(activity.getApplicationContext(), BackgroundScanActivity.NOTIFICATION_ID_SCAN);
	}

	BackgroundScanCloseListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	final BackgroundScanActivity activity;
}
