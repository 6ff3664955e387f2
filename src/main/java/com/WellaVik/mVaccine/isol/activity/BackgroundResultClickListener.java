/*
 * Dialog button handler that dismisses the dialog, returns result 1250, marks the scan finished
 * and closes the activity; unlike the 1240 handler it leaves the scan notification in place.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundResultClickListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1250);
		activity.scanFinished = true;
		activity.finish();
	}

	BackgroundResultClickListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}
}
