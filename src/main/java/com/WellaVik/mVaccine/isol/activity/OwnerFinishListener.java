/*
 * Dialog button handler that dismisses the dialog and then ends the ScanHandler's activity with
 * result code 1250, where the dismiss handler would leave the activity open.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class OwnerFinishListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.activity.setResult(1250);
		owner.activity.finish();
	}

	OwnerFinishListener(ScanHandler owner) {
		this.owner = owner;
	}

	final ScanHandler owner;
}
