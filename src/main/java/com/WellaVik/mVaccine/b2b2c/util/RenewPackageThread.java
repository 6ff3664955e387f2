package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import java.util.ArrayList;

/** Sends the renewed detection list to the telemetry server the caller names (VaccineHelper.sendApkInfos). */
public final class RenewPackageThread extends Thread {
    private final Context context;
    private final String serverUrl;
    private final ArrayList list;

    public RenewPackageThread(Context context, String serverUrl, ArrayList list) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.list = list;
    }

    @Override
    public void run() {
        // start() runs the send on this new thread. Calling run() directly would send on the
        // caller's thread instead.
        VaccineHelper.sendApkInfos(context, serverUrl, list);
    }
}
