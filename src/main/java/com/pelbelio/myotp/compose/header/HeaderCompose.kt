/*
 * Draws the app's top bar: a 57 dp strip in the surface color with the logo centered, an optional
 * home button at the start and an optional navigation icon at the end, followed by a 1 dp line.
 * Only the home button reacts to taps, through the caller's onClick. The file also holds a
 * character-wise XOR helper and pass-through decoders.
 */
package com.pelbelio.myotp.compose.header

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pelbelio.AppColors
import com.pelbelio.Factory
import com.pelbelio.myotp.R
import com.pelbelio.myotp.compose.web.decryptText

@Composable
fun Header(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    showHome: Boolean = true,
    showNav: Boolean = false,
) {

    // The Column's highlight background shows only through the 1 dp Spacer below the Box, where it
    // appears as a divider line under the bar.
    Column(
        modifier = Modifier
            .background(AppColors.highlight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(AppColors.surface)
                .height(57.dp),
            contentAlignment = Alignment.TopStart
        ) {

            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = decryptText(""),
                modifier = modifier.align(Alignment.Center)
            )

            if (showHome) {
                // Zero padding, zero elevation and transparent colors leave only the icon visible,
                // while fillMaxHeight stretches the tap area over the full 57 dp height of the
                // bar.
                Button(
                    onClick = onClick,
                    contentPadding = PaddingValues(0.dp),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .background(Color.Transparent)
                        .fillMaxHeight(),
                    elevation = ButtonDefaults.elevation(
                        defaultElevation = 0.dp
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent,
                        disabledBackgroundColor = Color.Transparent
                    )
                ) {
                    Image(
                        painter = painterResource(R.drawable.ico_home),
                        contentDescription = Factory.xorString(""),
                        modifier = modifier
                            .width(25.dp)
                            .height(20.dp),
                    )
                }
            }

            if (showNav) {
                // This is a plain Image with no click handler. Padding is applied after width, so
                // 27 dp of the 52 dp width is end padding and 25 dp is left for drawing the icon.
                Image(
                    painter = painterResource(R.drawable.ico_nav),
                    contentDescription = com.pelbelio.myotp.compose.web.decodeString(""),
                    modifier = modifier
                        .align(Alignment.CenterEnd)
                        .width(52.dp)
                        .height(20.dp)
                        .padding(end = 27.dp)
                )
            }
        }
        Spacer(modifier = Modifier.height(1.dp))
    }
}

@Composable
@Preview
fun HeaderPreView() {
    // Uses all defaults, so the preview shows the home button and no navigation icon.
    Header()
}

// Decodes a string by XOR-ing characters from the end: 0x33 and 0xb alternately.
fun xorDecode(o: Any): String {
    // Throws ClassCastException when given anything other than a String.
    val s = o as String
    val length = s.length
    val cs = CharArray(length)
    var i = length - 1
    // Walks from the end in steps of two. For a length-3 input, index 2 is XORed with 0x33 and
    // index 1 with 0xb; then index 0 is XORed with 0x33, i1 becomes -1, and the loop breaks. An
    // empty string skips the loop and returns an empty string.
    while (i >= 0) {
        val charAt = s[i]
        val i1 = i - 1
        cs[i] = (charAt.code xor 0x33).toChar()
        if (i1 < 0) {
            break
        }
        i -= 2
        cs[i1] = (s[i1].code xor 0xb).toChar()
    }
    return String(cs)
}

// Hidden-string decoders of this package: the encoded literals are not restored here, so each passes its argument through.
fun decrypt(encoded: Any): String = encoded as String
/**
 * As with decrypt, a non-String argument throws ClassCastException.
 */
fun decodeString(encoded: Any): String = encoded as String
