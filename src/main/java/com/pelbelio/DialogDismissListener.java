/*
 * On dismissal, removes the given PermissionDialog from BaseActivity's dialog registry and logs
 * it.
 */
package com.pelbelio;

import android.content.DialogInterface;

import com.pelbelio.myotp.activities.BaseActivity;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final PermissionDialog dialog;

    public DialogDismissListener(PermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // This is the counterpart of registerDialog in the PermissionDialog constructor.
        BaseActivity.unregisterDialog(dialog);
        AppLog.log(
                ErrorCodes.decode(""),
                SessionData.decode("")
        );

    }
}
