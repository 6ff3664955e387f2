/*
 * Handles a dialog button by closing the dialog, finishing the scan, reporting code 1210 and
 * setting the shared static rootCheckResult to 1.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgScanFinishListener implements DialogInterface.OnClickListener {


    final BackgroundScan scan;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scan.finish();
        scan.setResultAndBroadcasting(1210);
        // The field is static, so the value outlives this activity instance.
        BackgroundScanActivity.rootCheckResult = 1;
    }

    BgScanFinishListener(BackgroundScan scan) {
        this.scan = scan;
    }
}
