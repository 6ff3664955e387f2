package com.pelbelio;

import android.content.DialogInterface;

/**
 * 다이얼로그 취소 시 아무 동작도 수행하지 않는 취소 리스너입니다.
 */
public class NoOpCancelListener implements DialogInterface.OnCancelListener {
    /**
     * 다이얼로그가 취소될 때 호출됩니다.
     * 이 메서드는 아무 동작도 수행하지 않습니다.
     * 
     * @param dialog 취소된 다이얼로그
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
