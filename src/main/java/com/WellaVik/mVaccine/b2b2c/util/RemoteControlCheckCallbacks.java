/*
 * Runs the remote-control check each time an activity resumes. When the check is enabled and
 * CommonUtil.ckRmControl reports a hit, the listener is notified with that activity. All other
 * lifecycle events are ignored.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solrelia.smartmedic.ManagerController;

/** Checks for remote-control and mirroring apps each time a screen resumes (CommonUtil.registerCkRmOnResume). */
final class RemoteControlCheckCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * When false, onActivityResumed does nothing and the check never runs.
     */
    private final boolean enabled;
    private final ManagerController.CkRmActivityListener listener;

    RemoteControlCheckCallbacks(boolean enabled, ManagerController.CkRmActivityListener listener) {
        this.enabled = enabled;
        this.listener = listener;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Because && evaluates left to right, ckRmControl runs before the null test on listener,
        // so it still runs when no listener is set.
        if (enabled && CommonUtil.ckRmControl(activity) && listener != null) {
            listener.onRmControlDetected(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
