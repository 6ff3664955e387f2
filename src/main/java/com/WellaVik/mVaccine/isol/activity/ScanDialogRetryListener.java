/*
 * Handles a dialog button by dismissing the activity's stored alert dialog, cancelling any
 * existing scanner and posting message 97 to the activity's handler.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ScanDialogRetryListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanDialogRetryListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
        // The null check covers the case where no scanner has been created yet.
        if (activity.scanner != null) {activity.scanner.cancelScan();}
        activity.handler.sendEmptyMessage(97);
    }
}
