/*
 * Dialog button handler that closes only the dialog. It sets result code 1210 and marks the scan
 * as finished, but it does not finish the activity, and it sets the static root check result to 1.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundScanDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1210);
		activity.scanFinished = true;
		BackgroundScanActivity.rootCheckResult = 1;
	}

	BackgroundScanDismissListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	final BackgroundScanActivity activity;
}
