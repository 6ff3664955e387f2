/*
 * Handles a dialog button by closing the finish dialog, clearing both cancel flags and starting a
 * new ScanActivityThread on the scan activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class ScanRestartListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ScanRestartListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishDialog.dismiss();
        // The flags are reset before the thread starts, so the new run does not see the previous
        // cancel.
        activity.cancelled = false;
        activity.scanCancelRequested = false;
        new ScanActivityThread(activity).start();
    }
}
