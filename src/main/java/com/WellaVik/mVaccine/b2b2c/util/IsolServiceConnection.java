package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.IMvcIsolService;

/** Connection to the isolated Magisk-check service that CommonUtil.initMvaccine binds for the rooting checks. */
final class IsolServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommonUtil.mvcIsolService = IMvcIsolService.Stub.asInterface(service);
        CommonUtil.mvcIsolated = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. mvcIsolService still holds the disconnected proxy.
        CommonUtil.mvcIsolated = false;
    }
}
