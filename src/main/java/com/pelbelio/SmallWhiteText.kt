/*
 * Draws one decoded string as small white text inside a row.
 */
package com.pelbelio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.pelbelio.myotp.compose.header.decrypt

object SmallWhiteText {
   @Composable
    fun Content(scope: RowScope) {
        // The text is decoded again on each recomposition, because the call sits in the composable
        // body.
        Text(
            text = decrypt(""),
            color = Color.White,
            fontSize = 11.sp
        )
    }
}
