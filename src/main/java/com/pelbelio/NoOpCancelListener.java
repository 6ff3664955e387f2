package com.pelbelio;

import android.content.DialogInterface;

public class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override public void onCancel(DialogInterface dialog) { }
}
