package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.solrelia.smartmedic.VLog;

/** Runs the emulator check off the main thread and reports it to the caller's listener. */
final class EmulatorCheckRunnable implements Runnable {
    private final Context context;
    private final CommonUtil.CkEmListener listener;
    private final String target;

    EmulatorCheckRunnable(Context context, CommonUtil.CkEmListener listener, String target) {
        this.context = context;
        this.listener = listener;
        this.target = target;
    }

    @Override
    public void run() {
        // Runs on whatever thread runs this runnable.
        boolean detected = CommonUtil.isEmulator(context);
        VLog.log(target, String.valueOf(detected));
        if (listener != null) {
            // The listener is called on that same thread, not necessarily the main thread. A null
            // listener gets only the log.
            listener.OnFinished(detected);
        }
    }
}
