/*
 * Dialog button handler that only calls openResultLog on the background scan; it does not dismiss
 * the dialog itself.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundScanRetryListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		scan.openResultLog();
	}

	BackgroundScanRetryListener(BackgroundScan scan) {
		this.scan = scan;
	}

	final BackgroundScan scan;
}
