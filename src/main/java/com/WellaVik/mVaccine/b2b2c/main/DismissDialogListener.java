/*
 * Closes the clicked dialog for any button. It keeps the activity but uses only the dialog.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	final MainActivity activity;
	DismissDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
