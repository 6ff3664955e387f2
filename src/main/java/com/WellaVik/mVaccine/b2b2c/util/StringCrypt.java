package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.isol.activity.BgRtCheck;
import com.solrelia.smartmedic.VLog;

/**
 * The periodic rooting check CommonUtil starts and stops (startRootingCheckThread): after the delay it runs
 * CommonUtil.checkRooting every interval, and on a detection opens the real-time popup (BgRtCheck) and ends.
 * Also holds hidden-string decoders: their key is not part of this source, so they pass their argument through.
 */
public final class StringCrypt extends Thread {
    private final Context context;
    private final boolean scanOption;
    private int interval = 60;
    private long delay = 0L;
    private long timerTime = 1000L;
    /**
     * volatile because requestStop writes this from another thread while the loop reads it.
     */
    private volatile boolean stopRequested = false;
    String result;

    StringCrypt(Context context, boolean scanOption) {
        // The thread can outlive any screen, so it keeps the application context, not an activity.
        this.context = context.getApplicationContext();
        this.scanOption = scanOption;
    }

    /** Seconds between two checks. */
    void setInterval(int interval) {
        this.interval = interval;
    }

    /** Milliseconds before the first check. */
    void setDelay(long delay) {
        this.delay = delay;
    }

    /** Milliseconds one interval unit lasts (shortened for debugging). */
    void setTimerTime(long timerTime) {
        this.timerTime = timerTime;
    }

    void requestStop() {
        stopRequested = true;
        // The interrupt wakes a pending sleep, so the thread stops without waiting out the rest of
        // its interval.
        interrupt();
    }

    void awaitFinish() {
        try {
            join();
        } catch (InterruptedException e) {
            // If the caller is interrupted while waiting, the interrupt flag is restored for it;
            // the thread may still be running.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        pause(delay);
        while (!stopRequested) {
            result = CommonUtil.checkRooting(context, scanOption);
            VLog.log(CommonUtil.logTag, result);
            if (isDetected(result)) {
                // NEW_TASK is required to start an activity from a non-activity context.
                context.startActivity(new Intent(context, BgRtCheck.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // After one detection the thread ends. Checking again needs a new thread.
                return;
            }
            // With the defaults this is 60 × 1000 ms, so one minute between checks.
            pause(interval * timerTime);
        }
    }

    /**
     * Only a positive integer counts as a detection. Null, empty or non-numeric results count as
     * none.
     */
    private static boolean isDetected(String result) {
        try {
            return Integer.parseInt(result) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt during any pause, the first delay included, ends the loop before the
            // next check.
            stopRequested = true;
        }
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String text(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
