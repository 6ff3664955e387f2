/*
 * Static Android helpers with no mutable state: device and version queries, toasts, one fixed-id
 * notification, digit-string formatting, asset properties, file deletion and runtime permission
 * checks. Most user-facing text and permission names come from AccountInfo.decodeString or
 * ActivityStack.decode instead of literals. For permissions, filterMissingPermissions narrows a
 * list to the entries not yet granted. The request methods pass that list to
 * ActivityCompat.requestPermissions with the caller's request code. allGranted tests a results
 * array and is true only when the array is non-empty and every entry is granted. showNotification
 * and cancelNotification share id 9999, so each new notification replaces the last one and cancel
 * removes it.
 */
package com.pelbelio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelbelio.myotp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class AppUtils {

    /**
     * Computed once, when the class is first initialized, from AccountInfo.decodeString.
     */
    private static final String DECODED_TEXT = AccountInfo.decodeString("");

    /**
     * 始终视为有效
     * @param activity Activity
     * @return boolean
     */
    public static boolean isActivityValid(Activity activity){
        // The argument is never read, so null is accepted and true comes back.
        return true;
    }

    /**
     * 始终视为有效
     * @return boolean
     */
    public static boolean isActivityReady(Activity activity){
        return true;
    }

    /**
     * 始终视为有效
     * @param context Context
     * @return boolean
     */
    public static boolean isContextReady(Context context){
        return true;
    }

    /**
     * 获取APP版本
     * @param context Context
     * @return String
     */
    public static String getVersionName(Context context) {
        // Stays null when the package lookup throws, so callers must handle a null version.
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks for no extra package data; only versionName is read.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return versionName;
    }

    /**
     * 设备信息：厂商、型号与系统版本
     * @param context Context
     * @return String
     */
    public static String getDeviceInfo(Context context) {
        // With manufacturer "X", model "Y" and release "13" the result is "X Y Android 13".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * dp to pixel
     * @param context Context
     * @param dp float
     * @return float
     */
    public static float dpToPixels(Context context, float dp) {
        Resources r = context.getResources();
        // applyDimension multiplies dp by the display density, so at density 2.0, 8dp gives 16px.
        // The float is not rounded.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * 是否低于指定API版本
     * @param apiVersion int
     * @return boolean
     */
    public static boolean isSdkBelow(int apiVersion){
        // The comparison is strict: on SDK 30, isSdkBelow(30) is false and isSdkBelow(31) is true.
        return Build.VERSION.SDK_INT < apiVersion;
    }

    /**
     * 获取当前任务顶层的Activity
     * @param context Context
     * @return ComponentName
     */
    public static ComponentName getTopActivity(Context context){
        int NUM_TOP_APP = 1;
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        // Asks for at most one task, the most recent. Since API 21 the system returns only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(NUM_TOP_APP);
        // A null or empty list yields null, so callers must null-check the result.
        if(taskInfo != null && taskInfo.size() != 0){
            return taskInfo.get(0).topActivity;
        }
        return null;
    }

    /**
     * 是否处于交互状态
     * @param context Context
     * @return boolean
     */
    public static boolean isScreenOn(Context context){
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        return powerManager.isInteractive();
    }

    /**
     * 显示Toast提示信息
     * @param context Context
     * @param msg String
     */
    public static void showToast(Context context, String msg){
        // Must run on a thread with a Looper, normally the main thread, or makeText throws.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 取消显示通知
     * @param context
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Uses the same id 9999 that showNotification posts with, so this removes whatever that
        // method last showed.
        notificationManager.cancel(9999);
    }

    /**
     * 显示通知
     * @param context Context
     * @param intent Intent
     * @param title String
     * @param msg String
     * @param bVibrate boolean
     */
    public static void showNotification(Context context, Intent intent, String title, String msg, boolean bVibrate){

        PendingIntent pendingIntent = null;
        // A null intent is replaced by an empty Intent, so the notification always gets a content
        // PendingIntent.
        if(intent == null){
            // FLAG_IMMUTABLE is required when targeting API 31 and above, and the system may not
            // alter the wrapped intent.
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Notification channels exist only from API 26. Older devices take the
        // Notification.Builder path further down.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = ActivityStack.decode("");
            CharSequence channelName = AccountInfo.decodeString("");
            // The channel is created only once. After that the system keeps its importance, light
            // and vibration settings, so changing them here does not affect a channel that already
            // exists.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                // IMPORTANCE_HIGH lets the notification make sound and show as a heads-up.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }

            // On this path sound and vibration come from the channel, not the builder.
            // setAutoCancel removes the notification when it is tapped.
            Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.otp_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

            // This 1000 ms vibration is separate from, and in addition to, the channel's own
            // vibration.
            if(bVibrate) {
                Vibrator vibrator = context.getSystemService(Vibrator.class);
                vibrator.vibrate(1000);
            }

            PowerManager powerManager = context.getSystemService(PowerManager.class);
            // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock
            // is acquired.
            PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK|
                                                                       PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                                                       ActivityStack.decode(""));
            // The 5000 ms timeout releases the lock automatically, so no release call follows.
            mWakeLock.acquire(5000);

            notificationManager.notify(9999, notification);
            // The early return keeps the pre-26 code below from posting a second time.
            return;
        }
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.otp_icon);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        // Before channels existed, sound and vibration were chosen per notification through these
        // defaults.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE );
        Notification notification = builder.build();
        // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so a tap dismisses the
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if(bVibrate) {
            Vibrator vibrator = context.getSystemService(Vibrator.class);
            vibrator.vibrate(1000);
        }
        notificationManager.notify(9999, notification);
    }

    /**
     * 生成16位的随机数
     * @return String
     */
    public static String generateRandomDigits() {
        Random rand = new Random();
        StringBuffer digits = new StringBuffer();
        // Each of the 16 positions is drawn independently from 0 to 9. Leading zeros can occur, so
        // the result must stay a String.
        for (int i = 0; i < 16; i++) {
            digits.append(rand.nextInt(10));
        }
        return digits.toString();
    }

    /**
     * 从srcDigits中取出所有的数值
     * @param srcDigits String
     * @return String
     */
    public static String digitsOnly(String srcDigits) {
        // Null is returned as is, and an empty string gives an empty string.
        if (srcDigits == null) {
            return srcDigits;
        }
        String tmpDigits;
        StringBuffer digitsBuffer = new StringBuffer();
        int len = srcDigits.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = srcDigits.charAt(i);
            // Character.isDigit also accepts non-ASCII Unicode digits, which are copied unchanged.
            // For example, "12-34 a5" gives "12345".
            if (Character.isDigit(c)) {
                digitsBuffer.append(c);
            }
        }
        tmpDigits = digitsBuffer.toString();
        return tmpDigits;
    }

    /**
     * 小于10时在数字前加前缀
     * @param number int
     * @return String
     */
    public static String prefixSingleDigit(int number) {
        // Every number below 10, including 0 and negatives, gets the prefix. So 7 becomes the
        // prefix followed by "7", and -3 the prefix followed by "-3", while 12 returns "12".
        if (number < 10) {
            StringBuilder sb = new StringBuilder();
            sb.append(AccountInfo.decodeString(""));
            sb.append(number);
            return sb.toString();
        }
        return String.valueOf(number);
    }

    /**
     * 格式化数字，按4-4-其余分段
     * @param srcDigits String
     * @return String
     */
    public static String formatDigitGroups(String srcDigits) {
        // Null or fewer than 12 characters yields an empty string, never null.
        if (srcDigits == null || srcDigits.length() < 12) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // "1234567890123456" becomes "1234", the ActivityStack.decode separator, "5678", the
        // AccountInfo.decodeString separator, then "90123456".
        String str1 = srcDigits.substring(0, 4);
        String str2 = srcDigits.substring(4, 8);
        // The third group takes everything from index 8 onward: 16 characters split 4-4-8, and 12
        // characters split 4-4-4.
        String str3 = srcDigits.substring(8, srcDigits.length());
        sb.insert(0, str1);
        sb.append(ActivityStack.decode(""));
        sb.append(str2);
        sb.append(AccountInfo.decodeString(""));
        sb.append(str3);
        return sb.toString();
    }

    /**
     * 获取运营商名称
     * @param context Context
     * @return String
     */
    public static String getOperatorName(Context context){
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        // Only meaningful while the device is registered on a network; otherwise the name can be
        // empty.
        return tm.getNetworkOperatorName();
    }

    /**
     * Returns the string for the first of Wi-Fi, WiMAX and mobile, checked in that order, whose
     * state is CONNECTED or CONNECTING. Returns null when none qualifies.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connMgr = context.getSystemService(ConnectivityManager.class);
        NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimaxNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Because Wi-Fi is checked first, a device with both Wi-Fi and mobile up reports the Wi-Fi
        // string.
        if (wifiNetworkInfo != null) {
            if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED || wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
                return AccountInfo.decodeString("");
            }
        }
        if (wimaxNetworkInfo != null) {
            if (wimaxNetworkInfo.getState() == NetworkInfo.State.CONNECTED || wimaxNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
                return ActivityStack.decode("");
            }
        }
        if (mobileNetworkInfo != null) {
            if (mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED || mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
                return AccountInfo.decodeString("");
            }
        }
        return null;
    }

    /**
     * 加载资源文件中配置属性
     * @param propName String
     * @param context Context
     * @return String
     */
    public static String loadAssetProperty(String propName, Context context) throws IOException {
        Properties properties = new Properties();
        // Each call reopens and reparses the asset. A missing asset throws IOException to the
        // caller, and a missing key makes getProperty return null.
        properties.load(context.getAssets().open(AccountInfo.decodeString("")));
        return properties.getProperty(propName);
    }

    /**
     * 删除内部存储的文件
     * @param context Context
     * @param fileName String
     */
    public static void deleteFile(Context context, String fileName){
        try{
            // The parent of the files directory is the app's data directory, so fileName resolves
            // there: "shared_prefs/a.xml" points into shared_prefs, not files.
            final String internalPath = context.getFilesDir().getParent();
            File file = new File(internalPath, fileName);
            if(file.exists()){
                // The result of delete is ignored and any exception is swallowed, so the caller
                // learns nothing about whether the file was removed.
                file.delete();
            }
        }catch (Exception e){
        }
    }

    /**
     * 是否满足权限检测条件
     * @param activity Activity
     * @return boolean
     */
    @Deprecated
    public static boolean hasPermissions(Activity activity) {
        boolean result;
        int sdkVersion = Build.VERSION.SDK_INT;
        // There are three SDK bands. From 33 up, both names must be granted; 30 to 32 checks one;
        // below 30 checks the other.
        if (sdkVersion >= 33) {
            result = (ContextCompat.checkSelfPermission(activity, AccountInfo.decodeString("")) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(activity, ActivityStack.decode("")) == PackageManager.PERMISSION_GRANTED);
        } else if (sdkVersion >= 30) {
            result = (ContextCompat.checkSelfPermission(activity, AccountInfo.decodeString("")) == PackageManager.PERMISSION_GRANTED);
        } else {
            result = (ContextCompat.checkSelfPermission(activity, ActivityStack.decode("")) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * 展示权限说明
     * @param activity Activity
     * @return boolean
     */
    public static boolean shouldShowPermissionRationale(Activity activity) {
        // The && chain short-circuits, so below SDK 33 nothing is queried and the result is false.
        // The rationale is asked about the ActivityStack.decode name, not the name checked just
        // before.
        return (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(activity, AccountInfo.decodeString("")) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.shouldShowRequestPermissionRationale(activity, ActivityStack.decode("")));
    }

    /**
     * 过滤未经允许的权限
     * @param context Context
     * @param permissions String[]
     * @return String[]
     */
    public static String[] filterMissingPermissions(Context context, String... permissions) {
        List<String> missingList = new ArrayList<String>();
        // With a null context the result has length 1, so callers that test the length treat it as
        // one missing permission.
        if(context == null){
            // 返回仅含一个null元素的数组
            return missingList.toArray(new String[1]);
        }
        for (String perm : permissions) {
            // Input order is kept and so are duplicates: (A, B, A) with only B granted returns (A,
            // A). Passing no permissions gives an empty array.
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                missingList.add(perm);
            }
        }
        return missingList.toArray(new String[missingList.size()]);
    }

    /**
     * 是否全部授权通过
     * @param grantResults int[] 结果集
     * @return boolean
     */
    public static boolean allGranted(int[] grantResults){
        // An empty array, which a cancelled request delivers, counts as not granted. A null array
        // throws NullPointerException.
        if(grantResults.length < 1){
            return false;
        }
        for (int result : grantResults){
            // PERMISSION_GRANTED is 0 and denied is -1, so {0, -1} returns false at the second
            // entry.
            if(result != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * 是否满足权限检测条件
     * @param activity Activity
     * @param skipWhenGranted boolean 为true时只检测不申请
     * @return boolean
     */
    public static boolean requestLegacyPermissions(Activity activity, int requestCode, boolean skipWhenGranted) {
        boolean result = true;
        String[] missingPerms;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Only SDK 33 and above names a permission. Below 33 the list is empty, so with a non-null
        // activity nothing is missing and true returns without a request.
        if (sdkVersion >= 33) {
            missingPerms = AppUtils.filterMissingPermissions(activity,
                        ActivityStack.decode(""));
        } else if (sdkVersion >= 30) {
            missingPerms = AppUtils.filterMissingPermissions(activity);
        } else {
            missingPerms = AppUtils.filterMissingPermissions(activity);
        }
        // A missing permission makes the result false even when the request is sent. The grant
        // outcome arrives later under requestCode.
        if(missingPerms.length > 0){
            result = false;
            if(skipWhenGranted){
                return result;
            }
            ActivityCompat.requestPermissions(activity, missingPerms, requestCode);
        }
        return result;
    }

    /**
     * 是否满足权限检测条件
     * @param activity Activity
     * @param skipWhenGranted boolean 为true时只检测不申请
     * @return boolean
     */
    public static boolean requestPermissionsForSdk(Activity activity, int requestCode, boolean skipWhenGranted) {
        // The SDK bands and steps are the same as in requestLegacyPermissions, so both give the
        // same result for the same activity and grant state.
        boolean result = true;
        String[] missingPerms;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 33) {
            missingPerms = AppUtils.filterMissingPermissions(activity,
                        ActivityStack.decode(""));
        } else if (sdkVersion >= 30) {
            missingPerms = AppUtils.filterMissingPermissions(activity);
        } else {
            missingPerms = AppUtils.filterMissingPermissions(activity);
        }
        if(missingPerms.length > 0){
            result = false;
            if(skipWhenGranted){
                return result;
            }
            ActivityCompat.requestPermissions(activity, missingPerms, requestCode);
        }
        return result;
    }

    /**
     * 是否满足权限检测条件
     * @param activity Activity
     * @param skipWhenGranted boolean 为true时只检测不申请
     * @return boolean
     */
    @Deprecated
    public static boolean checkPermissions(Activity activity, int requestCode,
                                           boolean skipWhenGranted, String ...permissions) {
        boolean result = true;
        // Checks exactly the caller's names, with no SDK branching. An empty list returns true and
        // sends no request.
        String[] missingPerms = AppUtils.filterMissingPermissions(activity, permissions);
        if(missingPerms.length > 0){
            result = false;
            if(skipWhenGranted){
                return result;
            }
            ActivityCompat.requestPermissions(activity, missingPerms, requestCode);
        }
        return result;
    }
}
