/*
 * Holds six mutable session strings behind getters and setters, all null until set, plus two
 * static text helpers that never touch that state. decodeText follows StringXor.decodeText but
 * uses its own constants, with VALUE_ONE on each pair's later character and VALUE_TWO on the
 * earlier one. decode only casts its argument.
 */
package com.pelbelio;

public class UserSession {

    private String token;
    private String userName;
    private String phoneNumber;
    private String serialNumber;
    private String deviceId;
    private String sessionKey;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    private static final int VALUE_ONE = 0x26;
    private static final int VALUE_TWO = 0x28;

    // 从末尾开始，成对地按不同的值异或还原字符
    public static String decodeText(Object obj){
        String srcStr = (String) obj;
        int length = srcStr.length();
        char[] chars = new char[length];
        // With an odd length, index 0 is XORed with VALUE_ONE and the loop ends; with an even
        // length it gets VALUE_TWO.
        for(int i=length - 1; i>=0; i -= 2){
            char cSrc = srcStr.charAt(i);
            int cValue = cSrc ^ VALUE_ONE;
            chars[i] = (char)cValue;
            if((i-1) >= 0){
                cSrc = srcStr.charAt(i-1);
                cValue = cSrc ^ VALUE_TWO;
                chars[i-1] = (char)cValue;
            }else{
                break;
            }
        }
        return new String(chars);
    }

    // Hidden-string decoder the code calls but does not hold: passes its argument through.
    public static String decode(Object encoded) {
        // A non-String argument throws ClassCastException, and null comes back as null.
        return (String) encoded;
    }
}
