/*
 * Click handler for ScanActivity's finishDialog. It dismisses that dialog rather than the one
 * passed in, cancels the scan when a scanner exists, sets isRooted and posts empty message 16 to
 * uiHandler.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ScanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishDialog.dismiss();
        // The null check lets the flag and message steps run even when there is no scanner.
        if (this.activity.scanner != null) {
            this.activity.scanner.cancelScan();
        }

        this.activity.isRooted = true;
        this.activity.uiHandler.sendEmptyMessage(16);
    }

    ScanDialogListener(ScanActivity activity) {
        this.activity = activity;
    }
}
