/*
 * Handles a dialog button that ends the background scan with code 1200. It reports the code,
 * closes the dialog, finishes, calls closeApp and removes the scan notification.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

final class BgScanCancelListener implements DialogInterface.OnClickListener {


    final BackgroundScan scan;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scan.setResultAndBroadcasting(1200);
        dialog.dismiss();
        scan.finish();
        scan.closeApp();
        // The application context stays valid after the activity has finished, so the notification
        // can still be cancelled.
        NotificationUtil.cancelNotification(scan.getApplicationContext(), BackgroundScan.NOTIFICATION_ID_SCAN);
    }

    BgScanCancelListener(BackgroundScan scan) {
        this.scan = scan;
    }
}
