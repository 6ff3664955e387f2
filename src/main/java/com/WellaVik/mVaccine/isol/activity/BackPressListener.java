/*
 * Forwards a view click to the activity's back-press handling, so the view acts like the system
 * back key.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

final class BackPressListener implements View.OnClickListener {
    final BackgroundScanActivity activity;

    BackPressListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
