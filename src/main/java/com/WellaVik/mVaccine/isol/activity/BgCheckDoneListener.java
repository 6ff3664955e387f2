/*
 * Handles a dialog button by closing the dialog and ending the check activity with code 1220,
 * passed to both setResult and setResultAndBroadcasting before finishing.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgCheckDoneListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        check.setResult(1220);
        check.setResultAndBroadcasting(1220);
        check.finish();
    }

    BgCheckDoneListener(BgRtCheck check) {
        this.check = check;
    }
}
