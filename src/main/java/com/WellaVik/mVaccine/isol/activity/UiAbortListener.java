/*
 * Handles a dialog button by closing the dialog, setting result 1210 on the owner's activity,
 * finishing it and recording scanResult 2.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class UiAbortListener implements DialogInterface.OnClickListener {
    final ScanHandler owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.setResult(1210);
        owner.activity.finish();
        owner.activity.scanResult = 2;
    }

    UiAbortListener(ScanHandler owner) {
        this.owner = owner;
    }
}
