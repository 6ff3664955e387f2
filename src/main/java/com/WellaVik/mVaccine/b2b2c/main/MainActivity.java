package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.isol.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.isol.activity.ScanActivity;
import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.pelbelio.myotp.R;

/** The scan package's own main screen: full scan, mini scan, engine version, and reset (clear the results, scan again). */
public final class MainActivity extends Activity {
    /**
     * All three scan screens share this request code, so a result alone does not tell which screen
     * ran.
     */
    static final int REQUEST_SCAN = 777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvaccine_main);
        findViewById(R.id.mvaccine_scan_full).setOnClickListener(new ScanFullClickListener(this));
        findViewById(R.id.mvaccine_scan_mini).setOnClickListener(new ScanMiniClickListener(this));
        findViewById(R.id.mvaccine_version).setOnClickListener(new VersionClickListener(this));
        findViewById(R.id.mvaccine_reset).setOnClickListener(new ResetClickListener(this));
    }

    /** The foreground full scan. */
    void scan_full() {
        startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
    }

    /** The compact scan screen. */
    void scan_mini() {
        startActivityForResult(new Intent(this, UiScanActivity.class), REQUEST_SCAN);
    }

    /** The scan the app runs at its start. */
    void startScan() {
        startActivityForResult(new Intent(this, BackgroundScanActivity.class), REQUEST_SCAN);
    }

    /** Forgets the detections and the running-scan marks. */
    void resetState() {
        // Deletes every stored detection, then clears the running marks, so no screen still treats
        // a scan as underway.
        DBManager.getInstance(this, null, null, 2).deleteVList();
        CommonUtil.isRun = false;
        CommonUtil.isRunFromScanActivity = false;
        CommonUtil.isRunFromBackgroundScanActivity = false;
        CommonUtil.isRunFromUiScanActivity = false;
    }

    /** Shows the engine's and the patterns' versions. */
    void getVersion() {
        // Built fresh on each click. The text is the engine version and the pattern version joined
        // by " / ".
        new AlertDialog.Builder(this).setTitle(R.string.mvaccine_version)
                .setMessage(CommonUtil.getLocalEngineVersion(this) + " / " + CommonUtil.getLocalPatternVersion(this))
                .setPositiveButton(android.R.string.ok, new DismissDialogListener(this)).show();
    }
}
