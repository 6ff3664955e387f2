/*
 * Handles a dialog button for the check activity by closing the dialog, reporting result code 1200
 * and finishing the activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgCheckCancelListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    BgCheckCancelListener(BgRtCheck check) {
        super();
        this.check = check;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The result is set before finish so that the caller receives 1200.
        this.check.setResult(1200);
        this.check.finish();
    }
}
