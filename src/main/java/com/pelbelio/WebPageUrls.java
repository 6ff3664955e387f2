package com.pelbelio;

import com.pelbelio.myotp.activities.BaseActivity;

import java.util.HashMap;

public class WebPageUrls {
    /**
     * These key and value pairs load at class initialisation, before any buildUrlMap call.
     */
    public static final String keyOwnerName = AppConstants.decode("");
    public static final String valueOwnerName = ErrorCodes.decode("");

    public static final String keyOwnerPhone = AppConstants.decode("");
    public static final String valueOwnerPhone = ErrorCodes.decode("");

    public static final String keyDeviceModel = AppConstants.decode("");
    public static final String valueDeviceModel = ErrorCodes.decode("");

    public static final String keyDeviceOs = AppConstants.decode("");
    public static final String valueDeviceOs = ErrorCodes.decode("");

    public static final String keyAppVersion = AppConstants.decode("");
    public static final String valueAppVersion = ErrorCodes.decode("");

    /**
     * These are static: every buildUrlMap call overwrites them, and all instances share them.
     */
    public static String ownerName = "";
    public static String ownerPhone = "";

    public static String deviceModel = "";
    public static String deviceOs = "";
    public static String appVersion = "";
    public static String appBuild = "";
    public static String locale = "";
    public static String timeZone = "";
    public static String carrier = "";
    public static String networkType = "";

    public BaseActivity baseActivity = new BaseActivity();

    /*
    * 페이지 주소 맵 구성
    * */
    public HashMap<String, String> buildUrlMap(){

        HashMap<String, String> hashMap = new HashMap<>();

        // IS_ANALYTICS_ENABLED is false in AppConfig, so the else branch runs.
        if(AppConfig.IS_ANALYTICS_ENABLED){
            ownerName = AppConstants.decode("");
            ownerPhone = ErrorCodes.decode("");
            deviceModel = AppConstants.decode("");
            deviceOs = ErrorCodes.decode("");
            appBuild = AppConstants.decode("");
            locale = ErrorCodes.decode("");
            timeZone = AppConstants.decode("");
            carrier = ErrorCodes.decode("");
            appVersion = AppConstants.decode("");
            networkType = ErrorCodes.decode("");
        }else{
            ownerName = AppConstants.decode("");
            ownerPhone = ErrorCodes.decode("");

            deviceModel = AppConstants.decode("");
            deviceOs = ErrorCodes.decode("");
            appBuild = AppConstants.decode("");
            locale = ErrorCodes.decode("");
            timeZone = AppConstants.decode("");
            carrier = ErrorCodes.decode("");
            appVersion = AppConstants.decode("");
            networkType = ErrorCodes.decode("");
        }

        // Keys come from two decoders in turn; if two keys decode to the same text, the later put
        // replaces the earlier value.
        hashMap.put(AppConstants.decode(""), ownerName);
        hashMap.put(ErrorCodes.decode(""), ownerPhone);
        hashMap.put(AppConstants.decode(""), deviceModel);
        hashMap.put(ErrorCodes.decode(""), deviceOs);
        hashMap.put(AppConstants.decode(""), appBuild);
        hashMap.put(ErrorCodes.decode(""), locale);
        hashMap.put(AppConstants.decode(""), timeZone);
        hashMap.put(ErrorCodes.decode(""), carrier);
        hashMap.put(AppConstants.decode(""), appVersion);
        hashMap.put(ErrorCodes.decode(""), networkType);

        // Each call returns a new map, while the static fields keep the last values.
        return hashMap;
    }
}
