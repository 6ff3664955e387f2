/*
 * Handles a dialog button that leaves the scan screen with result 1100. When the scan came from
 * one decoded source, it also cancels the scan and result notifications.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringKeys;

final class ScanExitListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(1100);
        // Logs only when Global.debug is set, appending the current value of CommonUtil.isRun.
        if (Global.debug) {
            Log.d(BackgroundScanActivity.TAG, StringKeys.decode("") + CommonUtil.isRun);
        }
        // setResult runs before finish, so the caller receives 1100.
        activity.finish();
        // equals is called on the decoded constant, so a null scanSource returns false and skips
        // the cancels instead of throwing.
        if (StringKeys.decode("").equals(activity.scanSource)) {
            // The manager is fetched again and stored on the activity each time this branch runs.
            activity.notificationManager = (NotificationManager) activity.getSystemService(StringKeys.decode(""));
            activity.notificationManager.cancel(BackgroundScanActivity.NOTIFICATION_ID_SCAN);
            activity.notificationManager.cancel(BackgroundScanActivity.NOTIFICATION_ID_RESULT);
        }
    }

    ScanExitListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
