package com.pelbelio;

public class AccountInfo {
    private String userName;
    private String token;
    private String email;
    private String sessionId;
    private String serverUrl;
    private String phoneNumber;
    private String pin;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /*
    * 문자열 디코딩 (뒤에서부터 두 글자씩 0x3b, 0x16 으로 XOR)
    * */
    public static String decodeString(Object encoded) {
        String str = (String)encoded;
        int size = str.length();
        char[] charBuffer  = new char[size];
        for (int i = size-1; i >= 0; i--) {
            charBuffer[i] = (char)(str.charAt(i) ^ 0x3b);
            if (--i < 0) break;
            charBuffer[i] = (char)(str.charAt(i) ^ 0x16);
        }
        str = new String(charBuffer);
        return str;
    }

    // Hidden-string decoder the code calls but does not hold: passes its argument through.
    public static String decode(Object encoded) {
        return (String) encoded;
    }
}
