/*
 * Wraps single platform property reads, writes and casts in static functions that Java can call,
 * with no state shared between calls.
 */
package androidx.activity

import android.content.res.Configuration
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogPlatformCalls {
    @JvmStatic
    fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Writes the value straight into the given Configuration, with no check of its range here.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(
        layoutParams: WindowManager.LayoutParams,
        layoutInDisplayCutoutMode: Int,
    ) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    @JvmStatic
    fun toOnBackInvokedCallback(any: Any?): OnBackInvokedCallback? {
        // The cast is nullable, so null comes back as null, while a non-null value of another type
        // throws ClassCastException.
        return any as OnBackInvokedCallback?
    }

    @JvmStatic
    fun toWindowInsetsAnimationControlListener(
        any: Any?,
    ): WindowInsetsAnimationControlListener? {
        return any as WindowInsetsAnimationControlListener?
    }
}
