/*
 * Handles a dialog button by closing the dialog, setting result 1210 on the owner's activity and
 * recording scanResult 1, leaving the activity open.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class UiDialogAckListener implements DialogInterface.OnClickListener {
    final ScanHandler owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.setResult(1210);
        owner.activity.scanResult = 1;
    }

    UiDialogAckListener(ScanHandler owner) {
        this.owner = owner;
    }
}
