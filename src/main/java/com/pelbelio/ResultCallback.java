package com.pelbelio;

public interface ResultCallback {

    /**
     * 请求出错（网络错误或HTTP状态失败）
     * @param error String
     * @param tag String
     * @param extra String
     */
    void onError(String error, String tag, String extra);

    /**
     * 收到应答（已解密，无法解密时为null）
     * @param response Object
     * @param tag String
     * @param extra String
     */
    void onResponse(Object response, String tag, String extra);
}
