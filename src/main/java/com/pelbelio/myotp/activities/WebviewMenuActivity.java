/*
 * Displays server pages in a WebView, with two tab buttons, a side drawer drawn by a
 * ComposeContainer, and a toggle whose value is reported to a server. onCreate builds the shared
 * alert dialog and calls initViews, which reads the launch-type extra, sets up the drawer, presets
 * a tab and shows the "new" badges. Every onResume re-reads the intent (kept current by
 * onNewIntent), then setupWebView configures the WebView and loads a URL chosen by that launch
 * type. The drawer toggle and the report checkbox both send a delimited message through
 * sendRequest, and resultCallback handles the reply, setting the vibration preference to false
 * when the server call fails.
 */
package com.pelbelio.myotp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelbelio.AccountData;
import com.pelbelio.ActivityStack;
import com.pelbelio.AppPreferences;
import com.pelbelio.AppUtils;
import com.pelbelio.ComposeContainer;
import com.pelbelio.Crypto;
import com.pelbelio.ErrorCodes;
import com.pelbelio.PopupCallback;
import com.pelbelio.PopupDialog;
import com.pelbelio.ResultCallback;
import com.pelbelio.SessionData;
import com.pelbelio.StringXor;
import com.pelbelio.UserSession;
import com.pelbelio.WebPageUrls;
import com.pelbelio.myotp.R;

import java.util.HashMap;

public class WebviewMenuActivity extends BaseActivity {

    /**
     * Looked up in initViews, then configured and reloaded by setupWebView on every onResume.
     */
    private WebView usageWebView = null;
    private ImageButton boninRecodeButton = null;
    private ImageButton otpRecodeButton = null;
    /**
     * Intent extra read in both initViews and onResume; it picks the preset tab, the title and
     * which URL is loaded.
     */
    private String launchType = null;
    private Intent launchIntent = null;
    private DrawerLayout drawerLayout = null;
    private View drawerView = null;

    /**
     * Created in setupDrawer and disposed and nulled in onDestroy, which is why every recompose
     * call checks it for null first.
     */
    private ComposeContainer composeContainer = null;

    private ImageView boninNewBadge = null;
    private ImageView otpNewBadge = null;
    private final String defaultValue = StringXor.decodeText("");

    // screen info
    private TextView titleTextView = null;
    private TextView subtitleTextView = null;
    private TextView footerTextView = null;

    private LinearLayout firstMenuLayout = null;
    private LinearLayout thirdMenuLayout = null;
    private RelativeLayout secondMenuLayout = null;
    private ImageView menuIcon = null;

    private CheckBox reportCheckBox = null;
    private Button submitButton = null;

    /**
     * Shared popup registered with the base class; its dismiss listener unregisters it. The
     * WebView error and server error paths show it.
     */
    private PopupDialog alertDialog = null;

    private WebPageUrls urlMap = new WebPageUrls();

    /**
     * Only ever set to true, when the launch type matches and no email is stored; from then on,
     * back opens screen 1007 instead of the normal back action.
     */
    private boolean backToHome = false;
    /**
     * Set by setupWebView once a non-empty launch type selects a URL, before the page finishes
     * loading; the tab buttons check it.
     */
    private boolean urlReady = false;

    private Handler handler2 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_menu);

        // The dismiss listener below undoes this registration, so the base class tracks the dialog
        // only while it is showing.
        alertDialog = new PopupDialog(this, AccountData.decode(""));
        registerPopup(alertDialog);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                unregisterPopup(alertDialog);
            }
        });

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before anything below reads session-dependent preferences.
        checkLoginState();

        // Closed on every resume, so returning from a screen opened from the drawer doesn't find
        // the drawer still open.
        drawerLayout.closeDrawer(drawerView);

        // Both base-class flags are cleared on every resume, not just once in onCreate.
        setExitOnBack(false);
        setFinishOnDestroy(false);

        // This returns the intent stored by onNewIntent, so a relaunch with new extras takes
        // effect here.
        launchIntent = getIntent();

        launchType = launchIntent.getStringExtra(StringXor.decodeText(""));
        // The email check runs before saveEmail; if the order were swapped, the check would always
        // see the value just saved.
        if (AccountData.decode("").equals(launchType)) {
            if (AppPreferences.getInstance().getEmail(this) == null || AppPreferences.getInstance().getEmail(this).equals(StringXor.decodeText(""))) {
                backToHome = true;
            }

            AppPreferences.getInstance().saveEmail(this, AccountData.decode(""));
        }

        // Called on every resume, and with caching off, the page is fetched again each time.
        setupWebView(usageWebView, launchType);

        updateTitle(launchType);

        // Badges follow the boninNewState and otpNewState flags, which the tab buttons clear, but
        // a non-null stored email always hides the first badge.
        if (boninNewState.equals(StringXor.decodeText(""))) {
            boninNewBadge.setVisibility(View.VISIBLE);
        } else {
            boninNewBadge.setVisibility(View.INVISIBLE);
        }

        if (otpNewState.equals(AccountData.decode(""))) {
            otpNewBadge.setVisibility(View.VISIBLE);
        } else {
            otpNewBadge.setVisibility(View.INVISIBLE);
        }

        if (AppPreferences.getInstance().getEmail(this) != null) {
            boninNewBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the intent that first
        // created the activity.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the field after dispose makes later drawer-open and network callbacks skip
        // recompose.
        if (composeContainer != null) {
            composeContainer.dispose();
            composeContainer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Screen code 1007 is the same target the home buttons open.
        if (backToHome) {
            openScreenByCode(1007);
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        boninRecodeButton = (ImageButton) findViewById(R.id.ibtn_bonin_recode);
        otpRecodeButton = (ImageButton) findViewById(R.id.ibtn_otp_recode);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (View) findViewById(R.id.drawer_view);

        // The drawer is built first; setupDrawer also resizes the drawer to 75% of the screen
        // width.
        setupDrawer(drawerLayout, drawerView);

        launchIntent = getIntent();

        launchType = launchIntent.getStringExtra(StringXor.decodeText(""));

        // A recognised launch type presets its tab button through btnClickDelay; an unknown or
        // missing type is only logged, and the title keeps its layout text.
        if (launchType != null) {
            if (launchType.equals(AccountData.decode(""))) {
                // Same rule as in onResume: a null or empty stored email sends back presses to the
                // home screen.
                if (AppPreferences.getInstance().getEmail(this) == null || AppPreferences.getInstance().getEmail(this).equals(StringXor.decodeText(""))) {
                    backToHome = true;
                }

                AppPreferences.getInstance().saveEmail(this, AccountData.decode(""));
                btnClickDelay(boninRecodeButton);
            } else if (launchType.equals(StringXor.decodeText(""))) {
                btnClickDelay(otpRecodeButton);
            } else if (launchType.equals(AccountData.decode(""))) {
                // known type without a preselected tab
            } else {
                Log.w(StringXor.decodeText(""), AccountData.decode("") + launchType);
            }
        } else {
            Log.w(StringXor.decodeText(""), AccountData.decode(""));
        }

        // Set here and again on each onResume from the possibly newer intent.
        updateTitle(launchType);

        usageWebView = (WebView) findViewById(R.id.wv_usage_record);

        /* 최근 업데이트 알림 */
        boninNewBadge = (ImageView) findViewById(R.id.iv_bonin_new);
        otpNewBadge = (ImageView) findViewById(R.id.iv_otp_new);

        // Same badge rules as in onResume.
        if (boninNewState.equals(StringXor.decodeText(""))) {
            boninNewBadge.setVisibility(View.VISIBLE);
        } else {
            boninNewBadge.setVisibility(View.INVISIBLE);
        }

        if (otpNewState.equals(AccountData.decode(""))) {
            otpNewBadge.setVisibility(View.VISIBLE);
        } else {
            otpNewBadge.setVisibility(View.INVISIBLE);
        }

        if (AppPreferences.getInstance().getEmail(this) != null) {
            boninNewBadge.setVisibility(View.INVISIBLE);
        }
        // Runs after the badge checks, so those checks saw the email as it was stored before this
        // write.
        AppPreferences.getInstance().saveEmail(this, StringXor.decodeText(""));
    }

    private void setupWebView(WebView webView, String launchType) {
        // Overview mode with a wide viewport scales the page to the view's width; JavaScript and
        // DOM storage are on for the page's scripts, and LOAD_NO_CACHE makes every load go to the
        // network.
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, never starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // A text zoom of 100 keeps page text at 100% whatever the system font scale is.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDefaultFontSize(12);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Forces a redraw of the WebView once the page has loaded.
                view.invalidate();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page navigates to is handed to another activity through an intent
                // with a decoded action, and returning true keeps the WebView on its current page;
                // only the loadUrl calls below render in place.
                Intent intent = new Intent(ActivityStack.decode(""), Uri.parse(url));
                startActivity(intent);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error shows the shared popup; confirming it runs backCallback, which
                // goes through onBackPressed and so honours backToHome.
                showPopupSafely(WebviewMenuActivity.this, SessionData.decode(""), ActivityStack.decode(""), alertDialog, backCallback);
            }
        });

        // JavaScript alert and confirm are replaced by a new PopupDialog for each call. Returning
        // true tells the WebView the app will answer, so the JsResult must be confirmed or
        // cancelled by the popup callback, or the page script stays blocked.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                runOnUiThread(()->{
                    PopupDialog alertDialog = new PopupDialog(WebviewMenuActivity.this);

                    alertDialog.showMessage(message == null ? "" : message);

                    // Hiding button 1 leaves the alert with a single button; the confirm dialog
                    // keeps both, and they map to confirm and cancel.
                    alertDialog.hideButton(1);

                    alertDialog.setCallback(new PopupCallback() {
                        @Override
                        public void onConfirm() {
                            result.confirm();
                        }

                        @Override
                        public void onCancel() {
                            result.cancel();
                        }
                    });

                    alertDialog.show();
                });

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                runOnUiThread(()->{
                    PopupDialog alertDialog = new PopupDialog(WebviewMenuActivity.this);

                    alertDialog.showMessage(message == null ? "" : message);

                    alertDialog.setCallback(new PopupCallback() {
                        @Override
                        public void onConfirm() {
                            result.confirm();
                        }

                        @Override
                        public void onCancel() {
                            result.cancel();
                        }
                    });

                    alertDialog.show();
                });
                return true;
            }
        };

        webView.setWebChromeClient(chromeClient);

        // With no launch type, the clients are installed but nothing loads and urlReady stays
        // false, so the tab buttons only show their toast.
        if (launchType == null || launchType.equals("")) {
            return;
        }

        String userCi = "";

        // The stored user value is decrypted only while a session exists; otherwise an empty
        // string goes into the request.
        if (hasSession()) {
            userCi = Crypto.decrypt(AppPreferences.getInstance().getStringValue(this, AccountData.decode("")));
        }

        urlReady = true;

        // Two launch types load a fixed URL from the map; every other type goes through
        // loadUrlWithParams, which adds encrypted screen details.
        if (launchType.equals(StringXor.decodeText(""))) {
            webView.loadUrl(urlMap.buildUrlMap().get(StringXor.decodeText("")));
        } else if (launchType.equals(AccountData.decode(""))) {
            webView.loadUrl(urlMap.buildUrlMap().get(AccountData.decode("")));
        } else {
            loadUrlWithParams(webView, launchType, userCi);
        }
    }

    private void loadUrlWithParams(WebView webView, String launchType, final String userCi) {
        // Posted to the WebView's queue so it runs later on the UI thread, typically after layout,
        // when getWidth and getHeight give the laid-out size.
        webView.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Integer> screenMetrics = getScreenMetrics();

                // Pixel sizes are divided by the bucket factor from scaleForDensity; for example,
                // a 1080 px wide view with 420 passed as dpi gives 1080 / 3 = 360.
                String width = String.valueOf(scaleForDensity(usageWebView.getWidth(), screenMetrics.get(SessionData.decode(""))));
                String height = String.valueOf(scaleForDensity(usageWebView.getHeight(), screenMetrics.get(UserSession.decodeText(""))));
                String density = String.valueOf(screenMetrics.get(SessionData.decode("")));

                // The parameters are the user value, width, height, density and random digits,
                // joined by decoded separators. The whole string is encrypted and appended to a
                // mapped base URL, and the random digits make the plaintext change on each load.
                StringBuffer requestParamBuffer = new StringBuffer();

                requestParamBuffer.append(userCi);
                requestParamBuffer.append(UserSession.decodeText(""));
                requestParamBuffer.append(width);
                requestParamBuffer.append(SessionData.decode(""));
                requestParamBuffer.append(height);
                requestParamBuffer.append(UserSession.decodeText(""));
                requestParamBuffer.append(density);
                requestParamBuffer.append(SessionData.decode(""));
                requestParamBuffer.append(AppUtils.generateRandomDigits());

                // Only launch types that equal the decoded value here load a page; any other type
                // reaching this method leaves the WebView blank.
                if (launchType != null && !launchType.equals("") && launchType.equals(UserSession.decodeText(""))) {
                    webView.loadUrl(urlMap.buildUrlMap().get(SessionData.decode(""))
                            + Crypto.encrypt(requestParamBuffer.toString()));
                } else if (launchType != null && !launchType.equals("") && launchType.equals(UserSession.decodeText(""))) {
                    webView.loadUrl(urlMap.buildUrlMap().get(SessionData.decode(""))
                            + Crypto.encrypt(requestParamBuffer.toString()));
                }
            }
        });
    }

    private void updateTitle(String screenName) {
        // A null or empty name returns at once, and an unmatched name also leaves the current
        // title text unchanged.
        if (screenName == null || screenName.equals("")) return;

        if (screenName.equals(StringXor.decodeText(""))) {
            TextView titleTextView = (TextView) findViewById(R.id.tv_webview_title_setting);
            titleTextView.setText(getString(R.string.opt_title_setting_usage_record_bonin_activity));
        } else if (screenName.equals(AccountData.decode(""))) {
            TextView titleTextView = (TextView) findViewById(R.id.tv_webview_title_setting);
            titleTextView.setText(getString(R.string.opt_title_setting_usage_record_otp_activity));
        } else if (screenName.equals(StringXor.decodeText(""))) {
            TextView titleTextView = (TextView) findViewById(R.id.tv_webview_title_setting);
            titleTextView.setText(getString(R.string.opt_title_setting_bank_activity));
        } else if (screenName.equals(AccountData.decode(""))) {
            TextView titleTextView = (TextView) findViewById(R.id.tv_webview_title_setting);
            titleTextView.setText(getString(R.string.opt_title_setting_otp_reg_activity));
        }
    }

    // ===============================================================================
    // UI Listeners
    // ===============================================================================
    public void onClick(View view) {
        // Clicks are told apart by view id; the home and drawer buttons each have an outer layout
        // id that acts the same way.
        switch (view.getId()) {
            case R.id.ibtn_home:
            case R.id.ibtn_home_layout:
                openScreenByCode(1007);
                break;

            case R.id.ibtn_drawer_menu:
            case R.id.ibtn_drawer_menu_layout:
                drawerLayout.openDrawer(drawerView);
                break;

            case R.id.ibtn_bonin_recode:
                // The tab opens screen 1008 with its launch type only after a URL was chosen; it
                // clears that tab's new flag and badge first. Otherwise a toast appears 165 dp
                // above the bottom, which is 330 px at a density scale of 2.0.
                btnClickDelay(view);
                if (urlReady) {
                    boninNewState = AccountData.decode("");
                    boninNewBadge.setVisibility(View.INVISIBLE);
                    openScreenByCodeWithData(1008, StringXor.decodeText(""));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), StringXor.decodeText(""), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getApplicationContext().getResources().getDisplayMetrics()));
                    toast.show();
                }
                break;

            case R.id.ibtn_otp_recode:
                // Mirrors the first tab button, using the OTP flag, badge and launch type.
                btnClickDelay(view);
                if (urlReady) {
                    otpNewState = StringXor.decodeText("");
                    otpNewBadge.setVisibility(View.INVISIBLE);
                    openScreenByCodeWithData(1008, AccountData.decode(""));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), AccountData.decode(""), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getApplicationContext().getResources().getDisplayMetrics()));
                    toast.show();
                }
                break;
        }
    }

    // ===============================================================================
    // Drawer listeners
    // ===============================================================================
    public void setupDrawer(DrawerLayout drawerLayout, View drawerView) {
        Log.d(StringXor.decodeText(""), AccountData.decode(""));
        composeContainer = new ComposeContainer();

        // Compose content is added only when the drawer view is a ViewGroup, but the listener and
        // width below apply in either case.
        if (drawerView instanceof ViewGroup) {
            Log.d(StringXor.decodeText(""), AccountData.decode(""));
            // The five callbacks are, in order: open a system screen for this package, toggle
            // vibration, and open screens 1020, 1013 and 1014. Each one is wrapped in
            // runOnUiThread so its work runs on the UI thread, whatever thread ComposeContainer
            // calls it from.
            composeContainer.show(
                    this,
                    (ViewGroup) drawerView,
                    app,
                    () -> {
                        runOnUiThread(() -> {
                            Intent intent = new Intent(AccountData.decode(""));
                            // If the first package URI makes startActivity throw, the intent is
                            // retried with a second URI prefix; a failure on that retry is not
                            // caught.
                            try {
                                intent.setData(Uri.parse(StringXor.decodeText("") + getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {
                                intent.setData(Uri.parse(AccountData.decode("") + getPackageName()));
                                startActivity(intent);
                            }
                            drawerLayout.closeDrawer(drawerView);
                        });
                        return null;
                    },
                    (state) -> {
                        runOnUiThread(() -> {
                            // The preference is saved before the server replies; resultCallback
                            // sets it to false if the request fails. Recomposing at once makes the
                            // toggle show the saved state.
                            AppPreferences.getInstance().setVibrationEnabled(this, state);

                            // Compose 상태 업데이트
                            if (composeContainer != null) {
                                composeContainer.recompose();
                            }

                            // 서버 전송
                            showLoading();
                            String userNum = AppPreferences.getInstance().getStringValue(this, AccountData.decode(""));
                            StringBuffer message = new StringBuffer();
                            // Built from decoded segments, the decrypted user number (empty if
                            // none is stored), a value picked by the new state, and random digits;
                            // resultCallback checks the decoded tag passed to sendRequest.
                            message.append(StringXor.decodeText(""))
                                    .append(AccountData.decode(""))
                                    .append(StringXor.decodeText(""))
                                    .append(AccountData.decode(""))
                                    .append(userNum == null ? "" : Crypto.decrypt(userNum))
                                    .append(StringXor.decodeText(""))
                                    .append(state ? AccountData.decode("") : StringXor.decodeText(""))
                                    .append(AccountData.decode(""))
                                    .append(AppUtils.generateRandomDigits());
                            sendRequest(this, resultCallback, StringXor.decodeText(""), message.toString(), null);
                        });

                        return null;
                    },
                    () -> {
                        runOnUiThread(() -> {
                            openScreenByCode(1020);
                            drawerLayout.closeDrawer(drawerView);
                        });

                        return null;
                    },
                    () -> {
                        runOnUiThread(() -> {
                            openScreenByCode(1013);
                            drawerLayout.closeDrawer(drawerView);
                        });
                        return null;
                    },
                    () -> {
                        runOnUiThread(() -> {
                            openScreenByCode(1014);
                            drawerLayout.closeDrawer(drawerView);
                        });
                        return null;
                    }
            );
        }

        // The listener recomposes the drawer content each time it opens, so it shows current
        // preferences.
        drawerLayout.setDrawerListener(drawerListener);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The drawer is 75% of the screen width; for example, 1080 px gives 810 px.
        double screenWidth = metrics.widthPixels * 0.75;

        DrawerLayout.LayoutParams drawerViewParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        drawerViewParams.width = (int) screenWidth;
        drawerView.setLayoutParams(drawerViewParams);
    }

    /**
     * Of the four callbacks, only onDrawerOpened does any work.
     */
    public DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // ✅ 매번 DrawerLayout이 열릴 때마다 composeContainer.recompose() 호출
            if (composeContainer != null) {
                composeContainer.recompose();
            }
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Maps the three menu views to the same screen codes the drawer callbacks open.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == firstMenuLayout) {
                openScreenByCode(1013);
            } else if (view == secondMenuLayout) {
                openScreenByCode(1014);
            } else if (view == thirdMenuLayout) {
                openScreenByCode(1020);
            }
        }
    };

    /**
     * The submit button opens the app settings. The checkbox sends the same message shape as the
     * drawer toggle, using isChecked for the state field.
     */
    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == submitButton) {
                openAppSettings();
            } else if (view == reportCheckBox) {
                showLoading();
                String userNum = AppPreferences.getInstance().getStringValue(WebviewMenuActivity.this, UserSession.decodeText(""));

                StringBuffer message = new StringBuffer();

                message.append(ErrorCodes.decode(""))
                        .append(UserSession.decodeText(""))
                        .append(ErrorCodes.decode(""))
                        .append(UserSession.decodeText(""))
                        .append(userNum == null ? "" : Crypto.decrypt(userNum))
                        .append(ErrorCodes.decode(""))
                        .append(reportCheckBox.isChecked() ? UserSession.decodeText("") : ErrorCodes.decode(""))
                        .append(UserSession.decodeText(""))
                        .append(AppUtils.generateRandomDigits());

                sendRequest(WebviewMenuActivity.this, resultCallback, ErrorCodes.decode(""), message.toString(), null);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        }
    };

    // ===============================================================================
    // Network Listeners
    // ===============================================================================
    private ResultCallback resultCallback = new ResultCallback() {
        // Server failure for the toggle's tag: loading is hidden, vibration is set to false, and
        // the drawer is redrawn to match. Other tags go to the generic message popup.
        @Override
        public void onError(String error, String tag, String extra) {
            // 서버 전송 오류
            if (tag.equals(AccountData.decode(""))) {
                hideLoading();
                AppPreferences.getInstance().setVibrationEnabled(WebviewMenuActivity.this, false);
                if (composeContainer != null) {
                    composeContainer.recompose();
                }
                showPopupSafely(WebviewMenuActivity.this, ActivityStack.decode(""), AccountData.decode(""), alertDialog, null);
            } else {
                showMessagePopup(error, tag, ActivityStack.decode(""));
            }
        }

        @Override
        public void onResponse(Object response, String tag, String extra) {
            // 서버 응답 수신
            hideLoading();
            // The response is cast to String and split on a decoded separator. For the toggle's
            // tag, a first field other than the expected decoded value sets vibration back to
            // false and shows a popup.
            String[] array = ((String) response).split(ActivityStack.decode(""));
            if (tag.equals(AccountData.decode(""))) {
                if (array == null || !array[0].equals(ActivityStack.decode(""))) {
                    AppPreferences.getInstance().setVibrationEnabled(WebviewMenuActivity.this, false);
                    showPopupSafely(WebviewMenuActivity.this, AccountData.decode(""), ActivityStack.decode(""), alertDialog, null);
                }
                if (composeContainer != null) {
                    composeContainer.recompose();
                }
            }
        }
    };

    // ===============================================================================
    // Popup listeners
    // ===============================================================================
    private PopupCallback logoutCallback = new PopupCallback() {
        @Override
        public void onCancel() {
            return;
        }

        @Override
        public void onConfirm() {
            AppPreferences.getInstance().clearAll(WebviewMenuActivity.this);
            initOtpLib();
            app.setLoggedIn(false);
            app.getOtpLib().DelAll();
            AppUtils.deleteFile(getApplicationContext(), SessionData.decode(""));
            app.setOtpLib(null);

            app.setEnabled(true);
            openScreenByCode(1000);
        }
    };

    /**
     * Confirming goes through onBackPressed, so the backToHome rule still applies.
     */
    private PopupCallback backCallback = new PopupCallback() {
        @Override
        public void onCancel() {
            return;
        }

        @Override
        public void onConfirm() {
            onBackPressed();
        }
    };

    /**
     * Returns the pixel width, pixel height and densityDpi of the default display under decoded
     * keys. getMetrics fills the same DisplayMetrics object both times.
     */
    private HashMap<String, Integer> getScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        HashMap<String, Integer> metrics = new HashMap<>();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int pxHeight = displayMetrics.heightPixels;
        int pxWidth = displayMetrics.widthPixels;

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;

        metrics.put(StringXor.decodeText(""), pxWidth);
        metrics.put(AccountData.decode(""), pxHeight);
        metrics.put(StringXor.decodeText(""), dpi);

        return metrics;
    }

    /**
     * Divides by the density bucket: at most 160 gives the input unchanged, up to 240 divides by
     * 1.5, up to 320 by 2, up to 480 by 3, and up to 640 by 4. Above 640 the input is returned
     * unchanged, so 1440 gives 360 at 560 dpi but 1440 at 700 dpi. Results are truncated, so 1001
     * / 1.5 gives 667.
     */
    private static int scaleForDensity(int width, int dpi) {
        if (dpi > 160) {
            if (160 < dpi && dpi <= 240) {// hdpi
                return (int) (width / 1.5);
            } else if (240 < dpi && dpi <= 320) {// xhdpi
                return (int) (width / 2);
            } else if (320 < dpi && dpi <= 480) {// xxhdpi
                return (int) (width / 3);
            } else if (480 < dpi && dpi <= 640) {// xxxhdpi
                return (int) (width / 4);
            }

            return width;
        }

        return width;
    }
}
