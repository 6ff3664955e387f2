/*
 * Click handler for a BackgroundScanActivity dialog. It dismisses the dialog, sets result code
 * 1200 and flags scanFinished, then finishes the activity and cancels the NOTIFICATION_ID_SCAN
 * notification through the application context.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

final class BackgroundExitListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.setResult(1200);
        this.activity.scanFinished = true;
        this.activity.finish();
        NotificationUtil.cancelNotification(this.activity.getApplicationContext(), BackgroundScanActivity.NOTIFICATION_ID_SCAN);
    }

    BackgroundExitListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
