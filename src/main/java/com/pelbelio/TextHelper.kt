/*
 * Groups TextView and string helpers that catch their own exceptions and log them through AppLog
 * instead of throwing. Callers get a fallback: text defaults may be only partly applied, the emoji
 * check answers false, and cleaning returns the input unchanged.
 */
package com.pelbelio

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.decodeWebViewNavigator

object TextHelper {
    /**
     * The settings run in order, so an exception skips the remaining ones while earlier settings
     * stay applied.
     */
    fun applyTextDefaults(textView: TextView, context: Context) {
        try {
            textView.typeface = Typeface.DEFAULT
            textView.setIncludeFontPadding(false)
            textView.letterSpacing = 0f
            textView.textDirection = View.TEXT_DIRECTION_FIRST_STRONG
            AppLog.debug(decodeWebViewNavigator(""), decrypt(""))
        } catch (e: Exception) {
            AppLog.warn(decodeWebViewNavigator(""), "${e.message}")
        }
    }

    fun containsEmoji(text: String): Boolean {
        return try {
            val emojiRanges = arrayOf(
                0x1F600..0x1F64F,
                0x1F300..0x1F5FF,
                0x1F680..0x1F6FF,
                0x2600..0x26FF,
                0x2700..0x27BF,
                0xFE00..0xFE0F,
                0x1F900..0x1F9FF,
                0x1F1E6..0x1F1FF,
            )

            // Example: for "a😀", index 0 gives 0x61, which is outside every range, so the index
            // moves by 1; index 1 then gives 0x1F600, which is inside the first range, so the
            // result is true.
            var index = 0
            while (index < text.length) {
                // Walk by code point so surrogate pairs are compared as one character
                val code = text.codePointAt(index)
                if (emojiRanges.any { code in it }) return true
                index += Character.charCount(code)
            }
            false
        } catch (e: Exception) {
            AppLog.error(decodeWebViewNavigator(""), "${e.message}")
            false
        }
    }

    fun cleanText(text: String): String {
        return try {
            // Empty input returns early without building the regex.
            if (TextUtils.isEmpty(text)) return ""
            text.replace(Regex(decodeWebViewNavigator("")), "").trim()
        } catch (e: Exception) {
            AppLog.error(decrypt(""), "${e.message}")
            // An invalid pattern makes Regex throw, and then the original untrimmed text is
            // returned.
            text
        }
    }

}
