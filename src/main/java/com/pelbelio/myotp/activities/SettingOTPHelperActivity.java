/*
 * Shows a help page in a WebView: each resume sets the title and loads a URL looked up in the map
 * from WebPageUrls, unless the app's resume-skip flag is set, in which case that flag is cleared
 * and the page is left as it is. A load error shows a popup whose confirm goes back, as do the
 * back button and its layout.
 */
package com.pelbelio.myotp.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbelio.ActivityStack;
import com.pelbelio.AccountData;
import com.pelbelio.WebPageUrls;
import com.pelbelio.PopupDialog;
import com.pelbelio.PopupCallback;
import com.pelbelio.UserSession;
import com.pelbelio.myotp.R;

public class SettingOTPHelperActivity extends BaseActivity {

    private WebView wvUsageRecord = null;

    private WebPageUrls urlMap = new WebPageUrls();

    private PopupDialog popup;

    private PopupCallback backCallback = new PopupCallback() {
        @Override
        public void onConfirm() {
            onBackPressed();
        }

        @Override
        public void onCancel() {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == contentLayout || v == backButton) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_otp_helper);

        setExitOnBack(false);
        setFinishOnDestroy(false);

        popup = new PopupDialog(this);

        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The skip flag is consumed here, so only one resume is skipped and the next one reloads
        // the page.
        if( !app.isResumeSkipped() ) {
            setTopTitle( getString(R.string.opt_title_setting_otp_helper_activity) );

            // The map is rebuilt on every resume that loads the page.
            String url = urlMap.buildUrlMap().get(UserSession.decode(""));

            loadHelpPage(wvUsageRecord, url);
        } else {
            app.setResumeSkipped(false);
        }

        checkLoginState();
    }

    private void bindViews() {
        wvUsageRecord = findViewById(R.id.wv_usage_record);

        contentLayout = findViewById(R.id.ibtn_back_layout);
        backButton = findViewById(R.id.ibtn_back);

        contentLayout.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
    }


    private void loadHelpPage(WebView webView, String url) {
        // The client is set before loadUrl so errors from this load reach onReceivedError.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showPopupSafely(SettingOTPHelperActivity.this, ActivityStack.decode(""), AccountData.decode(""), popup, backCallback);
            }
        });

        WebSettings wSet = webView.getSettings();
        // Overview mode with a wide viewport fits the page to the screen width; JavaScript is
        // turned on so the page's scripts run.
        wSet.setLoadWithOverviewMode(true);
        wSet.setUseWideViewPort(true);
        wSet.setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }
}
