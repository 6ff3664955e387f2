package com.pelbelio.myotp.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbelio.ActivityStack;
import com.pelbelio.AccountInfo;
import com.pelbelio.AppConstants;
import com.pelbelio.AppConfig;
import com.pelbelio.AppPreferences;
import com.pelbelio.AppUtils;
import com.pelbelio.ErrorCodes;
import com.pelbelio.StringXor;
import com.pelbelio.myotp.service.TaskTerminationService;
import com.dalleria.motplib.mOTPLib;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ApplicationClass extends Application  implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
    private HybridWebActivity hybridActivity = null;
    private boolean loggedIn = false;
    private boolean locked = false;
    private mOTPLib otpLib = null;
    private String appKey = AccountInfo.decodeString("");
    private boolean enabled = true;
    private boolean resumed = false;
    private boolean backgrounded = false;
    private boolean updateRequired = false;
    private String latestVersion = null;
    private String currentVersion = null;
    private boolean active = true;
    private boolean appExiting = false;
    private boolean resumeSkipped = false;

    private static volatile boolean foreground = false;
    private static volatile long foregroundSince = 0L;
    public static boolean isForeground() { return foreground; }
    public static void setForeground(boolean val) {
        foreground = val;
        if (val) {
            foregroundSince = System.currentTimeMillis();
            Log.d(ErrorCodes.decode(""), AccountInfo.decodeString("") + foregroundSince);
        } else {
            foregroundSince = 0L;
            Log.d(ErrorCodes.decode(""), AccountInfo.decodeString(""));
        }
    }

    public static long getForegroundSince() { return foregroundSince; }

    public static long getForegroundDuration() {
        if (foregroundSince <= 0L) return -1L;
        else return (System.currentTimeMillis() - foregroundSince);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStart() {
        Log.d(ErrorCodes.decode(""), AccountInfo.decodeString(""));
        setForeground(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppStop() {
        Log.d(ErrorCodes.decode(""), AccountInfo.decodeString(""));
        setForeground(false);
    }

    public HybridWebActivity getHybridActivity() {
        return hybridActivity;
    }

    public void setHybridActivity(HybridWebActivity hybridActivity) {
        this.hybridActivity = hybridActivity;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public mOTPLib getOtpLib() {
        return otpLib;
    }

    public void setOtpLib(mOTPLib otpLib) {
        this.otpLib = otpLib;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAppExiting() {
        return appExiting;
    }

    public void setAppExiting(boolean appExiting) {
        this.appExiting = appExiting;
    }

    public boolean isResumeSkipped() {
        return resumeSkipped;
    }

    public void setResumeSkipped(boolean resumeSkipped) {
        this.resumeSkipped = resumeSkipped;
    }

    public String getDeviceInfo() {
        return AppUtils.getDeviceInfo(this);
    }

    @Override
    public void onCreate() {

        ApplicationClass.setForeground(false);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Log.d(ErrorCodes.decode(""), AccountInfo.decodeString(""));


        this.registerActivityLifecycleCallbacks(this);
        Log.d(ErrorCodes.decode(""), AccountInfo.decodeString(""));

        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());
        setCurrentVersion(AppUtils.getVersionName(getApplicationContext()));

        loadThread.start();

        initFirebase();

        registerPushToken();

        startTaskService();

        initEmojiCompat();

        super.onCreate();
    }

    private void initEmojiCompat(){
        try{

            EmojiCompat.Config config = new BundledEmojiCompatConfig(this);
            EmojiCompat.init(config);

            Log.d(ErrorCodes.decode(""),
                    AccountInfo.decodeString(""));

        }catch(Exception e){
            Log.e(ErrorCodes.decode(""),
                    AccountInfo.decodeString("")
                            + e.getMessage(), e);
        }
    }

    //파이어 베이스 초기화
    private void initFirebase(){
        try{
            FirebaseApp app = FirebaseApp.initializeApp(this);
            Log.d(ErrorCodes.decode(""),
                    AccountInfo.decodeString("")
                            + (app != null));

        }catch(Exception e){
            Log.e(ErrorCodes.decode(""),
                    AccountInfo.decodeString("")
                            + e.getMessage());
        }
    }

    //FCM 토큰을 요청하여 저장
    private void registerPushToken(){
        try{
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            messaging.setAutoInitEnabled(true);

            Log.d(ErrorCodes.decode(""),
                    AccountInfo.decodeString(""));
            messaging.getToken()
                    .addOnCompleteListener(task -> {
                        // task 값이 성공적이지 않을 경우
                        if (!task.isSuccessful()) {
                            Log.w(ErrorCodes.decode(""),
                                    AccountInfo.decodeString(""),
                                    task.getException());
                            return;
                        }

                        String token = task.getResult();

                        Log.d(ErrorCodes.decode(""),
                                AccountInfo.decodeString("") + token);

                        AppPreferences.getInstance().
                                saveNotifyToken(this, token);
                    });
        }catch (Exception e){
            Log.e(ErrorCodes.decode(""),
                    AccountInfo.decodeString("")
                            + e.getMessage());
        }

    }

    private void startTaskService(){
        try{
            startService(new Intent(this, TaskTerminationService.class));

            Log.d(ErrorCodes.decode(""),
                    AccountInfo.decodeString(""));

        }catch (Exception e){
            Log.w(ErrorCodes.decode(""),
                    AccountInfo.decodeString("")
                            + e.getMessage());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    //페이지의 모든 요소 텍스트 중 마지막 값을 결과로 저장
    public Thread loadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Document doc = null;
            try {
                String Url = StringXor.decodeText("");

                if (AppConfig.IS_TEST_BUILD && AppConfig.IS_ANALYTICS_ENABLED) {
                    Url = AppConstants.decode("");
                }

                doc = Jsoup.connect(Url).get();

                Elements text = doc.getAllElements();

                for (Element name : text) {
                    setLatestVersion(name.text());
                }

                if (getLatestVersion() == null || getLatestVersion().equals("")) {
                    setLatestVersion(StringXor.decodeText(""));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    public class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().popActivity(activity);
    }

    private String getStackTraceString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        while (throwable != null) {
            throwable.printStackTrace(pw);
            throwable = throwable.getCause();
        }
        String stackTraceString = sw.toString();
        pw.close();
        return stackTraceString;
    }


}
