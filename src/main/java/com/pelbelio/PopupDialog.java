/*
 * A themed dialog built on a shared popup layout with a title, message, optional image, and
 * confirm and cancel buttons. Construction first picks a theme through the static helpers at the
 * bottom, which run before the instance exists. It then sets the layout, sizes the window and
 * routes both buttons to onClick. The show methods fill or hide views afterwards, and onClick
 * closes the dialog and forwards the click to the PopupCallback set through setCallback or
 * setDialogCallback.
 */
package com.pelbelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.myotp.R;
import com.pelbelio.myotp.activities.WebviewMenuActivity;

public class PopupDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = ActivityStack.decode("");

    /**
     * When false, onBackPressed does nothing, so back never closes this dialog; the field is
     * public and read at each back press.
     */
    public boolean backEnabled = true;

    private Button confirmButton = null;
    private Button cancelButton = null;

    private String popupType = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until setCallback runs; onClick checks it, so the buttons still close the dialog when
     * none is set.
     */
    private PopupCallback listener = null;

    public PopupDialog(Context context) {
        // The theme id must be known before the Dialog constructor runs, which is why
        // getThemeResId is static and takes the Context directly.
        super(context, getThemeResId(context));

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.popup_general);
        adjustWindowSize(context);

        confirmButton = (Button) findViewById(R.id.btn_popup_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_popup_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Used by WebviewMenuActivity: stores popupType for onClick and turns off cancelling by a
     * touch outside or by the framework's back handling.
     */
    public PopupDialog(WebviewMenuActivity context, String popupType) {
        super(context, getThemeResId(context));

        this.popupType = popupType;

        setContentView(R.layout.popup_general);
        adjustWindowSize(context);

        confirmButton = (Button) findViewById(R.id.btn_popup_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_popup_cancel);
        cancelButton.setOnClickListener(this);

        // onBackPressed here still dismisses while backEnabled is true, so set that field to false
        // to keep this dialog open on back.
        setCancelable(false);
    }

    // 제목 없이 하나의 메세지 창만 있는 팝업인 경우
    public void showMessage(String message) {
        // Any exception from view lookup or text setting is logged and swallowed, leaving the
        // dialog with whatever was set before the failure.
        try {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.layout_tv_popup_title);
            if (titleLayout != null) {
                // INVISIBLE hides the title row but keeps its space, so the message stays where it
                // sits in the titled layout.
                titleLayout.setVisibility(View.INVISIBLE);
            }

            TextView msgTextView = (TextView) findViewById(R.id.tv_popup_msg);
            if (msgTextView != null) {
                setTextSafely(msgTextView, message);
            }
        } catch (Exception e) {
            Log.e(ActivityStack.decode(""),
                    new StringBuilder().insert(0, UserSession.decodeText("")).append(e.getMessage()).toString(), e);
        }
    }

    public void showTitleAndMessage(String title, String message) {
        try {
            TextView titleTextView = (TextView) findViewById(R.id.tv_popup_title);
            if (titleTextView != null) {
                setTextSafely(titleTextView, title);
            }

            TextView msgTextView = (TextView) findViewById(R.id.tv_popup_msg);
            if (msgTextView != null) {
                setTextSafely(msgTextView, message);
            }
        } catch (Exception e) {
            Log.e(ActivityStack.decode(""),
                    new StringBuilder().insert(0, UserSession.decodeText("")).append(e.getMessage()).toString(), e);
        }
    }

    /**
     * type picks one of three layouts; a value matching none leaves the message and image views as
     * they were, and a null type throws inside the try, so only the title is updated before the
     * error is logged.
     */
    public void showContent(String title, String message, Bitmap image, String type) {
        try {
            TextView titleTextView = (TextView) findViewById(R.id.tv_popup_title);
            if (titleTextView != null) {
                setTextSafely(titleTextView, title);
            }

            // 각 분기의 타입 문자열은 서로 다른 값으로 디코딩된다
            if (type.equals(ActivityStack.decode(""))) {
                TextView msgTextView = (TextView) findViewById(R.id.tv_popup_msg);
                if (msgTextView != null) {
                    setTextSafely(msgTextView, message);
                    msgTextView.setVisibility(View.VISIBLE);
                }

                ImageView imgView = (ImageView) findViewById(R.id.iv_popup_img);
                if (imgView != null) {
                    imgView.setImageBitmap(image);
                    imgView.setVisibility(View.VISIBLE);
                }
            } else if (type.equals(UserSession.decodeText(""))) {
                TextView textView = (TextView) findViewById(R.id.tv_popup_msg);
                if (textView != null) {
                    setTextSafely(textView, message);
                    textView.setVisibility(View.VISIBLE);
                }

                ImageView stubView = (ImageView) findViewById(R.id.iv_popup_img);
                if (stubView != null) {
                    // GONE removes the image from the layout so the message takes its space; the
                    // third branch does the same for the message.
                    stubView.setVisibility(View.GONE);
                }
            } else if (type.equals(ActivityStack.decode(""))) {
                TextView hideTextView = (TextView) findViewById(R.id.tv_popup_msg);
                if (hideTextView != null) {
                    hideTextView.setVisibility(View.GONE);
                }

                ImageView imageView = (ImageView) findViewById(R.id.iv_popup_img);
                if (imageView != null) {
                    imageView.setImageBitmap(image);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(UserSession.decodeText(""),
                    new StringBuilder().insert(0, ActivityStack.decode("")).append(e.getMessage()).toString(), e);
        }
    }

    /**
     * Delegates to TextViewUtil so all three show methods set text the same way.
     */
    private void setTextSafely(TextView textView, String text) {
        TextViewUtil.setTextSafely(textView, text);
    }

    /**
     * 다이얼로그 생성시.
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 백버튼 처리.
     * */
    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels only when the dialog is cancelable, so the dismiss and
        // cancel after it are what close a non-cancelable dialog.
        if (backEnabled) {
            super.onBackPressed();
            dismiss();
            cancel();
        }
    }

    /**
     * 버튼 제어
     * 1: 취소 버튼
     * 2: 확인 버튼
     * */
    public void hideButton(int option) {
        // Any value other than 1 or 2 changes nothing, and no method here makes a hidden button
        // visible again.
        if (option == 2) {
            confirmButton.setVisibility(View.GONE);
        }
        else if (option == 1) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * 버튼 클릭
     * */
    @Override
    public void onClick(View view) {
        // Confirm and cancel close the dialog before calling the listener, so a listener may show
        // another dialog; the update-confirm id only forwards onConfirm and leaves this dialog
        // open.
        switch (view.getId()) {
            case R.id.btn_popup_confirm:
                dismiss();
                cancel();

                // popupType is set only by the WebviewMenuActivity constructor, so with the
                // Context constructor this check is always skipped.
                if (popupType != null) {
                    if (popupType.equals(UserSession.decodeText(""))
                            || popupType.equals(ActivityStack.decode(""))
                            || popupType.equals(UserSession.decodeText(""))) {
                        dismiss();
                        cancel();
                    }
                }
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.btn_popup_cancel:
                dismiss();
                cancel();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_update_popup_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    public void setCallback(PopupCallback listener) {
        this.listener = listener;
    }

    /** The same buttons by position: primary is the cancel button, secondary the confirm button. */
    public void setDialogCallback(final DialogCallback callback) {
        // Goes through setCallback, so it replaces any listener set before; the last call to
        // either method wins.
        setCallback(new PopupCallback() {
            @Override
            public void onCancel() {
                callback.onPrimaryButtonClick();
            }

            @Override
            public void onConfirm() {
                callback.onSecondaryButtonClick();
            }
        });
    }

    private void adjustWindowSize(Context context) {
        try {
            if (getWindow() != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // Width is the smaller of 85% of the screen and 320dp: at 1080px and density 3.0
                // that is min(918, 960) = 918px; at 1440px and density 2.0 it is min(1224, 640) =
                // 640px.
                int maxWidth = (int)(screenWidth * 0.85f);
                int fixedWidth = (int)(320 * displayMetrics.density);
                int dialogWidth = Math.min(maxWidth, fixedWidth);

                android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
                // Copying the current attributes keeps gravity, dim and other theme settings; only
                // width and height are replaced.
                layoutParams.copyFrom(getWindow().getAttributes());
                layoutParams.width = dialogWidth;
                layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

                getWindow().setAttributes(layoutParams);

                Log.d(ActivityStack.decode(""),
                        String.format(UserSession.decodeText(""), dialogWidth, screenWidth, displayMetrics.density));
            }
        } catch (Exception e) {
            Log.e(ActivityStack.decode(""),
                    UserSession.decodeText(""), e);
        }
    }

    private static int getThemeResId(Context context) {
        // Any exception during the checks falls back to ThemeDialogCustom, the same theme used
        // when compat is false.
        try {
            String contextKind = getContextKind(context);
            boolean compat = shouldUseCompatTheme(context, contextKind);
            if (compat) {
                Log.d(ActivityStack.decode(""),
                        UserSession.decodeText(""));
                return R.style.ThemeDialogCustomCompat;
            } else {
                Log.d(ActivityStack.decode(""),
                        UserSession.decodeText(""));
                return R.style.ThemeDialogCustom;
            }
        } catch (Exception e) {
            Log.e(ActivityStack.decode(""),
                    UserSession.decodeText(""), e);
            return R.style.ThemeDialogCustom;
        }
    }

    private static String getContextKind(Context context) {
        // Returns one of two decoded labels depending only on whether the context is an Activity;
        // an exception yields the same label as the else branch.
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                String pkg = activity.getPackageName();
                return ActivityStack.decode("");
            } else {
                return UserSession.decodeText("");
            }
        } catch (Exception e) {
            Log.e(UserSession.decodeText(""), ActivityStack.decode(""), e);
            return UserSession.decodeText("");
        }
    }

    private static boolean shouldUseCompatTheme(Context context, String contextKind) {
        // 특정 컨텍스트 종류일 때만 기기 조건 또는 Activity 여부로 호환 테마 사용
        if (ActivityStack.decode("").equals(contextKind)) {
            // isActivityContext is true for any Activity, so the device check decides only for
            // other Context types.
            return isCompatDevice() || isActivityContext(context);
        }
        return false;
    }

    private static boolean isCompatDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        int targetSdk = Build.VERSION.SDK_INT;

        // compatCond needs the manufacturer match plus either model match, and legacyAndroid needs
        // both of its matches; either being true makes this return true.
        boolean compatCond = (manufacturer.contains(UserSession.decodeText(""))
                && (model.contains(ActivityStack.decode("")) || model.contains(UserSession.decodeText(""))));

        boolean legacyAndroid = manufacturer.contains(ActivityStack.decode(""))
                && model.contains(UserSession.decodeText(""));

        Log.d(ActivityStack.decode(""),
                String.format(UserSession.decodeText(""),
                        manufacturer, model, targetSdk, compatCond, legacyAndroid));

        return compatCond || legacyAndroid;
    }

    private static boolean isActivityContext(Context context) {
        try {
            // True for any Activity subclass; every other Context, and the catch path, return
            // false.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return true;
            }
        } catch (Exception e) {
            Log.e(ActivityStack.decode(""),
                    UserSession.decodeText(""), e);
        }
        return false;
    }
}
