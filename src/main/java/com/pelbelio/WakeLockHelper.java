package com.pelbelio;

import android.content.Context;
import android.os.PowerManager;

/**
 * 화면을 켜 두는 WakeLock 획득/해제
 */
public class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    /*
    * WakeLock 생성
    * */
    public static void acquireWakeLock(Context context) {
        if(wakeLock != null) {
            return;
        }

        PowerManager powerManager = context.getSystemService(PowerManager.class);
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                ActivityStack.decode(""));
        wakeLock.acquire();
    }
    /*
    * WakeLock 해제
    * */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
