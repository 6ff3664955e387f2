/*
 * Callback for WifiOffDialog; that dialog calls only onConfirm.
 */
package com.pelbelio;

// WiFi 팝업용
public interface WifiPopupCallback {
    void onConfirm();

    void onCancel();
}
