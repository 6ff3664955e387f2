/*
 * Dialog button handler that dismisses the dialog and sets runScanOnly on the activity held by the
 * given ScanHandler, without finishing that activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class OwnerDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.activity.runScanOnly = true;
	}

	OwnerDismissListener(ScanHandler owner) {
		this.owner = owner;
	}

	final ScanHandler owner;
}
