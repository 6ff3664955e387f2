/*
 * Forwards a check-all toggle to the adapter: whenever the box changes,
 * ScanResultAdapter.checkAllItems receives the new state, true when checked and false when
 * cleared.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

final class CheckAllListener implements CompoundButton.OnCheckedChangeListener {
    final UiScanResultFragment fragment;
    final ScanResultAdapter adapter;

    CheckAllListener(UiScanResultFragment fragment, ScanResultAdapter adp) {
        this.fragment = fragment;
        this.adapter = adp;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.checkAllItems(isChecked);
    }
}
