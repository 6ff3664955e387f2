/*
 * Builds and shows a modal loading indicator: a titleless dialog with a transparent window whose
 * only content is a running frame animation. Both static factories take the same steps in the same
 * order. Each returns the dialog already showing, so the caller keeps the reference and dismisses
 * it when the work finishes.
 */
package com.pelbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbelio.myotp.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // The transparent background hides the default dialog frame, leaving only the animation
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 显示加载提示框
     * @param context Context
     * @param cancelable boolean
     * @param cancelListener OnCancelListener
     * @return LoadingDialog
     */
    public static LoadingDialog showLoadingDialogForOwner(Context context, Object owner,
                                                          CharSequence title, CharSequence message,
                                                          boolean cancelable, OnCancelListener cancelListener){
        // 创建一个基础Dialog
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // This must come before addContentView below, because requesting a window feature after
        // content is added throws.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setTitle(title);
        loadingDialog.setCancelable(cancelable);
        // Touches outside never cancel. When cancelable is true, only the back key cancels, and
        // that calls the listener.
        loadingDialog.setCanceledOnTouchOutside(false);
        // When cancelListener is null, a NoOpCancelListener is set in its place.
        loadingDialog.setOnCancelListener(cancelListener != null ? cancelListener : new NoOpCancelListener());
        // 创建一个ImageView
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.loading_animation);
        // The cast assumes loading_animation is an animation-list drawable; any other drawable
        // type throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
        // 将ImageView加入到Dialog中
        loadingDialog.addContentView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Dialog显示
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 显示加载提示框
     * @param context Context
     * @param cancelable boolean
     * @param cancelListener OnCancelListener
     * @return LoadingDialog
     */
    public static LoadingDialog showLoadingDialog(Context context, CharSequence title, CharSequence message,
                                                  boolean cancelable, OnCancelListener cancelListener){
        // 创建一个基础Dialog
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // The steps match showLoadingDialogForOwner one for one; change both together.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setTitle(title);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(cancelListener != null ? cancelListener : new NoOpCancelListener());
        // 创建一个ImageView
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.loading_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
        // 将ImageView加入到Dialog中
        loadingDialog.addContentView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Dialog显示
        loadingDialog.show();
        return loadingDialog;
    }
}
