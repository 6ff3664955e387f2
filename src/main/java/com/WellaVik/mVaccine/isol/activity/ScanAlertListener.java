/*
 * Handles a dialog button by closing the alert, setting result 1220, marking the activity's scan
 * as finished and setting the shared static rootCheckResult to 1.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ScanAlertListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanAlertListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The activity is not finished here, so this result is delivered only when the activity
        // finishes later.
        activity.setResult(1220);
        activity.scanFinished = true;
        BackgroundScanActivity.rootCheckResult = 1;
    }
}
