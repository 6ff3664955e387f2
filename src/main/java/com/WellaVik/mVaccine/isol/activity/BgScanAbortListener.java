/*
 * Handles a dialog button on the background scan screen by calling closeApp, closing the dialog,
 * reporting code 1240 through setResultAndBroadcasting and finishing the scan activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgScanAbortListener implements DialogInterface.OnClickListener {


    final BackgroundScan scan;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scan.closeApp();
        dialog.dismiss();
        scan.setResultAndBroadcasting(1240);
        scan.finish();
    }

    BgScanAbortListener(BackgroundScan scan) {
        this.scan = scan;
    }
}
