package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import com.pelbelio.myotp.R;

import java.util.ArrayList;
import java.util.List;

/** Settings the scan screens share while they run. */
public final class Global {
    public static boolean debug = false;
    /** 1 while the scan runs in the background (BackgroundScanActivity's extras). */
    public static int bBackgroundScan = 0;
    /** 1 shows the about screen, -1 closes it, 0 neither. */
    public static int bShowAbout = 0;
    /**
     * Read by ToastMessage. False silences every scan notice.
     */
    public static boolean bShowToast = true;
    public static boolean bShowWarning = true;
    public static boolean bDualEngine = false;
    public static boolean useBroadcast = false;
    public static boolean checkRootProcess = false;
    /**
     * Static, so the list lives as long as the process.
     */
    public static List mainBtmBanners = new ArrayList();

    /** Shows the scan notice with the given handler message code, unless toasts are turned off. */
    public static void ToastMessage(Context context, int code) {
        if (bShowToast) {
            Toast.makeText(context, context.getString(R.string.mvaccine_toast, code), Toast.LENGTH_SHORT).show();
        }
    }

    private Global() {
    }
}
