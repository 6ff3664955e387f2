package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgCheckCloseListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        check.closeNotifiationBar();
        dialog.dismiss();
        check.setResult(1210);
        check.finish();
        check.moveTaskToBack(true);
        check.SetResultAndBroadcasting(1210);
        check.finish();
    }

    BgCheckCloseListener(BgRtCheck check) {
        this.check = check;
    }
}
