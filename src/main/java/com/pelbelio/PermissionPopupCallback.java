/*
 * Callback for PermissionDialog; the dialog itself calls only onConfirm.
 */
package com.pelbelio;

// Permission 팝업용
public interface PermissionPopupCallback {
    void onConfirm();

    void onCancel();
}
