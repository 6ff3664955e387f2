package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

final class ScanNotifyFinishListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(1200);
        activity.scanFinished = true;
        activity.finish();
        NotificationUtil.cancelNotification(activity.getApplicationContext(), 12345);
    }

    ScanNotifyFinishListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
