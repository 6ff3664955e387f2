package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {
    final ScanActivity activity;

    @Override
    public void onClick(View view) {
        if (this.activity.isFinished && !this.activity.cancelled) {
            this.activity.showFinishDialog();
        }
    }

    ScanClickListener(ScanActivity activity) {
        this.activity = activity;
    }
}
