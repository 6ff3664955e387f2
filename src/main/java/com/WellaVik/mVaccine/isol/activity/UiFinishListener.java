package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class UiFinishListener implements DialogInterface.OnClickListener {
    final DialogOwnerActivity owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.setResult(1200);
        owner.activity.finish();
    }

    UiFinishListener(DialogOwnerActivity owner) {
        this.owner = owner;
    }
}
