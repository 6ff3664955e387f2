/*
 * Tracks the binding between the UI scan activity and the isolation service. On connect it wraps
 * the binder as IMvcIsolService, stores the wrapper on the activity and sets serviceBound. On
 * disconnect it clears serviceBound, and it logs a decoded message in both cases.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.TextCodec;
import com.solrelia.smartmedic.VLog;

final class UiScanServiceConnection implements ServiceConnection {
    final UiScanActivity activity;

    UiScanServiceConnection(UiScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        VLog.log(activity.TAG, TextCodec.decode(""));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stub.asInterface returns the local object when the service runs in the same process, and
        // otherwise a proxy that makes remote calls.
        activity.mvcService = IMvcIsolService.Stub.asInterface(service);
        activity.serviceBound = true;
        VLog.log(activity.TAG, BannerItem.decode(""));
    }
}
