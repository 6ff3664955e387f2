/*
 * Shows a permission popup with a single confirm button. The constructor chooses a theme, makes
 * the window background transparent, inflates popup_permission and caps the width. It then wires
 * the button, registers the dialog with BaseActivity and attaches a DialogDismissListener, so
 * every dismissal unregisters it again. Confirm closes the dialog and then calls the callback's
 * onConfirm. The back key closes it only while cancelable is true.
 */
package com.pelbelio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelbelio.myotp.R;
import com.pelbelio.myotp.activities.BaseActivity;

public class PermissionDialog extends android.app.Dialog implements View.OnClickListener {
	private android.widget.Button btnConfirm = null;
    private android.widget.Button btnCancel = null;

    private String message = null;
    private PermissionPopupCallback callback = null; 

    /**
     * This flag is read only by onBackPressed. Setting it false makes the back key do nothing; it
     * is not passed to setCancelable.
     */
    public boolean cancelable = true;

    public PermissionDialog(Context context) {
        // resolveTheme is static because it has to run before the super constructor can receive
        // the style id.
        super(context, resolveTheme(context));

        getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.popup_permission);
        
        applyDialogWidth(context);
        
        btnConfirm = (android.widget.Button) findViewById(R.id.btn_popup_confirm);
        btnConfirm.setOnClickListener(this);

        // Registration comes before the dismiss listener is set, so the listener's unregister
        // always has a matching entry.
        BaseActivity.registerDialog(this);
        setOnDismissListener(new DialogDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (this.cancelable == true) {
            super.onBackPressed();
            this.dismiss();
            this.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_popup_confirm) {
            // The dialog is closed before the callback runs, so onConfirm sees it already gone.
            // Only onConfirm is ever invoked here.
            this.dismiss();
            this.cancel();
            
            if (this.callback != null) {
                this.callback.onConfirm();
            }
        }
    }

    public void setCallback(PermissionPopupCallback callback) {
        this.callback = callback;
    }
    
    private void applyDialogWidth(Context context) {
        try {
            android.view.Window window = getWindow();
            if (window != null) {
                android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Width is 85% of the screen, capped at 320 dp. For 1080 px at density 3, 918
                // beats 960 and wins. For 1600 px at density 2, the cap of 640 wins.
                int screenWidth = (int)(metrics.widthPixels * 0.85f);
                int maxWidth = (int)(320 * metrics.density);
                int dialogWidth = Math.min(screenWidth, maxWidth);
                android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
                // copyFrom keeps every other current window attribute; only width and height are
                // replaced.
                params.copyFrom(window.getAttributes());
                params.width = dialogWidth;
                params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                
                window.setAttributes(params);
                Log.d(StringXor.decodeText(""), 
                    String.format(AccountData.decode(""), dialogWidth));
            }
        } catch (Exception e) {
            // A failure is only logged, and the dialog keeps its theme's default size.
            Log.e(StringXor.decodeText(""), AccountData.decode(""), e);
        }
    }
    
    private static int resolveTheme(Context context) {
        try {
            boolean needCompatTheme = isCompatDevice(context);
            
            if (needCompatTheme) {
                Log.d(StringXor.decodeText(""), AccountData.decode(""));
                return R.style.ThemeDialogCustomCompat;
            } else {
                Log.d(StringXor.decodeText(""), AccountData.decode(""));
                return R.style.ThemeDialogCustom;
            }
        } catch (Exception e) {
            Log.e(StringXor.decodeText(""), AccountData.decode(""), e);
            return R.style.ThemeDialogCustom;
        }
    }
    
    /**
     * Both device checks and the final statement all return true. The answer does not depend on
     * the device, and resolveTheme takes the compat branch.
     */
    private static boolean isCompatDevice(Context context) {
        // Lowercasing with the default locale lets the contains checks match regardless of case.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String model = android.os.Build.MODEL.toLowerCase();
        
        if (manufacturer.contains(StringXor.decodeText(""))) {
            if (!model.contains(AccountData.decode(""))) {
                return true;
            }
        }
        
        if (manufacturer.contains(AccountData.decode(""))) {
            if (model.contains(StringXor.decodeText(""))) {
                return true;
            }
        }
        
        // 기본적으로 모든 기기에 Compat 테마 적용
        return true;
    }
}
