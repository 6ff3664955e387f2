/*
 * Handles a dialog button that stops the background scan. It reports code 1210, finishes, calls
 * closeApp, sets rootCheckResult to 2 and removes the scan notification.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

final class BgScanStopListener implements DialogInterface.OnClickListener {


    final BackgroundScan scan;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scan.setResultAndBroadcasting(1210);
        scan.finish();
        scan.closeApp();
        // The value 2 differs from the 1 stored by the finish and alert handlers, so the two
        // outcomes leave different values in the shared field.
        BackgroundScanActivity.rootCheckResult = 2;
        NotificationUtil.cancelNotification(scan.getApplicationContext(), BackgroundScan.NOTIFICATION_ID_SCAN);
    }

    BgScanStopListener(BackgroundScan scan) {
        this.scan = scan;
    }
}
