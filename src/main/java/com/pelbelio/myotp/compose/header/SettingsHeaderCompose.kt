/*
 * Draws a fixed-height header bar in the app's primary color, with a centered title and a
 * left-aligned back image whose clicks go to the caller's handler. It also defines an
 * alternating-key XOR transform on strings and two functions that cast their argument to String.
 */
package com.pelbelio.myotp.compose.header

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelbelio.AppColors
import com.pelbelio.Factory
import com.pelbelio.myotp.R

@Composable
fun SettingHeader(
    modifier: Modifier = Modifier,
    title :String = "",
    onClick: () -> Unit = {},
) {

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.primary)
            .height(57.dp),
        contentAlignment = Alignment.TopStart
    ){
        // Box children overlap, so the title is centered across the full bar width rather than
        // beside the button.
        Text(
            modifier = modifier.align(Alignment.Center),
            text = title,
            color = Color.White,
            fontSize = 20.sp,
            fontFamily = FontFamily.SansSerif
        )
        // Transparent colors, zero elevation and zero padding leave only the image visible, while
        // fillMaxHeight stretches the touch target over the whole 57 dp bar.
        Button(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .background(Color.Transparent)
                .fillMaxHeight(),
            onClick = onClick,
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp
            )
            ,
            contentPadding = PaddingValues(0.dp),
            colors = ButtonDefaults.buttonColors( Color.Transparent, disabledBackgroundColor = Color.Transparent)
        ) {
            Image(
                painterResource(id = R.drawable.btn_back), Factory.xorString(""),
                modifier = modifier
                    .width(25.dp)
                    .height(20.dp),
                )
        }

    }
}


@Preview
@Composable
fun SettingsHeaderPreView(){
    SettingHeader(title = ("").decodeXOR())
}

// Keys alternate counting from the last character: 0x2f on the last, 0x6a on the one before it.
fun Any.decodeXOR(): String {
    val rawBytes = this as String
    return buildString(rawBytes.length) {
        rawBytes.forEachIndexed { index, char ->
            val currentKey = if ((rawBytes.length - 1 - index) % 2 == 0) 0x2f else 0x6a
            val decByte = (char.code xor currentKey).toChar()
            append(decByte)
        }
    }
}

// Hidden-string decoders: pass their argument through.
fun decodeSettingsString(encoded: Any): String = encoded as String

object SettingsHeaderDecoder {
    /**
     * The cast throws ClassCastException for any non-String argument.
     */
    fun decode(encoded: Any): String = encoded as String
}
