/*
 * Restarts the owner's scan on click, but only while retryEnabled is set: the scanner, if present,
 * is started, then retryRunnable is handed to the UI thread.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.view.View;

import com.WellaVik.mVaccine.isol.activity.UiScanActivity;

final class ScanRetryListener implements View.OnClickListener {
    final ScanProgressTask owner;

    ScanRetryListener(ScanProgressTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if(owner.retryEnabled) {
            if(owner.scanner != null) {
                owner.scanner.startScan();
            }
            // Clicks arrive on the UI thread, where runOnUiThread runs the runnable at once, so
            // retryRunnable completes before onClick returns.
            Activity act = owner.fragment.getActivity();
            ((UiScanActivity)act).runOnUiThread(owner.retryRunnable);
        }
    }
}
