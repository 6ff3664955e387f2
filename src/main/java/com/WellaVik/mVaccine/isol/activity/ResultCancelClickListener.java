/*
 * Dialog button handler that dismisses the dialog and finishes the ScanHandler's activity with
 * result code 1240.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ResultCancelClickListener implements DialogInterface.OnClickListener {
	final ScanHandler owner;

	ResultCancelClickListener(ScanHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.activity.setResult(1240);
		owner.activity.finish();
	}
}
