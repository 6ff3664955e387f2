/*
 * Handles a dialog button by dismissing the activity's stored alert dialog and starting a new
 * ScanUpdateThread, so the scan runs off the UI thread.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ScanRescanListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
        new ScanUpdateThread(activity).start();
    }

    ScanRescanListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
