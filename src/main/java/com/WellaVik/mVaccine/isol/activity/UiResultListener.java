/*
 * Handles a dialog button by closing the dialog, setting result 1220 on the owner's activity and
 * recording scanResult 1, without finishing the activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class UiResultListener implements DialogInterface.OnClickListener {
    final ScanHandler owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.setResult(1220);
        owner.activity.scanResult = 1;
    }

    UiResultListener(ScanHandler owner) {
        this.owner = owner;
    }
}
