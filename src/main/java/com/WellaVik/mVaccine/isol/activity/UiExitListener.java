package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class UiExitListener implements DialogInterface.OnClickListener {
    final ScanHandler owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.setResult(1200);
        owner.activity.finish();
    }

    UiExitListener(ScanHandler owner) {
        this.owner = owner;
    }
}
