/*
 * Dialog button handler that dismisses the dialog, sets result code 1200 on the background scan
 * activity, marks its scan as finished and then finishes the activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundScanCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1200);
		activity.scanFinished = true;
		activity.finish();
	}

	BackgroundScanCancelListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	final BackgroundScanActivity activity;
}
