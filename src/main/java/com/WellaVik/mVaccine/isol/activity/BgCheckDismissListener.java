/*
 * Handles a dialog button by closing the dialog and finishing the check activity with result code
 * 1210, without any broadcast.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgCheckDismissListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        check.setResult(1210);
        check.finish();
    }

    BgCheckDismissListener(BgRtCheck check) {
        this.check = check;
    }
}
