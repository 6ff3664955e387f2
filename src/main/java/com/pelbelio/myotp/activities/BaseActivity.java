/*
 * Base screen that the app's other activities extend. It keeps the push manager and the
 * ApplicationClass state in step with the activity lifecycle, runs a press-back-twice-to-exit
 * flow, shows a loading indicator, and builds, shows and tracks popups. Two static lists,
 * popupList and dialogList, are shared by every screen: register methods add entries, dismiss
 * listeners remove them, and onPause, onDestroy and the exit methods empty them. Each exit path
 * (second back press, defaultCallback, settingsCallback, exitApp, exitCallback, prepareExit)
 * clears notifications and marks the application locked and disabled before leaving. Server
 * replies arrive through the ResponseHandler methods, and onValidate turns the reply's code into a
 * popup through showPopup.
 */
package com.pelbelio.myotp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelbelio.LoadingDialog;
import com.pelbelio.StringXor;
import com.pelbelio.ResultCallback;
import com.pelbelio.UserSession;
import com.pelbelio.AppUtils;
import com.pelbelio.ReportSender;
import com.pelbelio.SessionData;
import com.pelbelio.ActivityStack;
import com.pelbelio.WifiPopupCallback;
import com.pelbelio.myotp.notification.PushNotificationManager;
import com.pelbelio.ResponseHandler;
import com.pelbelio.TextViewUtil;
import com.pelbelio.ErrorCodes;
import com.pelbelio.WifiOffDialog;
import com.pelbelio.AccountData;
import com.pelbelio.PopupDialog;
import com.pelbelio.AppLog;
import com.pelbelio.AppPreferences;
import com.pelbelio.PopupCallback;
import com.pelbelio.AccountInfo;
import com.dalleria.mopt.OTPMain;
import com.dalleria.motplib.mOTPLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements ResponseHandler, so request results come back through onValidate and onResult, and
 * showLoading and hideLoading are the overrides other code calls around a request.
 */
public class BaseActivity extends MoveActivity implements ResponseHandler {
    /**
     * Both notification ids are cancelled together in clearNotifications.
     */
    public static final int NOTIFICATION_ID_OTP = 12345;
    public static final int NOTIFICATION_ID_PUSH = 123456;

    /**
     * Message code posted by startExitTimer. Only this value makes handleTimerMessage reset
     * exitPending.
     */
    private static final int MESSAGE_EXIT_TIMER = 7777;
    /**
     * Window for the second back press, in milliseconds. It is used both as the timer delay and in
     * the timestamp check in onBackPressed.
     */
    private static final int EXIT_DELAY_MS = 2000;
    public static String boninNewState = SessionData.decode("");
    public static String otpNewState = ErrorCodes.decode("");
    private final String defaultActionA = ErrorCodes.decode("");
    private final String defaultActionB = SessionData.decode("");
    /**
     * Static and shared across all screens. Every access synchronizes on the list itself, so
     * registering and dismissing from different threads does not interleave.
     */
    private static final List<PopupDialog> popupList = new ArrayList<>();
    private static final List<Dialog> dialogList = new ArrayList<>();
    public OTPMain otpMain = null;
    public ApplicationClass app = null;
    /**
     * Holds the most recently created screen. onDestroy clears it only if it still points at the
     * screen being destroyed.
     */
    private static BaseActivity instance;
    private LoadingDialog loadingDialog = null;
    /**
     * When true, a back press needs a second press within EXIT_DELAY_MS to exit, instead of going
     * back normally.
     */
    private boolean exitOnBack = false;
    /**
     * Read by onNewIntent, which finishes a locked screen, and by onDestroy, which ends the
     * process.
     */
    private boolean finishOnDestroy = false;
    /**
     * True between the first back press and either the second press or the timer message,
     * whichever comes first.
     */
    private boolean exitPending = false;
    private long lastBackPressTime = 0L;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    public final Handler handler = new Handler();
    public FrameLayout contentLayout = null;
    public ImageButton backButton = null;

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 시스템 UI 가시성 설정 및 푸시 알림 매니저에 액티비티 등록
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setStatusBarColor(getResources().getColor(com.pelbelio.myotp.R.color.color_general_green));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Set after super.onCreate so getInstance returns the newest screen. An older screen's
        // onDestroy leaves it alone.
        BaseActivity.instance = this;

        // Registered here and again in onResume, and unregistered in onPause and onDestroy, so the
        // push manager sees only screens in the foreground.
        PushNotificationManager.getInstance().registerActivity(this);
        // The application object must be an ApplicationClass, or the cast throws. Nearly every
        // other method reads app, so it has to be set here before them.
        this.app = (ApplicationClass) this.getApplicationContext();
    }

    /**
     * 새 인텐트 수신 시 잠금 상태 및 업데이트 필요 여부 확인
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppLog.debug(ErrorCodes.decode(""), SessionData.decode("") + intent);
        // isShow is true when the intent carries any one of four extras. A null intent counts as
        // false.
        boolean isShow = intent != null && (
                intent.getBooleanExtra(ErrorCodes.decode(""), false) ||
                        intent.hasExtra(SessionData.decode("")) ||
                        intent.hasExtra(ErrorCodes.decode("")) ||
                        intent.getBooleanExtra(SessionData.decode(""), false)
        );
        boolean isUpdate = app.isUpdateRequired();

        AppLog.debug(ErrorCodes.decode(""), SessionData.decode("") + isShow + ErrorCodes.decode("") + isUpdate);
        // Not locked, with neither show nor update: lock the app. Not locked with either: only
        // log. Already locked: finish the screen only when finishOnDestroy is set.
        if (!app.isLocked()) {
            if (!isShow && !isUpdate) {
                AppLog.debug(SessionData.decode(""), ErrorCodes.decode(""));
                app.setLocked(true);
            } else {
                AppLog.debug(SessionData.decode(""), ErrorCodes.decode(""));
            }
        } else if (finishOnDestroy) {
            AppLog.debug(SessionData.decode(""), ErrorCodes.decode(""));
            finish();
        }
    }

    /**
     * 액티비티 재개 시 푸시 알림 매니저에 액티비티 재등록 및 업데이트 알림 취소
     */
    @Override
    public void onResume() {
        super.onResume();

        PushNotificationManager.getInstance().registerActivity(this);
        // The update notification is cancelled on every resume while an update is still required.
        if (app.isUpdateRequired()) {
            AppUtils.cancelNotification(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 윈도우 포커스 변경 시 처리
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 백 버튼 처리 (종료 모드이거나 저장된 값이 특정 값이면 2초 내 2회 클릭 시 종료, 그 외에는 기본 동작)
     */
    @Override
    public void onBackPressed() {
        String userEmail = AppPreferences.getInstance().getEmail(this);

        // Example: a first press at t=10000 sets exitPending, shows the toast and starts the 2000
        // ms timer. A second press at t=11500 passes 11500 <= 12000 and exits. If the timer fires
        // first, exitPending is reset and the next press starts over.
        if (exitOnBack || (userEmail != null && userEmail.equals(SessionData.decode("")))) {
            if (!exitPending) {
                exitPending = true;
                lastBackPressTime = Calendar.getInstance().getTimeInMillis();
                AppUtils.showToast(this, getString(com.pelbelio.myotp.R.string.toast_exit_msg));
                startExitTimer();
            } else {
                // Reset before the time check, so a late second press only clears the pending
                // state and does not exit.
                exitPending = false;
                if (Calendar.getInstance().getTimeInMillis() <= lastBackPressTime + EXIT_DELAY_MS) {
                    app.setLocked(true);
                    app.setEnabled(false);
                    clearNotifications();
                    // Locks and disables the app, clears notifications, then opens screen code
                    // 1000 through the inherited openScreenByCode.
                    openScreenByCode(1000);
                }
            }
        } else {
            super.onBackPressed();
            // Zero resources turn off the transition animation for the normal back navigation.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 액티비티 소멸 시 리소스 정리 및 finishOnDestroy 설정에 따른 처리
     * finishOnDestroy가 true면 프로세스 종료, false면 리소스만 정리
     */
    @Override
    public void onDestroy() {
        // Runs before any cleanup, so the push manager stops targeting this screen first.
        PushNotificationManager.getInstance().unregisterActivity(this);
        if (BaseActivity.instance == this) {
            BaseActivity.instance = null;
        }

        // Dismisses only popups and dialogs whose context leads back to this activity. Those of
        // other screens stay open.
        dismissDialogsOf(this, popupList);
        dismissDialogsOf(this, dialogList);
        if (finishOnDestroy) {
            clearNotifications();
            if (app.isUpdateRequired()) {
                AppUtils.cancelNotification(this);
            }
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
            // The one-second delay lets super.onDestroy and the dialog dismissal run before
            // System.exit ends the whole process.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 1000L);
        } else {
            if (app.isUpdateRequired()) {
                AppUtils.cancelNotification(this);
            }
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * null을 빈 문자열로 변환
     */
    public String orEmpty(String str) {
        // Returns the literal empty string for null or zero length, and otherwise returns the
        // argument unchanged.
        return (str == null || str.length() == 0) ? "" : str;
    }

    /**
     * 앱 설정 화면 열기
     */
    public void openAppSettings() {
        Intent intent = new Intent(ErrorCodes.decode(""));
        // The URI is a decoded prefix followed by this app's package name, so the settings page
        // opened is this app's own.
        intent.setData(Uri.parse(SessionData.decode("") + this.getPackageName()));
        startActivity(intent);
    }

    /**
     * 모든 알림 제거
     */
    public void clearNotifications() {
        // Also resets the application's backgrounded flag, so every path that clears notifications
        // updates that flag too.
        this.app.setBackgrounded(false);

        // getSystemService(Class) needs API 23 or later.
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
        notificationManager.cancel(NOTIFICATION_ID_OTP);
        notificationManager.cancel(NOTIFICATION_ID_PUSH);
    }

    /**
     * ReportSender를 통해 요청 전송
     */
    public void sendRequest(Context context, ResultCallback resultCallback, String tag, String data, String extra) {
        // The ReportSender is built with this activity, the callback, the tag and the extra, and
        // data is the payload passed to send.
        new ReportSender(this, resultCallback, tag, extra).send(data);
    }

    public void setExitOnBack(boolean exitOnBack) {
        this.exitOnBack = exitOnBack;
    }

    public void setFinishOnDestroy(boolean finishOnDestroy) {
        this.finishOnDestroy = finishOnDestroy;
    }

    public void setTopTitle(String str) {
        // The title view is looked up by id on every call, so the current layout must contain that
        // view.
        TextViewUtil.setTextSafely((TextView) findViewById(com.pelbelio.myotp.R.id.tv_top_title_setting), str);
    }

    public void initOtpLib() {
        // Creates the library lazily, once per application. Later screens reuse the instance
        // stored on app.
        if (this.app.getOtpLib() == null) {
            app.setOtpLib(new mOTPLib(getPackageName()));
        }
    }

    private void startExitTimer() {
        // A new handler is created for each first press. It holds the activity only weakly, so a
        // pending message does not keep a closed screen in memory.
        TimerHandler timerHandler = new TimerHandler(this);
        timerHandler.sendEmptyMessageDelayed(MESSAGE_EXIT_TIMER, EXIT_DELAY_MS);
    }

    /**
     * Shared confirm action for showPopup: clears notifications, then locks and disables the app
     * and opens screen code 1000. Cancel does nothing.
     */
    public PopupCallback defaultCallback = new PopupCallback() {
        @Override
        public void onConfirm() {
            clearNotifications();
            app.setLocked(true);
            app.setEnabled(false);
            openScreenByCode(1000);
        }
        @Override
        public void onCancel() {}
    };

    /**
     * 단순 팝업 표시 (타입 기반 콜백 처리)
     * 
     * @param title 팝업 제목
     * @param message 팝업 메시지
     * @param type 팝업 타입 (지정된 두 타입이면 defaultCallback 연결, 그 외는 콜백 없음)
     */
    public void showPopup(String title, String message, String type)
    {
        final PopupDialog popup = new PopupDialog(this);
        // Back cannot close this popup and button index 1 is hidden, so the remaining button is
        // the only way out.
        popup.backEnabled = false;
        popup.hideButton(1);
        // The dismiss listener removes the popup from the static list, so the list holds only
        // popups that are still open.
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            /**
             * 팝업 닫힘 시 리스트에서 제거
             */
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseActivity.unregisterPopup(popup);
            }
        });
        BaseActivity.registerPopup(popup);

        // type must not be null, or equals throws. Types that match get defaultCallback, and all
        // others get no callback.
        if (type.equals(SessionData.decode("")) || type.equals(ErrorCodes.decode(""))) {
            popup.showTitleAndMessage(title, message);
            popup.setCallback(this.defaultCallback);
        } else {
            popup.showTitleAndMessage(title, message);
            popup.setCallback(null);
        }
        popup.show();
    }

    /**
     * 타입에 따라 설정된 팝업 생성 (표시는 하지 않음)
     */
    public PopupDialog createPopup(final Context context, String title, String message, String type, final PopupCallback callback) {
        // context must be an Activity, or the cast throws. The popup is registered now, although
        // the caller decides when it is shown.
        final PopupDialog popup = new PopupDialog((Activity) context);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            /**
             * 팝업 닫힘 시 리스트에서 제거
             */
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseActivity.unregisterPopup(popup);
            }
        });
        BaseActivity.registerPopup(popup);

        // A type that matches no branch returns a registered popup with no title, message or
        // callback set.
        if (type.equals(SessionData.decode(""))) {
            popup.backEnabled = false;
            popup.showTitleAndMessage(title, message);
            popup.hideButton(1);
            popup.setCallback(callback);
        } else if (type.equals(ErrorCodes.decode(""))) {
            popup.backEnabled = false;
            popup.showTitleAndMessage(title, message);
            popup.hideButton(1);
            popup.setCallback(callback);
        } else if (type.equals(SessionData.decode(""))) {
            // This branch is the only one in createPopup that lets the back key close the popup.
            popup.backEnabled = true;
            popup.showTitleAndMessage(title, message);
            popup.hideButton(1);
            popup.setCallback(callback);
        } else if (type.equals(ErrorCodes.decode(""))) {
            popup.backEnabled = false;
            popup.hideButton(1);
            popup.showTitleAndMessage(title, message);
            popup.setCallback(callback);
        }
        return popup;
    }

    /**
     * 안전한 팝업 표시 (Activity 상태 확인 및 재시도 처리)
     * 
     * @param context Context 객체
     * @param title 팝업 제목
     * @param message 팝업 메시지
     * @param popup 표시할 PopupDialog 객체
     * @param callback 닫기 버튼 클릭 시 콜백
     */
    public static void showPopupSafely(final Context context, final String title, final String message, PopupDialog popup, final PopupCallback callback) {
        // Activity가 아니면 무시
        if (context == null || !(context instanceof Activity)) {
            // Returns silently for null or non-Activity contexts, and no popup is registered.
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            AppLog.debug(SessionData.decode(""), ErrorCodes.decode(""));
            return;
        }

        // Bound to the main looper, so the runnable runs on the UI thread whichever thread calls
        // this method.
        final Handler handler = new Handler(activity.getMainLooper());

        /**
         * Activity 상태를 안전하게 확인하고 팝업 표시
         * 멀티 윈도우 모드 및 재시도 메커니즘 포함
         */
        class SafePopupRunnable implements Runnable {
            /**
             * The same runnable instance is posted again, so this counter carries across retries.
             * With maxAttempts 3, run executes at most four times.
             */
            private int attemptCount = 0;
            private final int maxAttempts = 3;

            @Override
            public void run() {
                try {
                    // Checked again inside run because the activity may finish between posting and
                    // running.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        AppLog.debug(UserSession.decodeText(""), AccountData.decode(""));
                        return;
                    }

                    // In multi-window mode, showing is put off in 500 ms steps. With attemptCount
                    // 0, 1 and 2 it posts again; at 3 it logs a warning and gives up, about 1.5 s
                    // later.
                    if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
                        AppLog.debug(UserSession.decodeText(""), AccountData.decode("") + attemptCount);
                        if (attemptCount < maxAttempts) {
                            attemptCount++;
                            handler.postDelayed(this, 500);
                        } else {
                            AppLog.warn(UserSession.decodeText(""), AccountData.decode(""));
                        }
                        return;
                    }

                    try {
                        // A popup that is already showing is left as it is and is not registered
                        // again.
                        if (popup != null && popup.isShowing()) {
                            AppLog.debug(UserSession.decodeText(""), AccountData.decode(""));
                            return;
                        }

                        // The listener keeps the static list in step even for popups built
                        // elsewhere. registerPopup ignores a popup that is already listed.
                        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            /**
                             * 팝업 닫힘 시 리스트에서 제거
                             */
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                unregisterPopup(popup);
                                AppLog.debug(ActivityStack.decode(""), StringXor.decodeText(""));
                            }
                        });

                        registerPopup(popup);

                        // Unlike showPopup, this path lets the back key close the popup.
                        popup.backEnabled = true;
                        popup.hideButton(1);
                        popup.showTitleAndMessage(title, message);
                        popup.setCallback(callback);
                        popup.show();

                        AppLog.debug(UserSession.decodeText(""), AccountData.decode(""));
                    } catch (WindowManager.BadTokenException e) {
                        AppLog.error(UserSession.decodeText(""), AccountData.decode("") + attemptCount, e.getMessage());
                        if (attemptCount < maxAttempts) {
                            attemptCount++;
                            handler.postDelayed(this, 500);
                        } else {
                            AppLog.error(UserSession.decodeText(""), AccountData.decode(""));
                        }
                    } catch (Exception e) {
                        AppLog.error(UserSession.decodeText(""), AccountData.decode("") + attemptCount, e.getMessage());
                        // Other failures are retried after 1000 ms, and only while the activity is
                        // still alive.
                        if (attemptCount < maxAttempts && !activity.isFinishing() && !activity.isDestroyed()) {
                            attemptCount++;
                            handler.postDelayed(this, 1000);
                        } else {
                            AppLog.error(UserSession.decodeText(""), AccountData.decode(""));
                        }
                    }
                } catch (Exception e) {
                    // The outer catch covers failures in the state checks themselves. It logs and
                    // stops, with no retry.
                    AppLog.error(UserSession.decodeText(""), AccountData.decode(""), e.getMessage());
                }
            }
        }

        // The first attempt is posted rather than run inline, so even on the main thread it runs
        // after the current message finishes.
        handler.post(new SafePopupRunnable());
    }

    /**
     * UI 스레드에서 WifiOffDialog 표시
     */
    public static void showWifiOffDialog(Context context, String s, final WifiOffDialog dialog, final WifiPopupCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelable is set on every show, so the caller's dialog can always be closed by
                // back or an outside touch.
                dialog.cancelable = true;
                dialog.setCallback(callback);
                dialog.show();
            }
        });
    }

    /**
     * 팝업 등록 및 정적 리스트 관리
     */
    public static void registerPopup(PopupDialog popupDialog) {
        synchronized (popupList) {
            // The contains check uses equals, so registering the same popup twice keeps a single
            // entry.
            if (!popupList.contains(popupDialog)) {
                popupList.add(popupDialog);
            }
        }
    }

    public static void unregisterPopup(PopupDialog popup) {
        synchronized (popupList) {
            popupList.remove(popup);
        }
    }

    public static void dismissAllPopups() {
        synchronized (popupList) {
            // Iterates a copy because dismissing can run listeners that call unregisterPopup.
            // Removing from the list being iterated would throw ConcurrentModificationException.
            List<PopupDialog> allPopups = new ArrayList<>(popupList);

            for (PopupDialog popup : allPopups) {
                if (popup != null) {
                    try {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    } catch (Exception e) {
                        AppLog.error(ErrorCodes.decode(""), SessionData.decode(""), e.getMessage());
                    }
                }
            }
            // Cleared after the loop, so popups whose dismiss threw are dropped from the list too.
            popupList.clear();
        }
    }

    /**
     * 이 화면의 팝업/다이얼로그만 닫고 리스트에서 제거 (다른 화면의 것은 그대로 둠)
     */
    private static void dismissDialogsOf(Activity owner, List<? extends Dialog> dialogs) {
        synchronized (dialogs) {
            for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
                Context context = dialog.getContext();
                // Walks down the ContextWrapper chain until it reaches the owner or a context that
                // is not a wrapper. Example: a ContextThemeWrapper around the owner leads to the
                // owner in one step. Another activity's chain ends at its base context, so there
                // is no match.
                while (context != owner && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context == owner) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        AppLog.error(ErrorCodes.decode(""), SessionData.decode(""), e.getMessage());
                    }
                    // Removed even if dismiss threw, so a broken dialog is not tried again.
                    dialogs.remove(dialog);
                }
            }
        }
    }

    public static void registerDialog(Dialog dialog)
    {
        synchronized (dialogList)
        {
            // Same duplicate rule as registerPopup.
            if (!dialogList.contains(dialog))
            {
                dialogList.add(dialog);
            }
        }
    }

    public static void unregisterDialog(Dialog dialog)
    {
        synchronized (dialogList)
        {
            dialogList.remove(dialog);
        }
    }

    public static void dismissAllDialogs()
    {
        synchronized (dialogList)
        {
            // Copied for the same reason as in dismissAllPopups, and cleared afterwards even where
            // dismiss failed.
            List<Dialog> dialogsCopy = new ArrayList<>(dialogList);

            for (Dialog dialog : dialogsCopy)
            {
                if (dialog != null)
                {
                    try
                    {
                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        AppLog.error(ErrorCodes.decode(""), SessionData.decode(""), e.getMessage());
                    }
                }
            }

            dialogList.clear();
        }
    }

    /**
     * Static so it carries no hidden reference to the outer activity. It is created in
     * onBackPressed on the main thread and uses that thread's looper.
     */
    static class TimerHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;
        public TimerHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message message) {
            BaseActivity activity = this.activityRef.get();
            // When the activity has already been collected, the message is dropped.
            if (activity != null) {
                activity.handleTimerMessage(message);
            }
        }
    }

    private void handleTimerMessage(Message message) {
        if (message.what == MESSAGE_EXIT_TIMER) {
            exitPending = false;
        }
    }

    /**
     * 로딩 다이얼로그 표시 (메인 스레드에서 실행)
     */
    @Override
    public void showLoading() {
        // Posted to the main-thread handler, so it can be called from any thread. The null check
        // stops a second dialog, and none is created while the screen is finishing.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.loadingDialog == null) {
                    try {
                        if (!BaseActivity.this.isFinishing()) {
                            BaseActivity.this.loadingDialog = LoadingDialog.showLoadingDialog(BaseActivity.this, null, null, true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 로딩 다이얼로그 제거 (메인 스레드에서 실행)
     */
    @Override
    public void hideLoading() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.loadingDialog != null) {
                    try {
                        // Dismiss is skipped while finishing, but the reference is cleared in
                        // every case, so the next showLoading builds a new dialog.
                        if (!BaseActivity.this.isFinishing()) {
                            BaseActivity.this.loadingDialog.dismiss();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    BaseActivity.this.loadingDialog = null;
                }
            }
        });
    }

    /**
     * Opens this app's settings page, using a decoded action and category plus the package name,
     * then locks and disables the app and opens screen code 1000, like defaultCallback.
     */
    public PopupCallback settingsCallback = new PopupCallback() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(AccountInfo.decodeString(""),
                Uri.parse(SessionData.decode("") + getPackageName()));
            intent.addCategory(AccountInfo.decodeString(""));
            // FLAG_ACTIVITY_NEW_TASK opens the settings screen in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            clearNotifications();
            app.setLocked(true);
            app.setEnabled(false);
            openScreenByCode(1000);
        }
        @Override
        public void onCancel() {}
    };

    /**
     * 응답 코드에 따라 팝업 표시
     * 응답 문자열을 구분자로 나눈 첫 부분을 코드로 사용
     * 
     * @param response 응답 문자열
     * @param popupType 팝업 타입
     * @param extra 사용하지 않음
     * @return false (항상 false 반환)
     */
    @Override
    public boolean onValidate(String response, String popupType, String extra)
    {
        // The loading indicator is hidden first, so every reply path leaves it closed.
        hideLoading();

        try
        {
            // String.split reads the separator as a regular expression. A reply with no separator
            // gives a one-element array holding the whole reply, which is then compared as the
            // code.
            String[] responseCode = response.split(SessionData.decode(""));
            if (responseCode[0].equals(ErrorCodes.decode("")))
            {
                showPopup(SessionData.decode(""), ErrorCodes.decode(""), popupType);
            }
            else if (responseCode[0].equals(SessionData.decode(""))){
                showPopup(ErrorCodes.decode(""), SessionData.decode(""), popupType);
            }
            else if (responseCode[0].equals(ErrorCodes.decode(""))){
                showPopup(SessionData.decode(""), ErrorCodes.decode(""), popupType);
            }
            else if (responseCode[0].equals(SessionData.decode(""))){
                showPopup(ErrorCodes.decode(""), SessionData.decode(""), popupType);
            }
            else if (responseCode[0].equals(ErrorCodes.decode(""))){
                showPopup(SessionData.decode(""), ErrorCodes.decode(""), popupType);
            }
            else if (responseCode[0].equals(SessionData.decode(""))){
                showPopup(ErrorCodes.decode(""), SessionData.decode(""), popupType);
            }
            else{
                showPopup(ErrorCodes.decode(""), SessionData.decode(""), popupType);
            }
        }
        catch (Exception exception)
        {
            // Any failure, such as a null reply, still shows a popup of the given type instead of
            // throwing.
            showPopup(ErrorCodes.decode(""), SessionData.decode(""), popupType);
        }
        // Always returns false after showing a popup.
        return false;
    }

    /**
     * Does nothing here, so subclasses that need results override it.
     */
    @Override
    public void onResult(Object obj) {}

    /**
     * 메시지 팝업 표시
     * 제목, 메시지, 코드에 따라 다른 팝업 문구와 버튼 동작을 설정
     *
     * @param title 팝업 제목
     * @param message 팝업 메시지
     * @param infoCode 정보 코드
     */
    public void showMessagePopup(String title, String message, String infoCode)
    {
        hideLoading();
        // A fresh popup is made on every call. showPopupSafely sets its dismiss listener and
        // registers it.
        final PopupDialog confirmPopup = new PopupDialog(this);

        // 제목이 없는 경우 메시지에 따라 다른 처리
        if (title == null)
        {
            // With no title, message must not be null. The infoCode check that follows puts the
            // decoded constant first, so a null infoCode is fine there.
            if (message.equals(ErrorCodes.decode("")))
            {
                // Popups shown with retryCallback exit the app when confirmed. Those shown with
                // null have no confirm action.
                showPopupSafely(this, SessionData.decode(""),
                    ErrorCodes.decode(""), confirmPopup, retryCallback);
            }
            else if (SessionData.decode("").equals(infoCode))
            {
                showPopupSafely(this, ErrorCodes.decode(""),
                    SessionData.decode(""), confirmPopup, retryCallback);
            } else
            {
                showPopupSafely(this, ErrorCodes.decode(""),
                    SessionData.decode(""), confirmPopup, null);
            }
            return;
        }

        if (title != null)
        {
            // With a title, infoCode must not be null, because the first comparison calls equals
            // on it.
            if (infoCode.equals(ErrorCodes.decode("")))
            {
                showPopupSafely(this, SessionData.decode(""), title, confirmPopup, retryCallback);
            }
            else if (ErrorCodes.decode("").equals(infoCode))
            {
                showPopupSafely(this, SessionData.decode(""), title, confirmPopup, retryCallback);
            } else
            {
                showPopupSafely(this, ErrorCodes.decode(""), title, confirmPopup, null);
            }
        }
    }

    /**
     * 앱 종료 콜백
     * 버튼 클릭 시 exitApp() 호출
     */
    public PopupCallback retryCallback = new PopupCallback() {
        @Override
        public void onCancel() {}

        @Override
        public void onConfirm() {
            // Confirm calls exitApp, which ends the task and, on API 29 and above, the process.
            exitApp();
        }
    };

    /**
     * 버튼 클릭 지연 처리 (중복 클릭 방지)
     * 버튼 클릭 후 3초 동안 버튼 비활성화
     * 
     * @param button 비활성화할 버튼 뷰
     */
    public void btnClickDelay(View button) {
        // The button stays disabled for 3000 ms. new Handler() uses the calling thread's looper,
        // so this must be called from a thread that has one, normally the main thread.
        button.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 3000);
    }

    /**
     * 슬라이드 인 애니메이션 생성 (아래에서 위로)
     * 
     * @return 생성된 애니메이션 객체
     */
    public Animation createSlideInAnimation() {
        // Moves from one full parent height below to its resting place over 400 ms, speeding up as
        // it goes.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f
        );
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * 슬라이드 아웃 애니메이션 생성 (위에서 아래로)
     * 
     * @return 생성된 애니메이션 객체
     */
    public Animation createSlideOutAnimation() {
        // Moves from its resting place down by one full parent height over 400 ms, slowing down as
        // it goes.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f
        );
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * 저장된 값이 없거나 특정 값이면 1008 화면으로 이동
     */
    public void checkLoginState() {
        // A missing stored value or one equal to the decoded constant sends the user to screen
        // code 1008 with decoded extra data.
        if (AppPreferences.getInstance().getEmail(this) == null ||
                AppPreferences.getInstance().getEmail(this).equals(SessionData.decode(""))) {
            openScreenByCodeWithData(1008, ErrorCodes.decode(""));
        }
    }

    /**
     * 저장된 값 존재 여부 확인
     * 
     * @return 값이 존재하면 true, 없으면 false
     */
    public boolean hasSession() {
        // True for any non-null stored value, even an empty one.
        return AppPreferences.getInstance().getStringValue(this, SessionData.decode("")) != null;
    }

    /**
     * 상태 고정 후 앱 종료
     * Android 10 이상에서는 finishAndRemoveTask() 및 프로세스 강제 종료
     */
    public void exitApp() {
        // Dismisses popups and dialogs of every screen, not only this one, before locking and
        // disabling the app and sending the task to the back.
        dismissAllPopups();
        dismissAllDialogs();
        clearNotifications();
        app.setLocked(true);
        app.setEnabled(false);
        moveTaskToBack(true);

        // Android 10 이상에서는 앱을 완전히 종료
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and above, finishAndRemoveTask also removes the task from recents. Below
            // 29 only this activity finishes and the process keeps running.
            finishAndRemoveTask();
        } else {
            finish();
        }

        // Android 10 이상에서만 프로세스 강제 종료
        if (Build.VERSION.SDK_INT >= 29) {
            // killProcess ends the process at once, so nothing queued after this call runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 스토어의 앱 페이지 열기 (스토어 앱이 없으면 웹 페이지)
     */
    public void goToMarket() {
        // Tries the store app first. If no app handles the market scheme,
        // ActivityNotFoundException triggers the web URL, and a failure on that second attempt is
        // not caught.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * 종료 준비: 팝업과 알림을 정리하고 앱을 잠금
     */
    public void prepareExit() {
        // Same cleanup and lock as exitApp, but the activity and task stay open for the caller to
        // close.
        dismissAllPopups();
        dismissAllDialogs();
        clearNotifications();
        app.setLocked(true);
        app.setEnabled(false);
    }

    /**
     * Same exit steps as exitApp, except that popups and dialogs are not dismissed first.
     */
    public PopupCallback exitCallback = new PopupCallback() {
        @Override
        public void onConfirm() {
            clearNotifications();
            app.setLocked(true);
            app.setEnabled(false);
            moveTaskToBack(true);

            // Android 10 이상에서는 앱을 완전히 종료
            if (Build.VERSION.SDK_INT >= 29) {
                BaseActivity.this.finishAndRemoveTask();
            } else {
                BaseActivity.this.finish();
            }

            // Android 10 이상에서만 프로세스 강제 종료
            if (Build.VERSION.SDK_INT >= 29) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        @Override
        public void onCancel() {}
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the push manager stops targeting a paused
        // screen.
        PushNotificationManager.getInstance().unregisterActivity(this);

        // Activity가 종료 중이면 모든 팝업 정리
        if (isFinishing()) {
            dismissAllPopups();
            dismissAllDialogs();
        }
    }

    /**
     * 푸시 알림 표시 (PushNotificationManager를 통해)
     * 
     * @param title 알림 제목
     * @param body 알림 내용
     * @param iconUrl 아이콘 비트맵
     * @param address 알림에 전달할 추가 값
     */
    public void showPushNotification(final String title, final String body, final Bitmap iconUrl, final String address) {
        // Logs the title and body, then hands all four arguments unchanged to
        // PushNotificationManager.
        AppLog.debug(ErrorCodes.decode(""), SessionData.decode("") + title + ErrorCodes.decode("") + body);
        PushNotificationManager.getInstance().showNotification(title, body, iconUrl, address);
    }
}
