/*
 * Handles a dialog button by collapsing the notification bar and reporting code 1210 both as the
 * activity result and through setResultAndBroadcasting. It then sends the task to the background
 * and finishes.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgCheckCloseListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        check.closeNotificationBar();
        dialog.dismiss();
        check.setResult(1210);
        check.finish();
        check.moveTaskToBack(true);
        check.setResultAndBroadcasting(1210);
        check.finish();
    }

    BgCheckCloseListener(BgRtCheck check) {
        this.check = check;
    }
}
