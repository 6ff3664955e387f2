/*
 * Handles a dialog button by closing the dialog, reporting code 1250 through
 * setResultAndBroadcasting and finishing the background scan activity, without cancelling any
 * notification.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgScanDismissListener implements DialogInterface.OnClickListener {


    final BackgroundScan scan;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scan.setResultAndBroadcasting(1250);
        scan.finish();
    }

    BgScanDismissListener(BackgroundScan scan) {
        this.scan = scan;
    }
}
