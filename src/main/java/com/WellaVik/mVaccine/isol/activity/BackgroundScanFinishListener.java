/*
 * Dialog button handler that passes result code 1100 to the background scan through
 * setResultAndBroadcasting and then finishes it.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundScanFinishListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		scan.setResultAndBroadcasting(1100);
		scan.finish();
	}

	BackgroundScanFinishListener(BackgroundScan scan) {
		this.scan = scan;
	}

	final BackgroundScan scan;
}
