/*
 * Activity with no title bar and no transition animation that shows one dialog built from its
 * launch intent, which the back key cannot dismiss. When the intent's result-log flag is set, the
 * dialog takes its message from the intent and its buttons from the result code. Otherwise a fixed
 * two-button dialog with retry and finish listeners is shown. A screen started by openResultLog
 * reports back through onActivityResult, which sets and broadcasts that result and finishes this
 * activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import static com.WellaVik.mVaccine.isol.VaccineConfig.deobfuscate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.IntentUtil;
import com.solrelia.smartmedic.VLog;

public final class BackgroundScan extends Activity {
    private static final String TAG = "";
    public static final int REQUEST_CODE_RESULT = 777;
    static final int NOTIFICATION_ID_SCAN = 12345;
    private static final int NOTIFICATION_ID_RESULT = 123456;
    private boolean infected = false;
    private boolean showNotification = false;
    private boolean autoClose = false;
    private String message;

    private int resultCode;
    private NotificationManager notificationManager;

     AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        message = intent.getStringExtra(deobfuscate(""));

        infected = intent.getBooleanExtra(
                DeviceIdStore.decodeKey(""), false);
        autoClose = intent.getBooleanExtra(
                deobfuscate(""), false);
        showNotification = intent.getBooleanExtra(
                DeviceIdStore.decodeKey(""), false);
        boolean isUseResultLog = intent.getBooleanExtra(
                deobfuscate(""), false);
        VLog.i(TAG, DeviceIdStore.decodeKey("") + isUseResultLog);
        if (isUseResultLog) {
            String news = intent.getStringExtra(deobfuscate(""));
            resultCode = intent.getIntExtra(DeviceIdStore.decodeKey(""), 0);

            String btnLabelRes;
            // The title is one string resource for code 1250 and another for every other code.
            // Resources are looked up by name at runtime, so an unknown name gives id 0 and
            // getString then throws Resources.NotFoundException.
            if (resultCode == 1250)
                btnLabelRes = getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey("")));
            else
                btnLabelRes = getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey("")));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(btnLabelRes).setMessage(news).setCancelable(false);

            // Codes 1200, 1220, 1240 and 1250 get one button, and 1210 gets a positive and a
            // negative button. Any other code yields a dialog with no buttons that the back key
            // cannot dismiss.
            if (resultCode == 1200) {
                builder.setPositiveButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BgScanCancelListener(this));
            } else if (resultCode == 1210) {
                builder.setPositiveButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BgScanStopListener(this))
                    .setNegativeButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BgScanFinishListener(this));
            } else if (resultCode == 1220) {
                builder.setPositiveButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BackgroundBroadcastClickListener(this));
            } else if (resultCode == 1240) {
                builder.setPositiveButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BgScanAbortListener(this));
            } else if (resultCode == 1250) {
                builder.setPositiveButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BgScanDismissListener(this));
            }
            dialog = builder.create();

        } else {

            dialog = new AlertDialog.Builder(this)
                .setTitle(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))))
                .setMessage(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))))
                .setCancelable(false)
                .setPositiveButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BackgroundScanRetryListener(this))
                .setNegativeButton(getString(getResourceId(deobfuscate(""), DeviceIdStore.decodeKey(""))), new BackgroundScanFinishListener(this))
                .create();
        }
        if (dialog != null)
            dialog.show();
    }

     /**
      * Sets the activity result and passes the same code to IntentUtil.broadcastResult, so the
      * caller awaiting a result and the broadcast carry one value.
      */
     void setResultAndBroadcasting(int resultCode) {
        setResult(resultCode);
        IntentUtil.broadcastResult(this, resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Marks the result as canceled, then finishAffinity closes this activity together with those
     * below it in the task that share its affinity.
     */
    final void closeApp() {
        setResult(RESULT_CANCELED);
        finishAffinity();
    }


    final void openResultLog() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(deobfuscate(""), message);
        intent.putExtra(DeviceIdStore.decodeKey(""), false);
        intent.putExtra(deobfuscate(""), infected);
        intent.putExtra(DeviceIdStore.decodeKey(""), showNotification);
        intent.putExtra(deobfuscate(""), autoClose);
        // Requests a result under REQUEST_CODE_RESULT so that onActivityResult can tell this reply
        // apart from any other.
        startActivityForResult(intent, REQUEST_CODE_RESULT);
    }

    /**
     * Resolves a resource id by its name and type within this app's package, and returns 0 when no
     * such resource exists.
     */
    public int getResourceId(String typeName, String resourceName) {
        return getResources().getIdentifier(resourceName, typeName, getPackageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESULT) {
            // The result log's code is forwarded unchanged to this activity's own caller and to
            // the broadcast before the activity closes.
            setResultAndBroadcasting(resultCode);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the exit animation, as onCreate suppresses the enter one.
        overridePendingTransition(0, 0);
    }
}
