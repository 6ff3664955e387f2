/*
 * Handles a dialog button by dismissing its dialog; UiVersionInfoListener attaches it as the
 * positive button of the version-information dialog.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final UiVersionInfoListener listener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DialogDismissListener(UiVersionInfoListener listener) {
        this.listener = listener;
    }
}
