/*
 * Drives the native engine's scans. Each start method records a scan kind in mode, marks scanning,
 * and runs scan() on a new thread. scan() calls onScanStart, then one engine check chosen by mode,
 * then onScanFinish and onScanState(false). The engine object is built lazily by jni() from
 * Constants.license_key and Constants.site_id, so those must be set before the first call that
 * needs it. release drops the object, and the next call builds a fresh one. onEvent and
 * onRootEvent, the callbacks handed to that engine, split each message into the two strings passed
 * to onScanItem.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedicScanner;

/**
 * Runs the native engine's checks through {@link SmartMedicJni} and reports them to an {@link OnScanListener}.
 */
public final class SmartMedicScannerImpl implements SmartMedicScanner, SmartMedicJni.Callback {

    /**
     * SCAN is the initial value of mode, so calling scan() directly before any start method runs
     * checkAllDefault.
     */
    private static final int SCAN = 0, FULL = 1, QUICK = 2, LEVEL = 3;

    private final Context context;
    private SmartMedicJni jni;
    private OnScanListener listener;
    private String option;
    private String path = "";
    private int level;
    private int timeout;
    private boolean deepScan;
    private int mode = SCAN;
    /**
     * Volatile because scan() writes it on the worker thread while isScanning reads it from other
     * threads.
     */
    private volatile boolean scanning;

    public SmartMedicScannerImpl(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on the same monitor as release, so two first callers share one engine and
     * release cannot clear it while it is being built.
     */
    private synchronized SmartMedicJni jni() {
        if (jni == null) {
            jni = new SmartMedicJni(context, this, Constants.license_key, Constants.site_id);
        }
        return jni;
    }

    public void setScanListener(OnScanListener listener) { this.listener = listener; }

    public void setScanOption(String option) { this.option = option; }

    /**
     * A null path is stored as "" so the listener's start and finish callbacks never receive null.
     */
    public void setScanPath(String path) { this.path = path == null ? "" : path; }

    public void setScanLevel(int level) { this.level = level; }

    public void setTimeout(int seconds) { this.timeout = seconds; }

    public void setDeepScan(boolean deepScan) { this.deepScan = deepScan; }

    public void startScan() { start(SCAN); }

    public void startFullScan() { start(FULL); }

    public void startQuickScan() { start(QUICK); }

    public void startLevelScan() { start(LEVEL); }

    /**
     * mode and scanning are set before Thread.start, so the worker sees the new mode and
     * isScanning already answers true when this returns.
     */
    private void start(int mode) {
        this.mode = mode;
        scanning = true;
        new Thread(new Runnable() {
            public void run() {
                scan();
            }
        }).start();
    }

    public boolean isScanning() { return scanning; }

    /**
     * Runs the last started kind of scan on the caller's thread.
     */
    public void scan() {
        scanning = true;
        // The listener is read once, so the same listener gets both the start and the finish calls
        // even if setScanListener runs mid-scan.
        OnScanListener l = listener;
        // The second argument is the number of installed packages, counted by the package manager
        // when the scan starts.
        if (l != null) l.onScanStart(path, context.getPackageManager().getInstalledPackages(0).size());
        SmartMedicJni engine = jni();
        // FULL gives checkAll(true) and QUICK gives checkAllOptions(false, true). LEVEL passes
        // true only for level 2 or more, so level 1 gives checkAll(false). Any other mode gives
        // checkAllDefault.
        if (mode == FULL) engine.checkAll(true);
        else if (mode == QUICK) engine.checkAllOptions(false, true);
        else if (mode == LEVEL) engine.checkAll(level > 1);
        else engine.checkAllDefault();
        // Cleared before the finish callbacks so a listener sees isScanning false there. An
        // exception from the engine skips this line and both callbacks.
        scanning = false;
        if (l != null) {
            l.onScanFinish(path);
            l.onScanState(false);
        }
    }

    /** stops handling the engine's events */
    public void stopScan() { jni().stopEvents(); }

    public void cancelScan() {
        jni().cancelCheck();
        // Cleared at once, without waiting for scan() on the worker thread to return.
        scanning = false;
    }

    public void skipRootScan() { jni().cancelPendingCheck(); }

    public synchronized void release() {
        // Unlike jni(), this never builds an engine just to stop it.
        if (jni != null) jni.stopEvents();
        jni = null;
    }

    /**
     * @param rootingInfo receives the package of a rooting application in its first element
     * @return the engine's rooting result
     */
    public String checkRooting(boolean checkFiles, String[] rootingInfo) {
        return jni().checkRootPackage(context, checkFiles, rootingInfo);
    }

    public String scan(String filesDir, String fileName) {
        // deepScan picks the check that also takes the files directory; otherwise only the file
        // name is passed.
        return deepScan ? jni().checkFilePath(filesDir, fileName) : jni().checkFile(fileName);
    }

    public void onEvent(int index, String msg) {
        OnScanListener l = listener;
        if (l == null) return;
        // Limit 2 keeps everything after the first separator in the second part. A message with no
        // separator yields "" as the item's second value.
        String[] item = msg.split(AutoConnections.decode(""), 2);
        l.onScanItem(item[0], item.length > 1 ? item[1] : "");
    }

    public void onRootEvent(int index, String msg) {
        // Root events reach the listener exactly as scan events do.
        onEvent(index, msg);
    }
}
