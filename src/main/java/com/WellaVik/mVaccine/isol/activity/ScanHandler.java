/*
 * Turns the message codes the scan work posts into UI changes on the main thread: progress and
 * status updates, enabling the button, toasts, spinner and confirmation dialogs, and alerts whose
 * buttons lead to follow-up listeners. Several codes end the activity with result 1000. It reads
 * and writes ScanActivity's fields directly, including progressDialog and activeDialog, which code
 * 11 dismisses. Dialogs are shown only while the activity is not finishing.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;

/** ScanActivity's handler: shows the scan's progress, notices and dialogs on the main thread. */
final class ScanHandler extends Handler {
    final ScanActivity activity;

    ScanHandler(ScanActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    private String text() {
        // Every title, message and button label in this class comes from this one lookup, resolved
        // through getResourceId.
        return activity.getString(activity.getResourceId(DeviceIdStore.decode(""), StringCrypt.decrypt("")));
    }

    private void showAlert(String message, DialogInterface.OnClickListener positive,
                           DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(text()).setMessage(message)
                .setCancelable(false).setPositiveButton(text(), positive);
        // Only code 96 passes a negative listener, so it alone gets two buttons.
        if (negative != null) {
            builder.setNegativeButton(text(), negative);
        }
        // The alert is not shown once the activity is finishing, since its window may be going
        // away.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
                // Codes 0 and 1 both call progressMaxTerm and, when updateUrl is set, show it as
                // the status text.
                activity.progressMaxTerm();
                if (activity.updateUrl != null) {
                    activity.statusView.setText(activity.updateUrl);
                }
                break;
            case 2:
                activity.scanButton.setEnabled(true);
                // Code 2 restores both the enabled and the clickable state of the scan button.
                activity.scanButton.setClickable(true);
                break;
            case 4:
                showAlert(text(), new OwnerDismissListener(this), null);
                break;
            case 5:
                Global.ToastMessage(activity.getApplicationContext(), 5);
                // Codes 16 and 97 also return result 1000, when the renewed list is empty.
                activity.setResult(1000);
                activity.finish();
                break;
            case 9:
            case 13:
            case 14:
            case 15:
                // Codes 9, 13, 14 and 15 share this path; the code itself is passed to
                // ToastMessage.
                Global.ToastMessage(activity.getApplicationContext(), msg.what);
                break;
            case 10:
                // The dialog is kept on the activity so that code 11 can dismiss it later.
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setMessage(text());
                if (!activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                break;
            case 11:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                // activeDialog is cleared after it is dismissed, so a repeated code 11 skips it;
                // progressDialog keeps its reference.
                if (activity.activeDialog != null) {
                    activity.activeDialog.dismiss();
                    activity.activeDialog = null;
                }
                break;
            case 12: {
                Dialog dialog = new Dialog(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                activity.dialogMessageView = new TextView(activity);
                activity.dialogMessageView.setText(text());
                activity.dialogButton = new Button(activity);
                activity.dialogButton.setText(android.R.string.ok);
                activity.dialogButton.setOnClickListener(new ConfirmDialogOkListener(this));
                layout.addView(activity.dialogMessageView);
                layout.addView(activity.dialogButton);
                dialog.setContentView(layout);
                // Stored before show, so code 11 can dismiss it even when the activity was
                // finishing and it was never shown.
                activity.activeDialog = dialog;
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                break;
            }
            case 16:
            case 97:
                // Rebuilds resultList from dbManager's list and the package manager. With at least
                // one entry the result log opens; with none, the activity ends with result 1000.
                activity.resultList = ScanActivity.dbManager.renewalVList(activity.getPackageManager(),
                        ScanActivity.dbManager.getVList());
                if (activity.resultList.size() >= 1) {
                    activity.openResultLog(activity.showDetailedLog);
                } else {
                    activity.setResult(1000);
                    activity.finish();
                }
                break;
            case 92:
                showAlert(text(), new ResultCancelClickListener(this), null);
                break;
            case 93:
                // Code 93 puts rootingAppName in front of the looked-up message.
                showAlert(activity.rootingAppName + text(), new ExitResultClickListener(this), null);
                break;
            case 94:
            case 98:
                showAlert(text(), new ExitResultClickListener(this), null);
                break;
            case 95:
                showAlert(text(), new UiResultListener(this), null);
                break;
            case 96:
                // The positive button goes to UiAbortListener and the negative one to
                // UiDialogAckListener.
                showAlert(text(), new UiAbortListener(this), new UiDialogAckListener(this));
                break;
            case 200:
                showAlert(text(), new OwnerFinishListener(this), null);
                break;
            // Any code not listed, such as 3, is ignored.
            default:
                break;
        }
    }
}
