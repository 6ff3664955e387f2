package com.pelbelio

import android.os.Looper
import android.text.SpannableString
import android.widget.TextView

object TextViewUtil {

    /**
     * Sets text on the view, falling back to a SpannableString and finally to empty text if setting throws.
     */
    @JvmStatic
    fun setTextSafely(textView: TextView?, text: CharSequence?) {
        if (textView == null) return
        val charSequence = text ?: ""

        // ensure UI thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            textView.post { setTextSafely(textView, charSequence) }
            return
        }

        setTextPlain(textView, charSequence)

    }

    /**
     * Try setting text as plain (BufferType.NORMAL). If it fails, try SpannableString.
     */
    private fun setTextPlain(textView: TextView, charSequence: CharSequence) {
        try {
            textView.setText(charSequence, TextView.BufferType.NORMAL)
        } catch (ex: Exception) {
            setTextSpannable(textView, charSequence)
        }
    }

    /**
     * Try wrapping the charSequence into SpannableString.
     * If that also fails, clear view text.
     */
    private fun setTextSpannable(textView: TextView, charSequence: CharSequence) {
        try {
            val safeSpannable = SpannableString(charSequence)
            textView.setText(safeSpannable, TextView.BufferType.SPANNABLE)
        } catch (ex2: Exception) {
            try {
                textView.text = ""
            } catch (ignored: Exception) { }
        }
    }
}
