/*
 * Hosts a title-less popup: onCreate reads extras from the launching intent and picks a message
 * into strHost, and onResume shows it through showPopupSafely with closeCallback. Both callbacks
 * run the same exit sequence on confirm. The static ignoreIntent flag lets one launch skip the
 * message choice.
 */
package com.pelbelio.myotp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;

import com.pelbelio.AccountData;
import com.pelbelio.PopupCallback;
import com.pelbelio.PopupDialog;
import com.pelbelio.WifiPopupCallback;

public class DialogActivity extends BaseActivity {
    /**
     * Set outside this class; when true, the next onCreate skips choosing strHost and clears the
     * flag, so it affects one launch only.
     */
    public static boolean ignoreIntent = false;
    public static boolean isAppClosing = false;
    private String strExtra = null;
    private String strHost = null;
    private String pushData = null;

    public PopupCallback closeCallback = new PopupCallback() {
        @Override
        public void onConfirm() {
            // On API 29 and later the task is removed and the process is killed here, so the steps
            // below normally run only on older versions.
            if (Build.VERSION.SDK_INT >= 29) {
                DialogActivity.this.moveTaskToBack(true);
                DialogActivity.this.finishAndRemoveTask();
                Process.killProcess(Process.myPid());
            }

            // Record the exit in the shared app object before the task goes to the back and this
            // activity finishes.
            DialogActivity.this.prepareExit();
            DialogActivity.this.app.setAppExiting(true);
            DialogActivity.this.app.setResumeSkipped(false);

            moveTaskToBack(true);
            finish();
        }

        public void onCancel() {
        }
    };

    public WifiPopupCallback wifiOffExitCallback = new WifiPopupCallback() {

        @Override
        public void onConfirm() {
            if (Build.VERSION.SDK_INT >= 29) {
                DialogActivity.this.moveTaskToBack(true);
                DialogActivity.this.finishAndRemoveTask();
                Process.killProcess(Process.myPid());
            }

            DialogActivity.this.prepareExit();
            DialogActivity.this.app.setAppExiting(true);
            DialogActivity.this.app.setResumeSkipped(false);

            moveTaskToBack(true);
            finish();
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //show only popup
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setExitOnBack(true);
        setFinishOnDestroy(false);

        Intent intent = getIntent();

        if(intent != null) {
            this.pushData = intent.getExtras().getString(AccountData.decode(""));
            this.strExtra = intent.getExtras().getString(AccountData.decode(""));

            if(!ignoreIntent) {
                // A missing extra also takes this first branch; an extra matching neither value
                // leaves strHost null, so onResume shows nothing.
                if(this.strExtra == null || this.strExtra.equals(AccountData.decode(""))) {
                    this.strHost = AccountData.decode("");
                }
                else if (this.strExtra.equals(AccountData.decode(""))) {
                    this.strHost = AccountData.decode("");
                }
            } else {
                ignoreIntent = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new dialog is built on each resume, so the popup is shown again every time the
        // activity resumes while strHost is set.
        PopupDialog dialog = new PopupDialog(this);

        if(this.strHost != null) {
            showPopupSafely(this, AccountData.decode(""), this.strHost, dialog, closeCallback);
        }
    }
}
