/*
 * Hands the engine's package-list callback on to VaccineHelper.queryPkgInfoCallback, with the
 * context, server URL and listener fixed at construction.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.util.ArrayList;
import java.util.List;

/** Sends the packages the engine reports to the package-information server (VaccineHelper.requestPkgInfo). */
final class PkgInfoCallback implements SmartMedicJni.ApkInfoCallback {
    private final Context context;
    private final String url;
    private final PkgInfoListener listener;

    PkgInfoCallback(Context context, String url, PkgInfoListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onApkInfo(List<String> apkinfolist) {
        // The reported list is copied into a new ArrayList, so the helper gets its own list and
        // not the engine's.
        VaccineHelper.queryPkgInfoCallback(context, url, listener, new ArrayList(apkinfolist));
    }
}
