package com.pelbelio;

public interface ResultCallback {

    /**
     * 请求成功
     * @param sessionKey String
     * @param token String
     * @param message String
     */
    void onSuccess(String sessionKey, String token, String message);

    /**
     * 请求失败
     * @param object Object
     * @param code String
     * @param message String
     */
    void onFailure(Object object, String code, String message);
}
