/*
 * Handles the OK button of a dialog held by the owning handler's activity. It turns on automatic
 * scanning, dismisses the active dialog and clears the activity's reference to it.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

final class ConfirmDialogOkListener implements View.OnClickListener {
    final ScanHandler owner;

    @Override
    public void onClick(View view) {
        owner.activity.isAutoScan = true;
        owner.activity.activeDialog.dismiss();
        owner.activity.activeDialog = null;
    }

    ConfirmDialogOkListener(ScanHandler owner) {
        this.owner = owner;
    }
}
