/*
 * Closes the hosting activity on click with result code 1100, the same code UiScanFinishFragment
 * returns for its third stage.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.View;

final class CloseResultListener implements View.OnClickListener {
    final UiScanResultFragment fragment;

    CloseResultListener(UiScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The result is set before finish so the caller receives it.
        fragment.getActivity().setResult(1100);
        fragment.getActivity().finish();
    }
}
