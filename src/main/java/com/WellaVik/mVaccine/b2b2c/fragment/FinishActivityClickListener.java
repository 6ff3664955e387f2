/*
 * Click handler that hands off to UiScanFinishFragment.finishWithResult, which picks the activity
 * result code from the fragment's stage and then closes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final UiScanFinishFragment fragment;

    FinishActivityClickListener(UiScanFinishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.finishWithResult();
    }
}
