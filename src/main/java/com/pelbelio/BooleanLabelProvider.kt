/*
 * Supplies a label string on each call, decoding it with decrypt when
 * AppConfig.IS_ANALYTICS_ENABLED is true and with decodeWebContent otherwise.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.decodeWebContent

internal object BooleanLabelProvider: () -> String {
    override fun invoke(): String =
        if (AppConfig.IS_ANALYTICS_ENABLED) decrypt("") else decodeWebContent("")
}
