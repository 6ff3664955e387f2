package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.util.List;

/** When the engine has listed the packages, reports the saved app list to the server (VaccineHelper.queryPkgList). */
final class PkgListCallback implements SmartMedicJni.ApkInfoCallback {
    private final Context context;
    private final String url;
    private final PkgInfoListener listener;

    PkgListCallback(Context context, String url, PkgInfoListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onApkInfo(List<String> apkinfolist) {
        // The engine's list is not passed on. What gets reported is the app list loaded from the
        // device (loadAppList).
        VaccineHelper.reportPackageMaps(context, url, listener, VaccineHelper.loadAppList(context));
    }
}
