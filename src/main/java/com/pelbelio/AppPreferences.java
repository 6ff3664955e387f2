/*
 * Reads and writes app settings in Android SharedPreferences through one shared instance, with
 * every file name and key supplied by the UserSession and ErrorCodes decode helpers. Each method
 * takes a Context and opens the preference file it needs. It then either reads with a default or
 * writes through an editor and apply. Phone data, session values and passwords pass through
 * Crypto.encrypt before storage and one value through Crypto.hash, and getPassword is the only
 * reader that decrypts. The preferences and editor fields are reassigned at the start of every
 * method, so no call relies on state left by an earlier one.
 */
package com.pelbelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AppPreferences {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object, so the
     * two fields below are shared by every caller.
     */
    private static AppPreferences instance = new AppPreferences();

    /**
     * Hold only the file and editor of the most recent call; every method sets them again before
     * use.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public static AppPreferences getInstance() {
        return instance;
    }

    public void saveUserInfo(Context context, UserSession temp) {
        // Mode 0 is Context.MODE_PRIVATE; every method here opens its file in that mode.
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putString(ErrorCodes.decode(""), Crypto.encrypt(temp.getPhoneNumber()));
        // Unlike the other two entries, this one stores an encrypted decoded constant rather than
        // data from the session object.
        editor.putString(UserSession.decodeText(""), Crypto.encrypt(ErrorCodes.decode("")));
        editor.putString(UserSession.decodeText(""), Crypto.encrypt(temp.getSerialNumber()));

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public void saveSessionKey(Context context, String value) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();

        editor.putString(UserSession.decodeText(""), Crypto.encrypt(value));

        editor.apply();
    }

    public String getStringValue(Context context, String name) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);

        // Returns the stored string exactly as written, with no decryption, or null when the key
        // is absent; reading an encrypted entry gives back Crypto.encrypt's output.
        return preferences.getString(name, null);
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putBoolean(ErrorCodes.decode(""), enabled);

        editor.apply();
    }

    public boolean isSoundEnabled(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        // Defaults to false, so sound counts as off until setSoundEnabled has been called.
        return preferences.getBoolean(ErrorCodes.decode(""), false);
    }

    public void saveNotifyToken(Context context, String token) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putString(ErrorCodes.decode(""), token);

        editor.apply();
    }

    public String getNotifyToken(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        // The token is stored unencrypted, so the read returns it directly; null means none was
        // saved.
        return preferences.getString(ErrorCodes.decode(""), null);
    }

    public void setVibrationEnabled(Context context, boolean enabled) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putBoolean(ErrorCodes.decode(""), enabled);

        editor.apply();
    }

    /**
     * @return 저장된 값 (기본값: true)
     */
    public boolean isVibrationEnabled(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        return preferences.getBoolean(ErrorCodes.decode(""), true);
    }

    /**
     * API 33 이상에서만 기록합니다.
     * @param context 컨텍스트
     */
    public void markPermissionPrompted(Context context) {
        // isPermissionPrompted pairs with this: below API 33 it never reads the flag, so the
        // missing write there has no effect on its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences.Editor editor = context.getSharedPreferences(UserSession.decodeText(""), 0).edit();
            editor.putBoolean(ErrorCodes.decode(""), true);
            editor.apply();
        }
    }

    /**
     * @param context 컨텍스트
     * @return 기록된 적이 있으면 true, 없으면 false
     */
    public boolean isPermissionPrompted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.getSharedPreferences(UserSession.decodeText(""), 0)
                    .getBoolean(ErrorCodes.decode(""), false);
        }
        return true; // API 33 미만에서는 항상 true
    }

    public void saveSecureValue(Context context, String value) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        // Stores Crypto.hash's output, not the argument; getSecureValue later returns that stored
        // output unchanged, so a check must hash the candidate the same way.
        editor.putString(ErrorCodes.decode(""), Crypto.hash(value));

        editor.apply();
    }

    public String getSecureValue(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        return preferences.getString(ErrorCodes.decode(""), null);
    }

    public void setAutoLogin(Context context, boolean enabled) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putBoolean(ErrorCodes.decode(""), enabled);

        editor.apply();
    }

    public boolean isAutoLogin(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        // Defaults to true, so auto-login is on for a fresh install until setAutoLogin(false) is
        // written.
        return preferences.getBoolean(ErrorCodes.decode(""), true);
    }

    public void setRetryCount(Context context, int count) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putInt(ErrorCodes.decode(""), count);

        editor.apply();
    }

    public int getRetryCount(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        // Returns 0 when no count has been stored; the value is not checked against
        // AppConfig.MAX_RETRY_COUNT here.
        return preferences.getInt(ErrorCodes.decode(""), 0);
    }

    public void saveUsername(Context context, String username) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        // The username is stored in plain form, unlike the password below.
        editor.putString(ErrorCodes.decode(""), username);

        editor.apply();
    }

    public String getUsername(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        return preferences.getString(ErrorCodes.decode(""), null);
    }

    public void savePassword(Context context, String password) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putString(ErrorCodes.decode(""), Crypto.encrypt(password));

        editor.apply();
    }

    public String getPassword(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        // a password stored before it was encrypted reads back as it was stored
        String password = preferences.getString(ErrorCodes.decode(""), null);
        // Trace: an absent key gives null without calling decrypt; a stored value that
        // Crypto.decrypt maps to null is returned raw; otherwise the decrypted text is returned.
        String decrypted = password == null ? null : Crypto.decrypt(password);
        return decrypted != null ? decrypted : password;
    }

    public void saveEmail(Context context, String email) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();

        editor.putString(ErrorCodes.decode(""), email);

        editor.apply();
    }

    public String getEmail(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);

        return preferences.getString(ErrorCodes.decode(""), null);
    }


    /**
     * Each block opens a file, removes all its keys and applies; afterwards every getter that
     * reads a cleared file returns its default, such as null for getUsername or true for
     * isAutoLogin.
     */
    public void clearAll(Context context) {
        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();

        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();

        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();

        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();

        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();

        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();

        preferences = context.getSharedPreferences(UserSession.decodeText(""), 0);
        editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void saveInstallState(Context context, String state) {
        // Install state, device id, credential pair and timestamp go to the file named through
        // ErrorCodes, while their keys come from UserSession.
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();

        editor.putString(UserSession.decodeText(""), state);

        editor.apply();
    }

    public void saveDeviceId(Context context, String deviceId) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();

        // The device id is stored unencrypted, and getDeviceId returns it as is, or null if it was
        // never saved.
        editor.putString(UserSession.decodeText(""), deviceId);

        editor.apply();
    }

    public String getDeviceId(Context context) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);

        return preferences.getString(UserSession.decodeText(""), null);
    }

    public void saveCredentialPair(Context context, String phoneDiv, String phoneNo) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();

        editor.putString(UserSession.decodeText(""), Crypto.encrypt(phoneDiv));
        editor.putString(ErrorCodes.decode(""), Crypto.encrypt(UserSession.decodeText("")));
        editor.putString(ErrorCodes.decode(""), Crypto.encrypt(UserSession.decodeText("")));

        editor.apply();
    }

    public void saveTimestamp(Context context, long timestamp) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);
        editor = preferences.edit();

        // Stored as a long; getTimestamp returns 0 when nothing has been saved, so 0 reads as
        // never set.
        editor.putLong(UserSession.decodeText(""), timestamp);

        editor.apply();
    }
    public long getTimestamp(Context context) {
        preferences = context.getSharedPreferences(ErrorCodes.decode(""), 0);

        return preferences.getLong(UserSession.decodeText(""), 0);
    }

}
