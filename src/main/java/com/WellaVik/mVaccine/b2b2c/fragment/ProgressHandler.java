/*
 * Receives progress messages for the owner's scan and mirrors them into the owner's progress
 * dialog, showing that dialog on the first update that arrives while the activity is still
 * running.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.LogCodec;
import com.WellaVik.mVaccine.b2b2c.util.StringCodec;

final class ProgressHandler extends Handler {
    final ScanProgressTask owner;

    ProgressHandler(ScanProgressTask owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a Bundle or null; a null Bundle, or one lacking the checked key, is
        // ignored.
        Bundle bundle = (Bundle)msg.obj;
        if(bundle != null && bundle.containsKey(StringCodec.decode(""))) {
            // Bundle.getInt yields 0 when its key is absent.
            int progress = bundle.getInt(LogCodec.decode(""));
            UiScanActivity act = (UiScanActivity)owner.fragment.getActivity();
            // Updates are dropped once the activity is finishing or while no dialog exists.
            if(!act.isFinishing() && owner.progressDialog != null) {
                if(!owner.progressDialog.isShowing()) {
                    owner.progressDialog.show();
                }
                owner.progressDialog.setProgress(progress);
            }
        }
    }
}
