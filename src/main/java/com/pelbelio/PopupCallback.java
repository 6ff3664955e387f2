package com.pelbelio;

// PopupDialog 버튼용: onCancel은 취소 버튼, onConfirm은 확인 버튼
public interface PopupCallback {
    /**
     * Same order as DialogCallback: cancel first, then confirm.
     */
    void onCancel();
    void onConfirm();
}
