package com.pelbelio;

import android.app.NotificationChannel;

import com.pelbelio.myotp.activities.HybridWebActivity;

public final class d$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static void m() {
    }

    public static void m(HybridWebActivity hybridWebActivity, int i, int i2, int i3) {
        hybridWebActivity.overrideActivityTransition(i, i2, i3);
    }
}
