/*
 * Shows a six-digit one-time code whose digits fade in one by one, counts down a 90-second
 * validity window with a progress arc, and then erases the digits and shows a new code. onCreate
 * starts a thread that waits for a stored username and then posts submitRunnable to the main
 * thread. Its request result, handled by resultCallback, sets hasSavedOtp and the two badge
 * states. onResume posts fetchOtpRunnable, whose OTPNumberThread fills otpValue. startOtpAnimation
 * then drives countdownRunnable and digitRunnable, and eraseRunnable removes the digits, fetches
 * the next code and restarts the cycle. The Handler fields double as "loop running" flags: null
 * means the matching loop is idle.
 */
package com.pelbelio.myotp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelbelio.AccountData;
import com.pelbelio.AccountInfo;
import com.pelbelio.ActivityStack;
import com.pelbelio.AppLog;
import com.pelbelio.AppPreferences;
import com.pelbelio.AppUtils;
import com.pelbelio.ComposeContainer;
import com.pelbelio.Crypto;
import com.pelbelio.ErrorCodes;
import com.pelbelio.PopupCallback;
import com.pelbelio.PopupDialog;
import com.pelbelio.ResultCallback;
import com.pelbelio.ServiceException;
import com.pelbelio.SessionData;
import com.pelbelio.StringXor;
import com.pelbelio.UserSession;
import com.pelbelio.WifiPopupCallback;
import com.pelbelio.myotp.R;
import com.pelbelio.myotp.widgets.DrawRectView;
import com.pelbelio.myotp.widgets.StringView;

public class VerificationCodeActivity extends BaseActivity {

    /**
     * Handles the drawer buttons and the two recode buttons. For the recode buttons, the screen
     * opens only after hasSavedOtp has been set by a successful response in resultCallback; until
     * then a toast is shown instead.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibtn_drawer_menu:
            case R.id.ibtn_drawer_menu_layout: {
                drawerLayout.openDrawer(drawerView);
                break;
            }
            case R.id.ibtn_otp_recode: {
                // Runs before either branch, so it applies whether or not a saved code exists.
                btnClickDelay(v);

                // hasSavedOtp starts false and is set true only in resultCallback, so this toast
                // shows until the request posted by submitRunnable has succeeded.
                if (!hasSavedOtp) {
                    Toast toast = Toast.makeText(getApplicationContext()
                            , SessionData.decode("")
                            , Toast.LENGTH_SHORT);
                    // The 165 dp offset is converted with the display density, so on a screen with
                    // density 3.0 the toast sits 495 px above the bottom edge.
                    toast.setGravity(Gravity.BOTTOM, 0
                            , (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 165
                                    , getApplicationContext().getResources().getDisplayMetrics()));
                    toast.show();

                } else {
                    // The state is overwritten and the badge hidden before screen 1008 opens;
                    // onResume recomputes the badge from this field when the activity comes back.
                    otpNewState = StringXor.decodeText("");

                    ivOtpNew.setVisibility(View.INVISIBLE);
                    openScreenByCodeWithData(1008, SessionData.decode(""));
                }
                break;
            }
            case R.id.ibtn_bonin_recode: {
                btnClickDelay(v);

                if (!hasSavedOtp) {
                    Toast toast = Toast.makeText(getApplicationContext()
                            , StringXor.decodeText("")
                            , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0
                            , (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 165
                                    , getApplicationContext().getResources().getDisplayMetrics()));
                    toast.show();

                } else {
                    // Same pattern as the OTP recode branch: overwrite the state and hide the
                    // badge, then open screen 1008 with its data value.
                    boninNewState = SessionData.decode("");

                    ivBoninNew.setVisibility(View.INVISIBLE);
                    openScreenByCodeWithData(1008, StringXor.decodeText(""));
                }
                break;
            }
        }
    }

    /**
     * Background worker that waits for a username and checks it. It then decrypts the stored
     * secret and asks the OTP library for a six-digit code, which it writes into otpValue. UI
     * work, popups and animation are always posted back with runOnUiThread.
     */
    class OTPNumberThread extends Thread {
        /**
         * Counts completed one-second sleeps; an interrupted sleep skips the increment, so
         * interruptions do not shorten the wait.
         */
        private int waitSeconds = 0;
        /**
         * True only when started from fetchOtpRunnable. eraseRunnable passes false because it
         * restarts the digit animation itself once the old digits are gone.
         */
        private boolean isFirstFetch;

        public OTPNumberThread(boolean isFirstFetch) {
            this.isFirstFetch = isFirstFetch;
        }

        public void run() {
            super.run();

            // Polls the preference once per second until a username exists; if one is already
            // stored, the loop is skipped and isLoading is left untouched.
            while (AppPreferences.getInstance().getUsername(VerificationCodeActivity.this) == null) {
                try {
                    Thread.sleep(1000);
                    waitSeconds += 1;

                    // Set on every poll, so onResume will not post a second fetch while this
                    // thread is still waiting.
                    isLoading = true;

                    // After 61 successful sleeps the thread gives up, shows a popup whose confirm
                    // triggers resetCallback, and leaves otpValue unchanged.
                    if (waitSeconds > 60) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The thread can outlive the activity, so every posted popup first
                                // checks that the activity is neither finishing nor destroyed.
                                if (!isFinishing() && !isDestroyed()) {
                                    showPopupSafely(VerificationCodeActivity.this,
                                            StringXor.decodeText(""), ActivityStack.decode(""),
                                            messagePopup, resetCallback);
                                }
                            }
                        });
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Read again after the loop; at this point it is non-null.
            String pushMessage = AppPreferences.getInstance().getUsername(VerificationCodeActivity.this);

            // Only an exact match with the expected value lets code generation proceed. Any other
            // value falls to the final else branch, which logs a ServiceException carrying the
            // value.
            if (ErrorCodes.decode("").equals(pushMessage)) {
                // If nothing is stored under this key, the user gets the reset popup and no code
                // is generated.
                if (AppPreferences.getInstance().getStringValue(VerificationCodeActivity.this,
                        StringXor.decodeText("")) == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                showPopupSafely(VerificationCodeActivity.this,
                                        ErrorCodes.decode("")
                                        , ErrorCodes.decode(""),
                                        messagePopup, resetCallback);
                            }
                        }
                    });
                    return;
                }

                // When AppUtils.isActivityValid fails, a popup with defaultCallback is posted.
                // There is no return in that branch, so the isFirstFetch step below is still
                // reached.
                if (AppUtils.isActivityValid(VerificationCodeActivity.this)) {
                    try {
                        // The secret is stored encrypted. A null or empty value, either before or
                        // after Crypto.decrypt, posts a reset popup and returns, leaving otpValue
                        // as it was.
                        String storedSecret = AppPreferences.getInstance().getStringValue(VerificationCodeActivity.this,
                                ErrorCodes.decode(""));
                        if (storedSecret != null && !storedSecret.isEmpty()) {
                            String decryptedSecret = Crypto.decrypt(storedSecret);
                            if (decryptedSecret != null && !decryptedSecret.isEmpty()) {
                                // The length argument 6 matches the rest of the class:
                                // digitRunnable reads exactly six characters, and the reload and
                                // erase code test for six child views.
                                otpValue = app.getOtpLib().GetOTPValue(decryptedSecret, 6);
                            } else {
                                AppLog.log(ErrorCodes.decode(""));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && !isDestroyed()) {
                                            showPopupSafely(VerificationCodeActivity.this,
                                                    StringXor.decodeText(""),
                                                    ErrorCodes.decode(""),
                                                    messagePopup, resetCallback);
                                        }
                                    }
                                });
                                return;
                            }
                        } else {
                            AppLog.log(StringXor.decodeText(""));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !isDestroyed()) {
                                        showPopupSafely(VerificationCodeActivity.this,
                                                StringXor.decodeText(""),
                                                StringXor.decodeText(""),
                                                messagePopup, resetCallback);
                                    }
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.log(StringXor.decodeText("") + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && !isDestroyed()) {
                                    showPopupSafely(VerificationCodeActivity.this,
                                            SessionData.decode(""),
                                            AccountInfo.decode(""),
                                            messagePopup, resetCallback);
                                }
                            }
                        });
                        return;
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                showPopupSafely(VerificationCodeActivity.this,
                                        AccountInfo.decode("")
                                        , AccountData.decode(""),
                                        messagePopup, defaultCallback);
                            }
                        }
                    });
                }

                // Only the first fetch removes the blinking loading text and starts the animation
                // here. Later fetches rely on eraseRunnable calling startOtpAnimation after the
                // old digits are removed.
                if (isFirstFetch) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isFinishing() && !isDestroyed()) {
                                    loadingText.clearAnimation();
                                    otpValueLayout.removeView(loadingText);

                                    startOtpAnimation();

                                    // isLoading is cleared only here, and only while the activity
                                    // is alive, so onResume can post a new fetch afterwards.
                                    isLoading = false;
                                }

                            } catch (Exception e) {
                                AppLog.log(AccountInfo.decode(""), AccountData.decode("") + e.getMessage());
                            }
                        }
                    });
                }

            } else {
                AppLog.logException(new ServiceException(ErrorCodes.decode("") + AppPreferences.getInstance().getUsername(VerificationCodeActivity.this)));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            showPopupSafely(VerificationCodeActivity.this, AccountInfo.decode(""),
                                    UserSession.decodeText(""), messagePopup, resetCallback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the drawer with a ComposeContainer menu that has five callbacks: an app-settings
     * intent, a vibration toggle that also notifies the server, and three screen openers (1020,
     * 1013, 1014). It then sizes the drawer. Each callback moves its work onto the UI thread and
     * returns null.
     */
    public void setupDrawer(final DrawerLayout drawerLayout, final View drawerView) {
        drawerMenu = new ComposeContainer();

        // The menu content is attached only when the drawer view is a ViewGroup; drawerMenu is
        // created either way, so recompose and dispose still have an object to work on.
        if (drawerView instanceof ViewGroup) {
            drawerMenu.show(this, (ViewGroup) drawerView, app, () -> {
                        runOnUiThread(() -> {
                            // If starting the activity with the first URI throws, the same intent
                            // is retried with a second prefix plus the package name; an exception
                            // from the retry is not caught.
                            Intent intent = new Intent(StringXor.decodeText(""));
                            try {
                                intent.setData(Uri.parse(new StringBuilder().insert(0, SessionData.decode("")).append(getPackageName()).toString()));
                                startActivity(intent);
                            } catch (Exception e) {
                                intent.setData(Uri.parse(new StringBuilder().insert(0, StringXor.decodeText("")).append(getPackageName()).toString()));
                                startActivity(intent);
                            }
                            drawerLayout.closeDrawer(drawerView);
                        });
                        return null;
                    }, (enabled) -> {
                        runOnUiThread(() -> {
                            // The preference is saved before the server answers. resultCallback
                            // and onError set it back to false on failure and recompose the menu
                            // so the switch shows the stored value.
                            AppPreferences.getInstance().setVibrationEnabled(VerificationCodeActivity.this, enabled);
                            if (drawerMenu != null) {
                                drawerMenu.recompose();
                            }

                            // The loading indicator started here is hidden when resultCallback
                            // receives the response.
                            showLoading();

                            // The stored value is encrypted; it is decrypted only for the request
                            // body, and a missing value contributes an empty segment.
                            String userNum = AppPreferences.getInstance().getStringValue(VerificationCodeActivity.this, StringXor.decodeText(""));

                            StringBuffer buffer = new StringBuffer();
                            // The body is built from fixed segments, the decrypted userNum, a
                            // segment chosen by enabled, and a random digit suffix from
                            // AppUtils.generateRandomDigits.
                            buffer.append(SessionData.decode(""))
                                    .append(StringXor.decodeText(""))
                                    .append(SessionData.decode(""))
                                    .append(StringXor.decodeText(""))
                                    .append(userNum == null ? "" : Crypto.decrypt(userNum))
                                    .append(SessionData.decode(""))
                                    .append(enabled ? StringXor.decodeText("") : SessionData.decode(""))
                                    .append(StringXor.decodeText(""))
                                    .append(AppUtils.generateRandomDigits());

                            // The tag passed here is what resultCallback and onError compare
                            // against to pick their branch.
                            sendRequest(VerificationCodeActivity.this, resultCallback,
                                    SessionData.decode("")
                                    , buffer.toString(), null);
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
                    });
        }

        // drawerListener recomposes the menu whenever the drawer opens, so it reflects preferences
        // changed elsewhere.
        drawerLayout.setDrawerListener(drawerListener);
        // Set drawer width
        int width = getResources().getDisplayMetrics().widthPixels;

        double widthD = width;

        // The drawer takes three quarters of the screen width, truncated toward zero: a 1080 px
        // width gives 810.0 and then 810, while 1079 px gives 809.25 and then 809.
        widthD = widthD * 0.75;
        width = (int) widthD;

        // The cast requires the drawer view to be a direct child of the DrawerLayout, so that its
        // layout params are DrawerLayout.LayoutParams.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        params.width = width;
        drawerView.setLayoutParams(params);
    }

    /**
     * Each handler is non-null only while its loop runs. Null checks decide whether a new loop may
     * start, so each runnable resets its handler to null when it finishes.
     */
    private Handler reloadHandler = null;
    private Handler countdownHandler = null;
    private Handler digitHandler = null;
    private Handler eraseHandler = null;
    /**
     * Static, so the count is shared by all instances and survives recreate(); it is incremented
     * only inside the erase log message.
     */
    private static int retryCount = 0;

    private LinearLayout otpValueLayout = null;
    private TextView loadingText = null;
    private ImageView ivBoninNew = null;
    private ImageView ivOtpNew = null;

    private TextView countText = null;
    private ImageButton reloadButton = null;
    /**
     * Absolute time in epoch milliseconds at which the current code's countdown ends;
     * startOtpAnimation sets it to 91 seconds after a new code appears.
     */
    private long expireTime = 0;
    /**
     * Last code shown. If a fetch returns the same value, startOtpAnimation shows the retry popup
     * instead of restarting the display.
     */
    private String previousOtp = null;
    private String otpValue = null;
    /**
     * Position of the next digit to add, from 0 to 6; digitRunnable resets it to 0 once all six
     * are shown.
     */
    private int digitIndex = 0;
    public Animation rotateAnimation = null;

    private LinearLayout arcLayout = null;
    private DrawRectView arcView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the window as secure, so the system blocks screenshots and screen recording of the
        // displayed code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_verification_code);
        setExitOnBack(true);
        setFinishOnDestroy(false);

        messagePopup = new PopupDialog(VerificationCodeActivity.this);
        // The popup is registered with the base activity while it exists and unregistered from its
        // dismiss listener.
        registerPopup(messagePopup);
        messagePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                unregisterPopup(messagePopup);
            }
        });

        initViews();

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so submitRunnable runs on the UI thread.
        threadHandler = new Handler();

        // Uses the same username wait as OTPNumberThread, but the count is checked before
        // sleeping, so it gives up silently after 60 sleeps. An interruption also ends it without
        // posting the request.
        new Thread(new Runnable() {
            public void run() {
                int waitCount = 0;
                while (AppPreferences.getInstance().getUsername(VerificationCodeActivity.this) == null) {
                    waitCount++;
                    if (waitCount > 60) return;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // 실제 요청은 메인 큐로 포스팅
                threadHandler.post(submitRunnable);
            }
        }).start();
    }

    private boolean isPaused = false;    // onResume/onPause 상태
    /**
     * Set only by the background waiting loop and cleared after the first digit animation starts;
     * it keeps onResume from starting overlapping fetches.
     */
    private boolean isLoading = false;  // 로딩 상태 추적용 플래그

    @Override
    public void onResume() {
        super.onResume();

        // The drawer is closed on every resume, so returning from a screen opened from the menu
        // shows the code view.
        drawerLayout.closeDrawer(drawerView);

        isPaused = false;

        // A null countdownHandler means no code is currently counting down, which is the only case
        // in which a new fetch is posted.
        if (countdownHandler == null) {
            try {
                // On API 27 or lower without auto-login, the UI thread sleeps for one second
                // before the isLoading check; both branches then post fetchOtpRunnable through a
                // fresh handler.
                if (!AppPreferences.getInstance().isAutoLogin(this)
                        && Build.VERSION.SDK_INT <= 27) {
                    Thread.sleep(1000);
                    if (!isLoading) {
                        reloadHandler = new Handler();
                        reloadHandler.post(fetchOtpRunnable);
                    }
                } else {
                    if (!isLoading) {
                        reloadHandler = new Handler();
                        reloadHandler.post(fetchOtpRunnable);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The badges are recomputed from the stored states on each resume, picking up changes made
        // in the recode click handlers or in resultCallback.
        if (boninNewState.equals(StringXor.decodeText(""))) {
            ivBoninNew.setVisibility(View.VISIBLE);
        } else {
            ivBoninNew.setVisibility(View.INVISIBLE);
        }

        if (otpNewState.equals(SessionData.decode(""))) {
            ivOtpNew.setVisibility(View.VISIBLE);
        } else {
            ivOtpNew.setVisibility(View.INVISIBLE);
        }

        // checkLoginState runs only after the initial request has succeeded.
        if (hasSavedOtp) {
            checkLoginState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // eraseRunnable reads this flag: while paused it clears every digit at once instead of
        // fetching a new code.
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        // Removing pending callbacks and nulling each handler stops the runnable loops from
        // touching views after destruction. OTPNumberThread keeps running, but its UI posts check
        // isFinishing and isDestroyed.
        if (reloadHandler != null) {
            reloadHandler.removeCallbacks(fetchOtpRunnable);
            reloadHandler = null;
        }

        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
            countdownHandler = null;
        }

        if (digitHandler != null) {
            digitHandler.removeCallbacks(digitRunnable);
            digitHandler = null;
        }

        if (eraseHandler != null) {
            eraseHandler.removeCallbacks(eraseRunnable);
            eraseHandler = null;
        }

        if (drawerMenu != null) {
            drawerMenu.dispose();
            drawerMenu = null;
        }

        super.onDestroy();
    }

    private void initViews() {
        // The launching intent must carry extras with this key; a missing bundle or value throws a
        // NullPointerException on this line or at the comparison below.
        String launchType = getIntent().getExtras().getString(StringXor.decodeText(""));

        otpValueLayout = findViewById(R.id.layout_otp_value);

        loadingText = findViewById(R.id.tv_loading);
        if (launchType.equals(SessionData.decode("")) == true) {
            loadingText.setVisibility(View.INVISIBLE);
        } else {
            loadingText.setVisibility(View.VISIBLE);
            // Alpha goes from 0 to 1 over 400 ms, repeating forever (-1) in reverse mode (2), so
            // the loading text fades in and out until OTPNumberThread clears it on the first
            // fetch.
            AlphaAnimation textAnimation = new AlphaAnimation(0, 1);
            textAnimation.setDuration(400);
            textAnimation.setRepeatCount(-1);
            textAnimation.setRepeatMode(2);

            loadingText.setAnimation(textAnimation);
        }

        reloadButton = (ImageButton) findViewById(R.id.ibtn_reload);
        reloadButton.setOnClickListener(reloadClickListener);

        countText = (TextView) findViewById(R.id.tv_otp_number_count);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        // fillAfter keeps the reload button in its rotated end state after the animation finishes.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(rotateAnimationListener);

        arcLayout = (LinearLayout) findViewById(R.id.layout_arc);

        boninRecodeButton = (ImageButton) findViewById(R.id.ibtn_bonin_recode);
        otpRecodeButton = (ImageButton) findViewById(R.id.ibtn_otp_recode);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (View) findViewById(R.id.drawer_view);

        // Must run after drawerLayout and drawerView are assigned, because setupDrawer sizes the
        // drawer view and registers the listener on the layout.
        setupDrawer(drawerLayout, drawerView);

        ivBoninNew = (ImageView) findViewById(R.id.iv_bonin_new);
        ivOtpNew = (ImageView) findViewById(R.id.iv_otp_new);
    }

    /**
     * Starts showing otpValue: it resets the countdown, rebuilds the arc and adds the digits one
     * by one. A null or empty value returns without any change, and a value equal to the previous
     * code shows the retry popup. Both branches set isRetryNeeded to false, so the loop body runs
     * exactly once.
     */
    private void startOtpAnimation() {
        if (otpValue == null || otpValue.length() == 0) {
            return;
        }

        boolean isRetryNeeded = true;
        while (isRetryNeeded) {
            if (otpValue.equals(previousOtp) == false) {
                previousOtp = otpValue;

                // 90 seconds plus one extra second. The first countdown tick computes about 90999
                // ms, and integer division turns that into 90 seconds.
                expireTime = System.currentTimeMillis() + 90 * 1000 + 1000;
                // A countdown already in progress is not started a second time.
                if (countdownHandler == null) {
                    countdownHandler = new Handler();
                    countdownHandler.post(countdownRunnable);
                }

                // The arc is rebuilt for every new code, so its progress starts again from the
                // full window.
                if (arcLayout.getChildCount() > 0) {
                    arcLayout.removeAllViews();
                }

                arcView = new DrawRectView(this, arcLayout);

                arcLayout.addView(arcView);

                if (digitHandler == null) {
                    // When no email is stored, or it equals the fixed value, screen 1008 opens
                    // before the digits start appearing.
                    if ((AppPreferences.getInstance().getEmail(VerificationCodeActivity.this) == null
                            || AppPreferences.getInstance().getEmail(VerificationCodeActivity.this).equals(StringXor.decodeText(""))))
                        openScreenByCodeWithData(1008, SessionData.decode(""));

                    digitHandler = new Handler();
                    digitHandler.post(digitRunnable);
                }
                isRetryNeeded = false;
            } else {
                // A repeated code means the fetch produced nothing new, so a retry popup is shown
                // instead of restarting the countdown and digits.
                if (!isFinishing() && !isDestroyed()) {
                    showPopupSafely(VerificationCodeActivity.this, StringXor.decodeText(""),
                            SessionData.decode(""), messagePopup, retryCallback);
                }
                // The popup is shown once; looping here would block the UI thread
                isRetryNeeded = false;
            }
        }
    }

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button is disabled at once. Erasing starts only when all six digits are present;
            // otherwise the button stays disabled until digitRunnable re-enables it.
            if (v == reloadButton) {
                reloadButton.setClickable(false);

                if (otpValueLayout.getChildCount() == 6) {
                    if (eraseHandler == null) {
                        eraseHandler = new Handler();
                    }
                    eraseHandler.post(eraseRunnable);
                }
            }
        }
    };

    private Runnable fetchOtpRunnable = new Runnable() {
        @Override
        public void run() {
            // The OTP library is initialized on the UI thread before the worker starts, since the
            // worker calls app.getOtpLib().
            initOtpLib();

            new OTPNumberThread(true).start();
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            long remainingMs = expireTime - System.currentTimeMillis();
            // Integer division truncates toward zero, so -999 ms still gives 0. The display holds
            // 0 for about two seconds and the loop ends once at least 1000 ms have passed beyond
            // expireTime.
            long remainingSeconds = remainingMs / 1000;

            if (remainingSeconds >= 0) {
                // eraseRunnable nulls this handler, so a tick that was already posted stops here
                // instead of rescheduling itself.
                if (countdownHandler != null) {
                    int min = (int) (remainingSeconds / 60);
                    int sec = (int) (remainingSeconds % 60);

                    // min * 60 + sec equals remainingSeconds again (75 gives min 1, sec 15, back
                    // to 75); that total is formatted with AppUtils.prefixSingleDigit and followed
                    // by a fixed suffix.
                    countText.setText(new StringBuilder().insert(0, AppUtils.prefixSingleDigit(min * 60 + sec)).
                            append(SessionData.decode("")).toString());

                    // The formatted text is parsed back to an integer to set the arc progress, so
                    // the formatted value must stay numeric.
                    arcView.setProgress(Integer.valueOf(AppUtils.prefixSingleDigit(min * 60 + sec)));

                    countdownHandler.postDelayed(this, 1000);
                }
            } else {
                // On expiry the arc is removed and the countdown marked idle before erasing
                // starts, so the next startOtpAnimation can start a fresh countdown.
                if (arcLayout.getChildCount() > 0) {
                    arcLayout.removeAllViews();
                }
                countdownHandler = null;

                if (eraseHandler == null) {
                    eraseHandler = new Handler();
                }
                eraseHandler.post(eraseRunnable);
            }
        }
    };

    private Runnable digitRunnable = new Runnable() {
        @Override
        public void run() {
            // Adds one digit every 200 ms, each fading in over 400 ms, so the sixth digit starts
            // about one second after the first. substring requires otpValue to have at least six
            // characters.
            if (digitIndex < 6) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                StringView numberLabel = new StringView(VerificationCodeActivity.this,
                        otpValue.substring(digitIndex, digitIndex + 1), digitIndex, otpValueLayout.getWidth());

                otpValueLayout.addView(numberLabel, params);

                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(400);
                animation.setFillAfter(true);

                numberLabel.setAnimation(animation);

                digitIndex++;
                digitHandler.postDelayed(this, 200);
            } else {
                // Once all six digits are added, reload is allowed again and the loop state resets
                // for the next code.
                reloadButton.setClickable(true);

                digitHandler = null;
                digitIndex = 0;
            }
        }
    };

    private Runnable eraseRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes one digit per tick, and on the first tick starts fetching the next code.
            // When no digits remain, it calls startOtpAnimation to show the fetched value.
            if (!isPaused) {
                // Six children exist only on the first tick, so each erase pass starts exactly one
                // worker and one button rotation.
                if (otpValueLayout.getChildCount() == 6) {

                    new OTPNumberThread(false).start();

                    reloadButton.startAnimation(rotateAnimation);
                }

                // Nulling the handler stops any pending countdown tick and lets startOtpAnimation
                // start a new countdown later.
                countdownHandler = null;
                countText.setText(SessionData.decode(""));

                if (otpValueLayout.getChildCount() > 0) {
                    View lastLabel = otpValueLayout.getChildAt(otpValueLayout.getChildCount() - 1);

                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(440);
                    animation.setFillAfter(true);
                    // The fade-out is attached and the view is removed right away, in the same
                    // step.
                    lastLabel.setAnimation(animation);

                    otpValueLayout.removeViewAt(otpValueLayout.getChildCount() - 1);

                    // A null handler mid-erase means the erase loop was cleared by onDestroy or
                    // another path. The event is logged with retryCount, and a popup is shown
                    // whose confirm recreates the activity.
                    if (eraseHandler == null) {
                        AppLog.log(new StringBuilder().insert(0, SessionData.decode("")).append(retryCount++).append(SessionData.decode("")).append(otpValueLayout.getChildCount()).toString());
                        showPopupSafely(VerificationCodeActivity.this,
                                SessionData.decode("")
                                , SessionData.decode(""), messagePopup,
                                new PopupCallback() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        recreate();
                                    }
                                });
                    } else {
                        // Repeats every 220 ms. After the immediate first tick, six digits need
                        // five more removals, about 1.1 seconds, plus one final tick that finds
                        // the layout empty.
                        eraseHandler.postDelayed(eraseRunnable, 220);
                    }
                } else {
                    // Reaching empty ends the loop. If the worker has not yet stored a new
                    // otpValue, startOtpAnimation sees the old code and shows the retry popup.
                    eraseHandler = null;
                    startOtpAnimation();
                }
            } else {
                // While paused, all digits are removed at once and no fetch starts; the countdown
                // was already cleared, so onResume posts a new fetch.
                if (otpValueLayout.getChildCount() > 0) {
                    otpValueLayout.removeAllViews();
                }
                isPaused = false;
            }
        }
    };

    private Animation.AnimationListener rotateAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Keeps the button disabled while it rotates; digitRunnable enables it again after the
            // new digits are shown.
            reloadButton.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private ComposeContainer drawerMenu = null;

    private DrawerLayout drawerLayout = null;
    public DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // Recomposing on open lets the menu show preferences such as vibration that may have
            // changed while it was closed.
            if (drawerMenu != null) {
                drawerMenu.recompose();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    private View drawerView = null;

    private ImageButton boninRecodeButton = null;
    private ImageButton otpRecodeButton = null;

    private PopupDialog messagePopup;

    private PopupCallback resetCallback = new PopupCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            // Clears all preferences and re-initializes the OTP library so that getOtpLib() is
            // non-null for DelAll. It then deletes a stored file, drops the library reference, and
            // opens screen 1000.
            AppPreferences.getInstance().clearAll(VerificationCodeActivity.this);

            initOtpLib();

            app.setLocked(false);
            app.getOtpLib().DelAll();
            AppUtils.deleteFile(getApplicationContext(), AccountData.decode(""));
            app.setOtpLib(null);
            app.setEnabled(true);

            openScreenByCode(1000);
        }
    };

    private final String extrasKey = StringXor.decodeText("");
    private final String defaultValue = SessionData.decode("");
    private TextView titleText = null;
    private TextView messageText = null;
    private TextView subtitleText = null;
    private LinearLayout helpItemLayout = null;
    private RelativeLayout contactItemLayout = null;
    private LinearLayout resetItemLayout = null;
    private ImageView iconImage = null;
    private CheckBox sendLogCheckBox = null;
    private Button confirmButton = null;
    /**
     * Maps three menu rows to the same screen codes that the drawer callbacks use.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == helpItemLayout) {
                openScreenByCode(1013);
            } else if (v == contactItemLayout) {
                openScreenByCode(1014);
            } else if (v == resetItemLayout) {
                openScreenByCode(1020);
            }
        }
    };
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == confirmButton) {
                openAppSettings();
            } else if (v == sendLogCheckBox) {
                showLoading();

                String userNum = AppPreferences.getInstance().getStringValue(VerificationCodeActivity.this, UserSession.decodeText(""));

                StringBuffer buffer = new StringBuffer();
                buffer.append(StringXor.decodeText(""))
                        .append(UserSession.decodeText(""))
                        .append(StringXor.decodeText(""))
                        .append(UserSession.decodeText(""))
                        .append(userNum == null ? "" : Crypto.decrypt(userNum))
                        .append(StringXor.decodeText(""))
                        .append(sendLogCheckBox.isChecked() ? UserSession.decodeText("") : StringXor.decodeText(""))
                        .append(UserSession.decodeText(""))
                        .append(AppUtils.generateRandomDigits());

                sendRequest(VerificationCodeActivity.this, resultCallback, StringXor.decodeText(""),
                        buffer.toString(), null);
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    private Handler threadHandler;
    private Handler mainHandler;


    private boolean hasSavedOtp = false;

    /**
     * Handles results of the requests sent from this activity. The tag selects the branch, and the
     * response is split into fields, with the status in the first field.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResponse(Object response, String tag, String extra) {
            // Loading is hidden for every response before the tag is checked.
            hideLoading();

            String[] result = ((String) response).split(AccountInfo.decode(""));

            if (tag.equals(SessionData.decode(""))) {
                // On a non-matching status the vibration preference reverts to false and a popup
                // is shown; in both cases the menu is then recomposed.
                if (result == null || !result[0].equals(AccountInfo.decode(""))) {
                    AppPreferences.getInstance().setVibrationEnabled(VerificationCodeActivity.this, false);
                    showPopupSafely(VerificationCodeActivity.this, SessionData.decode(""), AccountInfo.decode(""),
                            messagePopup, null);
                }

                if (drawerMenu != null) {
                    drawerMenu.recompose();
                }
                return;

            } else if (tag.equals(SessionData.decode(""))) {
                if (result != null && result[0].equals(AccountInfo.decode(""))) {
                    // A matching status marks the saved code as present, which unlocks the recode
                    // buttons; this branch reads fields 1 and 2, so the response must have at
                    // least three fields.
                    hasSavedOtp = true;

                    boninNewState = result[1];
                    otpNewState = result[2];

                    if (boninNewState.equals(SessionData.decode(""))) {
                        ivBoninNew.setVisibility(View.VISIBLE);
                    } else {
                        ivBoninNew.setVisibility(View.INVISIBLE);
                    }

                    if (otpNewState.equals(AccountInfo.decode(""))) {
                        ivOtpNew.setVisibility(View.VISIBLE);
                    } else {
                        ivOtpNew.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // On failure both states are reset to fixed values and both badges are hidden.
                    boninNewState = SessionData.decode("");
                    otpNewState = AccountInfo.decode("");

                    ivBoninNew.setVisibility(View.INVISIBLE);
                    ivOtpNew.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onError(String error, String tag, String extra) {
            // For the matching tag, the handler hides loading, reverts the vibration preference
            // and recomposes the menu before the popup; other tags go to showMessagePopup without
            // calling hideLoading.
            if (tag.equals(SessionData.decode(""))) {
                hideLoading();

                AppPreferences.getInstance().setVibrationEnabled(VerificationCodeActivity.this, false);

                if (drawerMenu != null) {
                    drawerMenu.recompose();
                }

                showPopupSafely(VerificationCodeActivity.this, AccountInfo.decode(""), SessionData.decode(""),
                        messagePopup, null);
            } else {
                showMessagePopup(error, tag, AccountInfo.decode(""));
            }
        }
    };

    /**
     * Posted to the main thread once a username exists. It sends the request whose success, in
     * resultCallback, sets hasSavedOtp and the badge states.
     */
    private Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuffer buffer = new StringBuffer();
            // The stored value is encrypted and is decrypted only for the body; a missing value
            // adds an empty segment.
            String userNum = AppPreferences.getInstance().getStringValue(VerificationCodeActivity.this, ActivityStack.decode(""));

            buffer.append(UserSession.decodeText(""))
                    .append(ActivityStack.decode(""))
                    .append(UserSession.decodeText(""))
                    .append(ActivityStack.decode(""))
                    .append(userNum == null ? "" : Crypto.decrypt(userNum))
                    .append(UserSession.decodeText(""))
                    .append(AppUtils.generateRandomDigits());

            sendRequest(VerificationCodeActivity.this, resultCallback,
                    ActivityStack.decode(""), buffer.toString(), null);
        }
    };

    private WifiPopupCallback wifiOffExitCallback = new WifiPopupCallback() {
        @Override
        public void onConfirm() {
            // Only on API 29 and above does confirm send the task to the back, finish and remove
            // it, and kill the process; on older versions confirm does nothing.
            if (Build.VERSION.SDK_INT >= 29) {
                moveTaskToBack(true);

                finishAndRemoveTask();

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        @Override
        public void onCancel() {
        }
    };
}
