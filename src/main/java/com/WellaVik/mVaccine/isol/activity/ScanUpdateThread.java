/*
 * Runs the activity's scanner on a separate worker thread, and does nothing if no scanner is set.
 */
package com.WellaVik.mVaccine.isol.activity;

final class ScanUpdateThread extends Thread {
    final BackgroundScanActivity activity;

    ScanUpdateThread(BackgroundScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.scanner != null) {
            activity.scanner.scan();
        }
    }
}
