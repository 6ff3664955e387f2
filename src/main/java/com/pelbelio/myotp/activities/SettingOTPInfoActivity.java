/*
 * Shows the installed and the latest app version and an update button that stays grey and disabled
 * until both are known. bindViews sets placeholder texts and starts a background thread that polls
 * the shared app object for both versions, then posts showVersions to the UI thread, which enables
 * the button only when the versions differ. Confirming the button's popup opens the app settings.
 */
package com.pelbelio.myotp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbelio.AccountData;
import com.pelbelio.ActivityStack;
import com.pelbelio.AppConfig;
import com.pelbelio.AppUtils;
import com.pelbelio.ErrorCodes;
import com.pelbelio.PopupCallback;
import com.pelbelio.SessionData;
import com.pelbelio.StringXor;
import com.pelbelio.myotp.R;

public class SettingOTPInfoActivity extends BaseActivity {
    private TextView tvCurrentVersion = null;
    private TextView tvNewVersion = null;
    private Button updateButton = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == updateButton) {
                // The popup's confirm runs updateCallback, which calls openAppSettings; cancel
                // does nothing.
                createPopup(SettingOTPInfoActivity.this, SessionData.decode(""), ActivityStack.decode(""), SessionData.decode(""), updateCallback).show();
            } else if(v == contentLayout || v == backButton) {
                onBackPressed();
            }
        }
    };

    private PopupCallback updateCallback = new PopupCallback() {
        @Override
        public void onConfirm() {
            openAppSettings();
        }

        public void onCancel() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_otp_info);

        setExitOnBack(false);
        setFinishOnDestroy(false);

        setTopTitle(getString(R.string.opt_title_setting_otp_info_activity));

        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginState();
    }

    private void bindViews() {
        tvCurrentVersion = findViewById(R.id.tv_current_version_value);
        tvNewVersion = findViewById(R.id.tv_new_version_value);

        tvCurrentVersion.setText( AccountData.decode("") );
        tvNewVersion.setText( AccountData.decode("") );

        updateButton = findViewById(R.id.btn_update);
        updateButton.setOnClickListener(onClickListener);

        if(AppConfig.IS_ANALYTICS_ENABLED) {
            // The text uses the current version known at this moment; showVersions replaces it
            // once both versions are in.
            updateButton.setText(new StringBuilder().insert(0, AccountData.decode("")).append(app.getCurrentVersion()).append(AccountData.decode("")).toString());
        } else {
            updateButton.setText(new StringBuilder().insert(0, AccountData.decode("")).append(app.getCurrentVersion()).append(AccountData.decode("")).toString());
        }

        // Disabled and grey until showVersions decides whether an update exists.
        updateButton.setEnabled(false);
        updateButton.setBackgroundColor(getResources().getColor(R.color.color_d9d9d9));

        contentLayout = findViewById(R.id.ibtn_back_layout);
        backButton = findViewById(R.id.ibtn_back);

        contentLayout.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);

        // wait off the UI thread; show the versions on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts passes of the poll below; each pass that does not exit early waits one
                // second.
                int trying = 0;

                // wait for both versions; on the fifth try restart the lookup, give up after ten
                while (app.getCurrentVersion() == null || app.getLatestVersion() == null) {
                    trying++;

                    // On the fifth pass the current version is read again from the package and
                    // app.loadThread is started on a new thread; if that throws, continue skips
                    // this pass's limit check and sleep.
                    if (trying == 5) {
                        try {
                            app.setCurrentVersion(AppUtils.getVersionName(getApplicationContext()));
                            new Thread(app.loadThread).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    // Trace: with neither version arriving, passes 1 to 10 each sleep one second
                    // and pass 11 returns, so the thread gives up after about ten seconds without
                    // calling showVersions, leaving the button disabled.
                    if (trying > 10) {
                        return;
                    }

                    // An interrupt is only printed and the loop keeps polling.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Views may only be touched on the UI thread, so the result is posted there; this
                // line runs only after the loop saw both versions non-null.
                runOnUiThread(showVersions);
            }
        }).start();
    }

    private final Runnable showVersions = new Runnable() {
        @Override
        public void run() {
            if (AppConfig.IS_ANALYTICS_ENABLED) {
                tvCurrentVersion.setText(new StringBuilder().insert(0, StringXor.decodeText("")).append(app.getCurrentVersion()).toString());
                tvNewVersion.setText(new StringBuilder().insert(0, ErrorCodes.decode("")).append(app.getLatestVersion()).toString());
            } else {
                tvCurrentVersion.setText(new StringBuilder().insert(0, StringXor.decodeText("")).append(app.getCurrentVersion()).toString());
                tvNewVersion.setText(new StringBuilder().insert(0, ErrorCodes.decode("")).append(app.getLatestVersion()).toString());
            }

            // Plain string equality: equal texts keep the button disabled, and any difference in
            // the text, even another format of the same version, enables it.
            if (app.getCurrentVersion().equals(app.getLatestVersion())) {
                if (AppConfig.IS_ANALYTICS_ENABLED) {
                    updateButton.setText(new StringBuilder().insert(0, StringXor.decodeText("")).append(app.getCurrentVersion()).append(ErrorCodes.decode("")).toString());
                } else {
                    updateButton.setText(new StringBuilder().insert(0, StringXor.decodeText("")).append(app.getCurrentVersion()).append(ErrorCodes.decode("")).toString());
                }

                updateButton.setEnabled(false);
                updateButton.setBackgroundColor(getResources().getColor(R.color.color_d9d9d9));
            } else {
                if (AppConfig.IS_ANALYTICS_ENABLED) {
                    updateButton.setText(new StringBuilder().insert(0, StringXor.decodeText("")).append(app.getLatestVersion()).append(ErrorCodes.decode("")).toString());
                } else {
                    updateButton.setText(new StringBuilder().insert(0, StringXor.decodeText("")).append(app.getLatestVersion()).append(ErrorCodes.decode("")).toString());
                }

                // Differing versions show the latest version on the button and restore the confirm
                // background so it looks active.
                updateButton.setBackgroundResource(R.drawable.popup_general_confirm_btn);
                updateButton.setEnabled(true);
            }
        }
    };
}
