/*
 * Forwards each Message to BackgroundScanActivity.handleMessage on the looper of the thread that
 * built this Handler. Once the weakly held activity has been collected, get() returns null and
 * incoming messages are dropped without any effect.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Static Handler for BackgroundScanActivity
 * Holds WeakReference to Activity to prevent memory leaks
 */
final class BackgroundScanHandler extends Handler {
    private final WeakReference activityRef;

    public BackgroundScanHandler(BackgroundScanActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message message) {
        BackgroundScanActivity activity = (BackgroundScanActivity) this.activityRef.get();
        if (activity != null) {
            activity.handleMessage(message);
        }
    }
}
