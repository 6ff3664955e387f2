/*
 * Handles a dialog button by calling startResultLog on the background scan activity; this handler
 * does not dismiss the dialog.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ScanRetryListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanRetryListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startResultLog();
    }
}
