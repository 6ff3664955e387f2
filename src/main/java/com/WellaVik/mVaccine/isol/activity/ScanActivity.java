/*
 * Runs a scan screen. onCreate reads many launch extras into fields, decides whether the dual
 * engine may stay on, and optionally binds an isolation service. It then finishes early, posts a
 * message and returns, or starts a ScanWorkerThread. runScanFlow and runUpdateFlow block with
 * Thread.sleep polling and report only by posting numbered messages to uiHandler. Their state is
 * shared through instance fields, a static database manager and static flags on helper classes.
 * Layouts, views, strings and extra keys are all looked up by name at runtime through
 * getResourceId and the string helpers.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class ScanActivity extends Activity {
    /**
     * Request code used by openResultLog; onActivityResult finishes this activity with the child's
     * result code only when this code comes back.
     */
    public static final int REQUEST_RESULT_LOG = 777;

    // ── State constants ────────────────────────────────────────────────────────
    private static final int STATE_IDLE    = 1;
    private static final int STATE_ABORTED = 2;
    /**
     * Default for the flags extra; with 0 no bit is set, so the isolation service is never bound
     * and hasMagisk returns false.
     */
    private static final int FLAG_NONE     = 0;

    boolean showDetailedLog;
    boolean showToastOnSuccess;
    boolean hideScanButton = false;
    boolean autoCloseOnFinish;
    boolean notifyOnUpdate;
    private boolean showResult;
    boolean extraScanOption;
    boolean needsUpdate = false;
    boolean needsNetworkUpdate = false;
    private boolean verboseLog;
    boolean updateRequired = false;
    private boolean showToast = true;
    private boolean showWarning = true;
    boolean isLogging = false;
    boolean skipRootCheck;
    boolean cancelled = false;
    boolean isRooted = false;
    boolean isFinished = false;
    boolean runScanOnly;
    private boolean forceRescan;
    boolean isDualEngine = false;
    boolean dualEngineOption = false;
    boolean checkEngine = false;
    boolean reportToServer = false;
    boolean isInstalledFlag = false;
    boolean isAutoScan = false;
    private boolean restartPending;

    /**
     * Static, so it is created once per process and reused by every later instance of this
     * activity.
     */
    static DBManager dbManager;

    static String TAG = "";

    int     suspiciousCount;
    int     maxProgress;
    int     currentProgress;
    int     infectedCount;
    int     scanType = 1;
    long    scanStartTime;
    /**
     * Gate polled by runScanFlow: 0 keeps that method waiting, 1 lets the scan proceed, and 2
     * skips the scanning block entirely.
     */
    int     scanResult = 0;
    /**
     * Set by showFinishDialog and read in the dual-engine polling loop of runScanFlow, which then
     * calls cancelScan while the scanner still reports scanning.
     */
    boolean scanCancelRequested = false;

    private int     scanTimeout    = 1;

    AlertDialog  finishDialog;
    ProgressDialog progressDialog;

    static ReentrantLock scanLock = new ReentrantLock();

    String resultPath   = "";
    String resultText   = "";
    String licenseKey   = "";

    SmartMedicScannerImpl scanner;
    SmartMedicUpdater updater;
    private String packageName;
    String resultLog;
    private String vListKey;
    private boolean launchedFromBackground;
    ProgressWheel progressWheel;
    Map appInfoMap;
    ArrayList resultList;
    String scanMessage;

    Button scanButton;
    TextView titleView;
    TextView descriptionView;
    TextView statusView;
    TextView versionView;

    private boolean checkUpdateOnStart;
    private boolean licenseCheckEnabled;
    private boolean integrityCheckEnabled = true;
    private boolean verifyIntegrity = false;
    private boolean checkRemoteControl;
    private int     rootingDelayExit;
    private int     scanFlags;
    private boolean shouldScanAll;
    private boolean forceSkipUpdate = false;
    private boolean showRootWarning = false;
    private boolean showSuspicious = false;

    String updateUrl      = "";
    String updateMessage  = "";
    String licenseSerial  = "";
    String rootingAppName = "";

    private String installPath = "";
    private String scanPath;

    private AlertDialog alertDialog;
    private AlertDialog errorDialog;

    Dialog   activeDialog      = null;
    TextView dialogMessageView = null;
    int      dialogCount       = 0;
    boolean  dialogVisible     = false;
    Button   dialogButton      = null;

    /**
     * Every result of the scan and update flows reaches the UI only as a message number posted
     * here.
     */
    Handler uiHandler = new ScanHandler(this);

    boolean serviceBound;
    IMvcIsolService isolService;

    /**
     * Passed to the bind helper in onCreate and released in onDestroy only while serviceBound is
     * true.
     */
    private ServiceConnection serviceConnection = new ScanServiceConnection(this);

    // ── Lifecycle helpers ─────────────────────────────────────────────────────

    private void updateStatusTexts() {
        // Each of the three text views gets a string whose resource id is looked up by type and
        // name at runtime.
        titleView.setText(getString(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt(""))));
        descriptionView.setText(getString(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt(""))));
        statusView.setText(getString(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt(""))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation comes from the system-wide configuration rather than this activity's, and
        // the layout is set only for portrait or landscape; any other value leaves no content
        // view.
        Configuration cfg = Resources.getSystem().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResourceId(
                    StringCrypt.decrypt(""), DeviceIdStore.decode("")));
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResourceId(
                    StringCrypt.decrypt(""), DeviceIdStore.decode("")));
        }

        // The manager is built once with database version 2; stale entries from deleteVList are
        // cleared on every creation, even when the instance already exists.
        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext(),
                    StringCrypt.decrypt(""), null, 2);
        }
        dbManager.deleteVList();
        CommonUtil.isRunFgOrBg = true;

        final Intent intent = getIntent();
        // The same extra value is copied into this activity and into two static engine flags
        // before init, so the engine sees it during initialisation.
        boolean unpacked = intent.getBooleanExtra(DeviceIdStore.decode(""), true);
        integrityCheckEnabled = unpacked;
        SmartMedic.integrityCheckEnabled = unpacked;
        SmartMedic.unpacked = unpacked;

        // An init failure is only printed; the loaded-library check below is what stops the
        // activity.
        try {
            SmartMedic.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VLog.log(TAG, StringCrypt.decrypt(""));

        // Without the native library nothing can scan, so the activity ends at once with result
        // code 1000.
        if (!SmartMedicJni.loaded) {
            setResult(1000);
            finish();
            return;
        }

        updater = new SmartMedicUpdaterImpl(this);

        // init main UI
        scanButton = (Button) findViewById(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt("")));
        // The scan button starts disabled, unfocusable and unclickable; only the listener is
        // attached here.
        scanButton.setEnabled(false);
        scanButton.setFocusable(false);
        scanButton.setClickable(false);
        scanButton.setSoundEffectsEnabled(false);
        scanButton.setOnClickListener(new ScanButtonClickListener(this));

        titleView       = (TextView) findViewById(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt("")));
        descriptionView = (TextView) findViewById(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt("")));
        statusView      = (TextView) findViewById(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt("")));
        versionView     = (TextView) findViewById(getResourceId(
                DeviceIdStore.decode(""), StringCrypt.decrypt("")));

        // read intent extras
        launchedFromBackground = intent.getBooleanExtra(DeviceIdStore.decode(""), false);
        checkUpdateOnStart   = intent.getBooleanExtra(
                StringCrypt.decrypt(""), true);
        showToastOnSuccess   = intent.getBooleanExtra(
                DeviceIdStore.decode(""), true);
        notifyOnUpdate       = intent.getBooleanExtra(
                StringCrypt.decrypt(""), true);
        licenseCheckEnabled  = intent.getBooleanExtra(
                DeviceIdStore.decode(""), true);

        // Bit 2 of this value decides both binding the isolation service and the Magisk check. For
        // example, 3 & 2 == 2 binds, while 1 & 2 == 0 does not.
        int flags = intent.getIntExtra(StringCrypt.decrypt(""), FLAG_NONE);
        scanFlags         = flags;
        runScanOnly       = intent.getBooleanExtra(DeviceIdStore.decode(""), false);
        skipRootCheck     = intent.getBooleanExtra(
                StringCrypt.decrypt(""), false);
        forceRescan       = intent.getBooleanExtra(
                DeviceIdStore.decode(""), false);
        showDetailedLog   = intent.getBooleanExtra(
                StringCrypt.decrypt(""), true);
        verboseLog        = intent.getBooleanExtra(
                DeviceIdStore.decode(""), false);
        forceSkipUpdate   = intent.getBooleanExtra(
                StringCrypt.decrypt(""), false);
        showRootWarning   = intent.getBooleanExtra(
                DeviceIdStore.decode(""), false);
        showSuspicious    = intent.getBooleanExtra(
                StringCrypt.decrypt(""), false);

        resultLog    = intent.getStringExtra(DeviceIdStore.decode(""));
        showResult   = intent.getBooleanExtra(StringCrypt.decrypt(""), true);
        shouldScanAll = intent.getBooleanExtra(DeviceIdStore.decode(""), true);
        extraScanOption = intent.getBooleanExtra(StringCrypt.decrypt(""), true);
        showToast    = intent.getBooleanExtra(DeviceIdStore.decode(""), true);
        showWarning  = intent.getBooleanExtra(StringCrypt.decrypt(""), true);
        isDualEngine = intent.getBooleanExtra(DeviceIdStore.decode(""), false);

        dualEngineOption = intent.getBooleanExtra(
                StringCrypt.decrypt(""), false);

        autoCloseOnFinish   = intent.getBooleanExtra(DeviceIdStore.decode(""), true);
        reportToServer      = intent.getBooleanExtra(
                StringCrypt.decrypt(""), false);
        licenseSerial       = intent.getStringExtra(DeviceIdStore.decode(""));
        isInstalledFlag     = intent.getBooleanExtra(
                StringCrypt.decrypt(""), false);
        updateUrl           = intent.getStringExtra(DeviceIdStore.decode(""));
        checkEngine         = intent.getBooleanExtra(
                StringCrypt.decrypt(""), true);
        updateMessage       = intent.getStringExtra(DeviceIdStore.decode(""));
        scanType            = intent.getIntExtra(
                StringCrypt.decrypt(""), STATE_IDLE);
        // Both the scan type and the timeout fall back to STATE_IDLE, that is 1, when their extras
        // are missing.
        scanTimeout         = intent.getIntExtra(DeviceIdStore.decode(""), STATE_IDLE);
        rootingDelayExit    = intent.getIntExtra(
                StringCrypt.decrypt(""), 0);
        checkRemoteControl  = intent.getBooleanExtra(DeviceIdStore.decode(""), false);

        installPath = intent.getStringExtra(
                StringCrypt.decrypt(""));
        // The install path is forwarded to the updater only when the extra was supplied; otherwise
        // the updater keeps its own default.
        if (installPath != null) {
            updater.setInstallPath(installPath);
        }

        // ── Dual engine availability check ────────────────────────────────────
        Context ctx = getApplicationContext();
        boolean disableDualEngine;

        // If the native library was not extracted, the dual engine is dropped when the engine
        // reports an update is required. Otherwise it is dropped when a particular data file
        // exists beside the helper's data location.
        if (!SmartMedic.isNativeLibraryExtracted(getApplicationContext())) {
            disableDualEngine = SmartMedic.isUpdateRequired(getApplicationContext());
        } else {
            File dataFile = new File(
                    VaccineHelper.findDataFile(ctx)
                    + DeviceIdStore.decode(""));
            disableDualEngine = dataFile.exists();
        }

        if (disableDualEngine) {
            isDualEngine = false;
            VLog.log(TAG, StringCrypt.decrypt(""));
        }

        // with the dual engine active this option gives way to the engine check
        if (isDualEngine && dualEngineOption && checkEngine) {
            checkEngine   = true;
            dualEngineOption = false;
        }

        if (isDualEngine) {
            Global.bDualEngine = true;
        }

        hideScanButton   = intent.getBooleanExtra(DeviceIdStore.decode(""), false);
        // Copied into static globals so code outside this activity reads the same toast and
        // warning choices.
        Global.bShowToast = showToast;
        Global.bShowWarning = showWarning;
        // ── End dual engine availability check ────────────────────────────────

        // bind isolation service if requested
        if (licenseCheckEnabled && (flags & 2) == 2) {
            VaccineHelper.bindIsolService(
                    getApplicationContext(), serviceConnection);
        }

        // debug logs
        VLog.log(TAG, StringCrypt.decrypt("")   + checkUpdateOnStart);
        VLog.log(TAG, DeviceIdStore.decode("")  + showToastOnSuccess);
        VLog.log(TAG, StringCrypt.decrypt("")   + notifyOnUpdate);
        VLog.log(TAG, DeviceIdStore.decode("")  + licenseCheckEnabled);
        VLog.log(TAG, StringCrypt.decrypt("")   + scanFlags);
        VLog.log(TAG, DeviceIdStore.decode("")  + runScanOnly);
        VLog.log(TAG, StringCrypt.decrypt("")   + skipRootCheck);
        VLog.log(TAG, DeviceIdStore.decode("")  + forceRescan);
        VLog.log(TAG, StringCrypt.decrypt("")   + showDetailedLog);
        VLog.log(TAG, DeviceIdStore.decode("")  + verboseLog);
        VLog.log(TAG, StringCrypt.decrypt("")   + showResult);
        VLog.log(TAG, DeviceIdStore.decode("")  + shouldScanAll);
        VLog.log(TAG, StringCrypt.decrypt("")   + extraScanOption);
        VLog.log(TAG, DeviceIdStore.decode("")  + showToast);
        VLog.log(TAG, StringCrypt.decrypt("")   + showWarning);
        VLog.log(TAG, DeviceIdStore.decode("")  + reportToServer);
        VLog.log(TAG, StringCrypt.decrypt("")   + licenseSerial);
        VLog.log(TAG, DeviceIdStore.decode("")  + isDualEngine);
        VLog.log(TAG, StringCrypt.decrypt("")   + dualEngineOption);
        VLog.log(TAG, DeviceIdStore.decode("")  + checkEngine);
        VLog.log(TAG, StringCrypt.decrypt("")   + integrityCheckEnabled);

        // A null log extra becomes an empty string, so openResultLog always passes a non-null
        // value.
        if (resultLog == null || resultLog.equals("")) {
            resultLog = "";
        }

        if (hideScanButton) {
            scanButton.setVisibility(View.GONE);
        }

        // If the license check is on but none of the three root-handling options was given,
        // showRootWarning is forced on. This guarantees that runScanFlow still enters its
        // rooting-check branch, whose condition needs at least one of them.
        if (licenseCheckEnabled && !forceSkipUpdate
                && !showRootWarning && !showSuspicious) {
            showRootWarning = true;
        }

        updateStatusTexts();

        if (forceRescan) {
            scanPath = "";
        } else {
            scanPath = "";
        }

        packageName = intent.getStringExtra(DeviceIdStore.decode(""));
        vListKey    = intent.getStringExtra(
                StringCrypt.decrypt(""));

        // A non-empty list key records the package in the database once, since duplicates are
        // skipped by checkVList. It then posts message 97 and returns before the progress wheel is
        // set up or any worker starts.
        if (vListKey != null && !"".equals(vListKey)) {
            if (!dbManager.checkVList(packageName)) {
                dbManager.insertVList(
                        "", packageName, vListKey,
                        DeviceIdStore.decode(""));
            }
            uiHandler.sendEmptyMessage(97);
            return;
        }

        progressWheel = (ProgressWheel) findViewById(getResourceId(
                StringCrypt.decrypt(""), DeviceIdStore.decode("")));
        progressWheel.setText(StringCrypt.decrypt(""));

        // If either static run flag is already set, a short toast is shown and the activity ends
        // with result 1000 instead of starting a second worker.
        if (CommonUtil.isRunFromScanActivity
                || CommonUtil.isRunFromBackgroundScanActivity) {
            Toast.makeText(this,
                    getString(getResourceId(
                            DeviceIdStore.decode(""),
                            StringCrypt.decrypt(""))),
                    Toast.LENGTH_SHORT).show();
            setResult(1000);
            finish();
        } else {
            new ScanWorkerThread(this).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Global.debug) Log.d(TAG, DeviceIdStore.decode("") + resultCode);
        if (Global.debug) Log.d(TAG, StringCrypt.decrypt("") + requestCode);

        // Only the result-log screen's answer closes this activity; any other request code is
        // ignored here.
        if (requestCode == REQUEST_RESULT_LOG) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (finishDialog != null)   finishDialog.dismiss();
        if (progressDialog != null) progressDialog.dismiss();
        if (activeDialog != null)   activeDialog.dismiss();
        if (dbManager != null)      dbManager.closeDatabase();
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // so it is called only when serviceBound is true.
        if (serviceConnection != null && serviceBound) {
            getApplicationContext().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Looks up the package named in the map and adds its APK path, APK byte size and label. Any
     * failure, such as an unknown package, is printed and the map is returned with whatever
     * entries were added before the failure.
     */
    Map loadBaseInfo(Map info) {
        final String name = (String) info
                .get(DeviceIdStore.decode(""));
        try {
            final ApplicationInfo appInfo = getPackageManager()
                    .getPackageInfo(name, 0).applicationInfo;
            info.put(StringCrypt.decrypt(""), appInfo.sourceDir);
            // The size comes from the file channel of the APK opened at sourceDir.
            final long size = new FileInputStream(appInfo.sourceDir)
                    .getChannel().size();
            info.put(DeviceIdStore.decode(""), String.valueOf(size));
            info.put(StringCrypt.decrypt(""),
                    appInfo.loadLabel(getPackageManager()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reports screen width and height in pixels, to the log and as a toast, only when the global
     * debug flag is on.
     */
    void logDeviceInfo() {
        final DisplayMetrics dm  = getBaseContext().getResources().getDisplayMetrics();
        final int width  = dm.widthPixels;
        final int height = dm.heightPixels;

        if (Global.debug) Log.d(DeviceIdStore.decode(""),
                StringCrypt.decrypt("") + width
                + DeviceIdStore.decode("") + height);
        if (Global.debug) Toast.makeText(getBaseContext(),
                StringCrypt.decrypt("") + width
                + DeviceIdStore.decode("") + height, Toast.LENGTH_SHORT).show();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onStop() {
        if (Global.debug) Log.d(TAG, DeviceIdStore.decode(""));
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (Global.debug) Log.d("", DeviceIdStore.decode(""));
        super.onPause();
        // Passing 0 for both animations turns off the transition animation when the activity
        // pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        if (Global.debug) Log.d("", DeviceIdStore.decode(""));
        super.onResume();
    }

    /**
     * Starts the result-log activity with the detail flag, the log text and the show-result
     * choice, expecting REQUEST_RESULT_LOG back in onActivityResult.
     */
    final void openResultLog(boolean isDetailed) {
        if (Global.debug) Log.d(TAG, DeviceIdStore.decode(""));

        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(StringCrypt.decrypt(""), isDetailed);
        intent.putExtra(DeviceIdStore.decode(""), resultLog);
        intent.putExtra(StringCrypt.decrypt(""), showResult);
        startActivityForResult(intent, REQUEST_RESULT_LOG);
    }

    /**
     * super is not called, so the back key never closes this screen; it only logs in debug mode.
     */
    @Override
    public void onBackPressed() {
        if (Global.debug) Log.d(TAG, DeviceIdStore.decode(""));
    }

    @Override
    protected void onStart() {
        if (Global.debug) Log.d("",
                StringCrypt.decrypt(""));
        super.onStart();
    }

    @Override
    protected void onRestart() {
        if (Global.debug) Log.d("",
                StringCrypt.decrypt(""));
        super.onRestart();
    }

    // ── Scan flows ────────────────────────────────────────────────────────────

    final void runScanFlow() {
        // A new scanner is created on every call, and the listener and scan path are attached to
        // that instance.
        scanner = new SmartMedicScannerImpl(this);

        // When remote-control checking is on and the controller finds at least one entry, message
        // 200 is posted and no scan runs.
        if (checkRemoteControl
                && ManagerController.CheckRmControl(getApplicationContext()).size() > 0) {
            VLog.log(TAG, StringCrypt.decrypt(""));
            uiHandler.sendEmptyMessage(200);
            return;
        }

        scanner.setScanListener(new ScanActivityListener(this));
        scanner.setScanPath(scanPath);
        VLog.log(TAG, DeviceIdStore.decode(""));

        // A failed license check posts message 92 and stops before any root check or scan.
        if (!Util.checkLicense(getApplicationContext(), true)) {
            uiHandler.sendEmptyMessage(92);
            return;
        }

        scanResult = 0;

        // The rooting check runs only when the license check is on and at least one root option is
        // set; onCreate guarantees the latter whenever the former holds.
        if (licenseCheckEnabled && (forceSkipUpdate || showRootWarning || showSuspicious)) {
            if (verboseLog) uiHandler.sendEmptyMessage(15);

            String[] rootResults = new String[2];
            // These static engine fields are set before checkRooting, which receives the flags and
            // exit delay through them.
            SmartMedicJni.checkSUFile        = scanFlags;
            SmartMedicJni.rooting_DelayExit  = rootingDelayExit;
            // checkRooting returns a numeric string and may fill rootResults; element 0 is later
            // used as the rooting app name. A non-numeric status would make Integer.parseInt throw
            // NumberFormatException, which this method does not catch.
            String rootStatus = scanner.checkRooting(shouldScanAll, rootResults);

            // A status below 1 gets a second opinion from the bound isolation service, but only
            // when bit 2 of the flags is set; if that helper reports true, the status is replaced.
            if (Integer.parseInt(rootStatus) < 1) {
                if (serviceBound && (scanFlags & 2) == 2) {
                    if (VaccineHelper.checkMagisk(isolService)) {
                        rootStatus = StringCrypt.decrypt("");
                    }
                }
            }

            // When the global root-process check is off, one particular status value is rewritten
            // to another before the comparisons below.
            if (!Global.checkRootProcess
                    && DeviceIdStore.decode("")
                    .equals(rootStatus)) {
                rootStatus = StringCrypt.decrypt("");
            }

            if (DeviceIdStore.decode("")
                    .equals(rootStatus)) {
                rootingAppName = rootResults[0];
                if (Global.debug) Log.d(TAG,
                        StringCrypt.decrypt("") + rootResults[0]);

                // A non-empty name is mapped through findRootingAppName. If that yields null, the
                // status is changed again, so a reported rooting app that cannot be resolved
                // alters the outcome.
                if (rootingAppName != null && !"".equals(rootingAppName)) {
                    rootingAppName = CommonUtil.findRootingAppName(this, rootingAppName);
                    if (rootingAppName == null) {
                        rootStatus = DeviceIdStore.decode("");
                    }
                } else {
                    rootingAppName = "";
                }
            }

            // Statuses 3 and 4 post 94 and 93 and return, and forceSkipUpdate posts 98 and
            // returns. The warning and suspicious options post 96 or 95 but fall through, leaving
            // scanResult at 0. Any status of 0 or below sets scanResult to 1 and continues.
            if (Integer.parseInt(rootStatus) > 0) {
                if (Integer.parseInt(rootStatus) == 3) {
                    uiHandler.sendEmptyMessage(94);
                    return;
                } else if (Integer.parseInt(rootStatus) == 4) {
                    uiHandler.sendEmptyMessage(93);
                    return;
                } else if (forceSkipUpdate) {
                    uiHandler.sendEmptyMessage(98);
                    return;
                } else if (showRootWarning) {
                    uiHandler.sendEmptyMessage(96);
                } else if (showSuspicious) {
                    uiHandler.sendEmptyMessage(95);
                }
            } else {
                scanResult = 1;
            }
        } else {
            scanResult = 1;
        }

        // Polls once per second until scanResult leaves 0. On the 96 and 95 paths this method
        // never sets it, so the thread waits here until scanResult is changed from outside this
        // method.
        while (scanResult == 0) {
            try { Thread.sleep(1000); } catch (Exception ignored) {}
        }

        VLog.log(TAG, StringCrypt.decrypt(""));

        // A value of 2 skips scanning entirely; any other non-zero value proceeds.
        if (scanResult != 2) {
            if (!runScanOnly && !skipRootCheck) {
                uiHandler.sendEmptyMessage(5);
            }

            scanStartTime = System.currentTimeMillis();
            if (Global.debug) Log.d(DeviceIdStore.decode(""),
                    StringCrypt.decrypt("") + scanStartTime);

            // The scan is started here only when runScanOnly is set. Otherwise the loop below just
            // waits while the scanner reports scanning.
            if (runScanOnly) {
                if (!isDualEngine) {
                    scanner.startScan();
                } else {
                    // In dual-engine mode the timeout extra is applied first. With checkEngine, a
                    // full scan is polled every 500 ms and cancelled once showFinishDialog has set
                    // scanCancelRequested.
                    scanner.setTimeout(scanTimeout);
                    if (checkEngine) {
                        scanner.startFullScan();
                        while (scanner.isScanning()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (scanner.isScanning() && scanCancelRequested) {
                                scanner.cancelScan();
                            }
                        }
                        System.currentTimeMillis();
                    } else {
                        scanner.startFullScan();
                    }
                }
            }

            // wait for scan to finish
            while (scanner.isScanning()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The root-scan skip is applied only after scanning has finished.
            if (skipRootCheck) {
                scanner.skipRootScan();
            }
        }
    }

    /**
     * Holds the shared root-check lock for all update steps, so any other holder of the same lock
     * waits until this method reaches the unlock at the end.
     */
    final void runUpdateFlow() {
        CommonUtil.checkRootLock.lock();
        VLog.log(TAG, DeviceIdStore.decode(""));

        // Message 10 is posted before a step and 11 after it. This first pair brackets the whole
        // method when an update is required and checking on start is enabled.
        if (checkUpdateOnStart && updateRequired) {
            uiHandler.sendEmptyMessage(10);
        }

        updater.setHandler(uiHandler);

        // The dual-engine update runs first, and its 10 and 11 messages come before any other
        // update step.
        if (isDualEngine) {
            uiHandler.sendEmptyMessage(10);
            updater.updateDualEngine();
            uiHandler.sendEmptyMessage(11);
        }

        // A missing network is only printed; message 11 is still posted, so the UI sees the step
        // end whether or not the update ran.
        if (needsUpdate) {
            try {
                updater.updateEngine();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            uiHandler.sendEmptyMessage(11);
        }

        if (needsNetworkUpdate) {
            try {
                updater.downloadUpdate();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            uiHandler.sendEmptyMessage(11);
        }

        if (checkUpdateOnStart && updateRequired) {
            uiHandler.sendEmptyMessage(11);
        }

        try {
            // With no update required, the current engine version is compared against two fixed
            // values. Message 13 is posted when success toasts are enabled and 9 when update
            // notices are enabled, each only when the version differs.
            if (!updateRequired && checkUpdateOnStart && showToastOnSuccess) {
                String engineVer = Util.getEngineVersion();
                if (!engineVer.equals(StringCrypt.decrypt(""))) {
                    uiHandler.sendEmptyMessage(13);
                }
            }
            if (!updateRequired && checkUpdateOnStart && notifyOnUpdate) {
                String engineVer = Util.getEngineVersion();
                if (!engineVer.equals(DeviceIdStore.decode(""))) {
                    uiHandler.sendEmptyMessage(9);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonUtil.checkRootLock.unlock();
        VLog.log(TAG, StringCrypt.decrypt(""));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // setContentView replaces the whole view tree, so every view reference is looked up again
        // below; the old ones would point at detached views.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResourceId(
                    DeviceIdStore.decode(""),
                    StringCrypt.decrypt("")));
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResourceId(
                    DeviceIdStore.decode(""),
                    StringCrypt.decrypt("")));
        }

        if (Global.debug) Log.d(TAG,
                DeviceIdStore.decode("") + hideScanButton);

        titleView       = (TextView) findViewById(getResourceId(
                StringCrypt.decrypt(""),
                DeviceIdStore.decode("")));
        descriptionView = (TextView) findViewById(getResourceId(
                StringCrypt.decrypt(""),
                DeviceIdStore.decode("")));
        statusView      = (TextView) findViewById(getResourceId(
                StringCrypt.decrypt(""),
                DeviceIdStore.decode("")));
        versionView     = (TextView) findViewById(getResourceId(
                StringCrypt.decrypt(""),
                DeviceIdStore.decode("")));

        scanButton = (Button) findViewById(getResourceId(
                StringCrypt.decrypt(""),
                DeviceIdStore.decode("")));
        // The new button gets the same disabled state, listener and visibility as in onCreate.
        // progressWheel is not refetched here, because progressMaxTerm looks it up on every call.
        scanButton.setEnabled(false);
        scanButton.setFocusable(false);
        scanButton.setClickable(false);
        scanButton.setSoundEffectsEnabled(false);
        scanButton.setOnClickListener(new ScanButtonClickListener(this));

        if (hideScanButton) {
            scanButton.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the run as cancelled and requests scan cancellation, which the dual-engine loop in
     * runScanFlow acts on. The scanner is stopped directly only if it exists and isFinished is
     * already true.
     */
    final void showFinishDialog() {
        cancelled = true;
        scanCancelRequested = true;

        if (Global.debug) Log.d(TAG, StringCrypt.decrypt(""));

        if (scanner != null && isFinished) {
            if (Global.debug) Log.d(TAG, DeviceIdStore.decode("") + scanner);
            if (Global.debug) Log.d(TAG,
                    StringCrypt.decrypt("") + isFinished);
            scanner.stopScan();
        }

        finishDialog = new AlertDialog.Builder(this)
                .setTitle(getString(getResourceId(
                        DeviceIdStore.decode(""),
                        StringCrypt.decrypt(""))))
                .setMessage(getString(getResourceId(
                        DeviceIdStore.decode(""),
                        StringCrypt.decrypt(""))))
                .setCancelable(false)
                .setPositiveButton(
                        getString(getResourceId(
                                DeviceIdStore.decode(""),
                                StringCrypt.decrypt(""))),
                        new ScanDialogListener(this))
                .setNegativeButton(
                        getString(getResourceId(
                                DeviceIdStore.decode(""),
                                StringCrypt.decrypt(""))),
                        new ScanRestartListener(this))
                .create();

        // Showing a dialog on a finishing activity would fail on its window token, so show is
        // skipped then.
        if (!isFinishing() && finishDialog != null) {
            finishDialog.show();
        }
    }

    /**
     * Does nothing unless verifyIntegrity is true. It then reads the license file from the app's
     * files directory and returns quietly if the file is absent.
     */
    final void checkLicense() {
        if (!verifyIntegrity) return;

        VLog.log(TAG, DeviceIdStore.decode(""));

        try {
            String licenseFilePath = getFilesDir().getAbsolutePath()
                    + ""
                    + Util.getLicenseDir()
                    + StringCrypt.decrypt("");

            File licenseFile = new File(licenseFilePath);
            if (!licenseFile.exists()) return;

            RSLicenseChecker checker = RSLicenseChecker.getInstance(getApplicationContext());
            // The schema options are examined only when the license data parses to a non-negative
            // result and the second check also passes.
            if (checker.checkLicenseData(VaccineHelper.readFileBytes(licenseFile)) >= 0
                    && checker.doubleCheckLicense()) {
                String schemaOpts = checker.getSchema_Options();
                VLog.log(TAG, DeviceIdStore.decode("") + schemaOpts);

                // The options are upper-cased before the containment test. If the required token
                // is missing, the license check is turned off for the rest of this activity's
                // life.
                if (schemaOpts != null && schemaOpts.length() > 0) {
                    if (licenseCheckEnabled && !schemaOpts.toUpperCase()
                            .contains(StringCrypt.decrypt(""))) {
                        licenseCheckEnabled = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the progress counters to a wheel angle and a percentage. For example, 30 of 120
     * gives 90 degrees and 25 percent.
     */
    public void progressMaxTerm() {
        progressWheel = (ProgressWheel) findViewById(getResourceId(
                DeviceIdStore.decode(""),
                StringCrypt.decrypt("")));

        // Float division is used, so the result is not truncated. With maxProgress 0 it becomes
        // Infinity, or NaN when currentProgress is also 0, and the int cast then gives
        // Integer.MAX_VALUE or 0.
        float angle = (float) currentProgress / maxProgress * 360.0f;
        int   percent = (int) ((float) currentProgress / maxProgress * 100.0f);

        if (Global.debug) Log.d(TAG, percent + DeviceIdStore.decode(""));
        if (Global.debug) Log.d(TAG,
                (float) currentProgress + StringCrypt.decrypt(""));
        if (Global.debug) Log.d(TAG,
                (float) maxProgress + DeviceIdStore.decode(""));

        progressWheel.setProgress(angle);
        progressWheel.setText(percent + StringCrypt.decrypt(""));
    }

    /**
     * Returns false at once unless bit 2 of the flags is set. Otherwise it asks the bound service,
     * and false is kept when the service is unbound or the remote call throws.
     */
    private boolean hasMagisk() {
        if ((scanFlags & 2) != 2) return false;

        boolean present = false;
        if (serviceBound) {
            try {
                present = isolService.isMagiskPresent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            VLog.log(TAG, DeviceIdStore.decode(""));
        }

        VLog.log(TAG, StringCrypt.decrypt("") + present);
        return present;
    }

    /**
     * Loads a drawable from the package resources.
     */
    public static Drawable loadDrawable(Class clazz, String fileName) {
        // The name is a fixed prefix followed by fileName, looked up through clazz, so a relative
        // name resolves against that class's package. A missing resource yields a null stream.
        InputStream is = clazz.getResourceAsStream(
                StringCrypt.decrypt("") + fileName);
        return new BitmapDrawable(is);
    }

    /**
     * The arguments are passed to getIdentifier in swapped order (name, then type) within this
     * app's package. A name that does not resolve gives 0.
     */
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
