/*
 * Dialog button handler that only dismisses the dialog and sets the activity's runFromService
 * flag, leaving the activity open instead of finishing it.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundDismissClickListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.runFromService = true;
	}
	BackgroundDismissClickListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}
}
