// Stand-in for the AppIron app-attestation service (a vendor's service that can't be had here).
// Attestation is not available on this host: authenticateApp always refuses with an AppIronException,
// so the app's own failure branch runs.
package com.barun.appiron.android;

import android.content.Context;

public class AppIron {
    /** The refusal's code (in the 11xx group the app reports to its server). */
    public static final int ERROR_NOT_AVAILABLE = 1100;

    private final Context context;

    private AppIron(Context context) {
        this.context = context;
    }

    public static AppIron getInstance(Context context) {
        return new AppIron(context.getApplicationContext());
    }

    public AppIronResult authenticateApp(String key, int timeoutMillis) throws AppIronException {
        throw new AppIronException(ERROR_NOT_AVAILABLE, "App attestation is not available");
    }
}
