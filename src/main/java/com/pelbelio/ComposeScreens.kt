/*
 * Builds a settings screen in Jetpack Compose from stateless pieces: a green header bar, then a
 * scrolling stack of a version bar with a button, a title row, a checkbox row and three tappable
 * menu rows, with a gray filler underneath. SettingsScreen owns the overall layout and passes its
 * data and callbacks straight down to each piece. None of the pieces keeps state, so the caller
 * must hold the checked flag and feed every change back in. Display strings come from decodeString
 * or from xorDecode at the end of the file, which undoes a two-key character XOR.
 */
package com.pelbelio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelbelio.myotp.R
import com.pelbelio.myotp.compose.web.decodeString

/**
 * Every parameter has a default, so a caller such as PreviewContent can pass only what it needs;
 * the default callbacks do nothing, so taps are ignored until real handlers are supplied.
 */
@Composable
fun SettingsScreen(
    versionInfo: VersionInfo = VersionInfo("", "", false),
    title: String = "",
    checked: Boolean = false,
    onClick: () -> Unit = {},
    onCheckedChange: (Boolean) -> Unit = {},
    onFirstClick: () -> Unit = {},
    onSecondClick: () -> Unit = {},
    onThirdClick: () -> Unit = {},
) {
    // colorResource reads from the app's color resources for the current configuration, while the
    // Color(0xFF...) values below are fixed ARGB literals that ignore any theme.
    val generalGreen = colorResource(R.color.color_general_green)
    val strokeGray = colorResource(R.color.color_stroke)
    val whiteColor = colorResource(R.color.color_white)
    val darkTextColor = Color(0xFF333333)
    val grayTextColor = Color(0xFF808080)
    val blueColor = Color(0xFF163EA2)

    // The background is applied before statusBarsPadding, so white also fills the area behind the
    // status bar while the children start below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
    // Fixed 57dp header; the text is centred both ways by contentAlignment.
    Box(
        modifier = Modifier
                .fillMaxWidth()
                .height(57.dp)
                .background(generalGreen),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = xorDecode(""),
            color = whiteColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }

    // weight(1f) gives this column all the height left under the 57dp header, which lets the
    // spacer below share out whatever space the rows do not use.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .weight(1f)
    ) {
        // The rows are measured before the weighted spacer, so when they are taller than the space
        // left they scroll here and the spacer gets no height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            ActionButtonBar(
                versionInfo = versionInfo,
                onClick = onClick
            )

            TitleRow(title = title)

            CheckboxRow(
                checked = checked,
                onCheckedChange = onCheckedChange
            )

            ActionMenuRows(
                onFirstClick = onFirstClick,
                onSecondClick = onSecondClick,
                onThirdClick = onThirdClick
            )
        }

        // Fills any height left below the rows with light gray, so a short list does not leave a
        // white gap reaching to the bottom.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFFE0E0E0))
            )
        }
    }
}

/**
 * Two label and value lines take all the width left by the fixed-size button, because their column
 * is weighted; the button therefore always sits at the right edge, 20dp in from the end padding.
 */
@Composable
fun ActionButtonBar(
    versionInfo: VersionInfo,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val darkTextColor = Color(0xFF333333)
    val grayTextColor = Color(0xFF808080)
    val blueColor = Color(0xFF163EA2)
    val cancelButtonColor = colorResource(R.color.color_general_popup_cancel_btn_nor)
    Column(modifier = modifier.background(Color.White)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(57.dp)
                .padding(start = 10.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each label is followed directly by its value, with no gap between them.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier.padding(vertical = 1.dp),
                ) {
                Text(
                        text = decodeString(""),
                        color = grayTextColor,
                    fontSize = 13.sp
                )
                Text(
                    text = versionInfo.currentVersion,
                        color = Color.Black,
                    fontSize = 13.sp
                )
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier.padding(vertical = 1.dp),
                ) {
                    Text(
                        text = xorDecode(""),
                        color = grayTextColor,
                        fontSize = 13.sp
                    )
            // The latest version is drawn in blue, setting it apart from the black current version
            // above.
            Text(
                        text = versionInfo.latestVersion,
                        color = blueColor,
                fontSize = 13.sp
            )
        }
            }

            // The button is only 53 by 24dp, so contentPadding is set to zero; the default button
            // padding would leave almost no room for the label.
            Button(
                onClick = onClick,
                modifier = Modifier
                    .width(53.dp)
                    .height(24.dp),
                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = cancelButtonColor,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(0.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                Text(
                    text = decodeString(""),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
                }
            }
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )
    }
}

/**
 * The fixed label takes only the width it needs, and the title gets the rest through weight(1f).
 */
@Composable
fun TitleRow(
    title: String,
    modifier: Modifier = Modifier,
) {
    val darkTextColor = Color(0xFF333333)
    Column(modifier = modifier.background(Color.White)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .padding(start = 10.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = decodeString(""),
                color = darkTextColor,
                fontSize = 15.sp
            )

            // One line with an ellipsis keeps a long title from wrapping past the 46dp row height.
            Text(
                text = title,
                color = darkTextColor,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )
    }
}

/**
 * Stateless: the image reflects the checked argument only, so the caller must store the value
 * passed to onCheckedChange and recompose with it, or the box will not visibly change.
 */
@Composable
fun CheckboxRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val darkTextColor = Color(0xFF333333)

    Column(modifier = modifier.background(Color.White)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .padding(start = 10.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = xorDecode(""),
                color = darkTextColor,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )

            // The drawable and its content description are both picked from checked, so an
            // accessibility service announces the state that is shown.
            Image(
                painter = painterResource(
                    if (checked) R.drawable.ico_checkbox_48_on else R.drawable.ico_checkbox_48_off
                ),
                contentDescription = if (checked) decodeString("") else xorDecode(""),
                modifier = Modifier
                    .size(17.dp)
                    .clickable { onCheckedChange(!checked) }
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )

        // A 30dp light gray band with dividers above and below separates the checkbox row from the
        // menu rows that follow.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp)
                .background(Color(0xFFF5F5F5))
        )

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )
    }
}

/**
 * Three rows with the same layout, each wired to its own callback in order: the first row calls
 * onFirstClick, the second onSecondClick and the third onThirdClick.
 */
@Composable
fun ActionMenuRows(
    onFirstClick: () -> Unit,
    onSecondClick: () -> Unit,
    onThirdClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val darkTextColor = Color(0xFF333333)
    // The painter is loaded once and reused for all three rows.
    val moreIcon = painterResource(id = R.drawable.ico_more)

    Column(modifier = modifier) {
        // Modifier order matters: background is set before clickable so the press ripple draws
        // over the white, and clickable is set before padding so the padded edges respond to taps
        // too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .background(Color.White)
                .clickable(onClick = onFirstClick)
                .padding(start = 10.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = decodeString(""),
                color = darkTextColor,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )
            Image(
                painter = moreIcon,
                contentDescription = xorDecode(""),
                modifier = Modifier.size(width = 9.dp, height = 14.dp),
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .background(Color.White)
                .clickable(onClick = onSecondClick)
                .padding(start = 10.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = xorDecode(""),
                color = darkTextColor,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )
            Image(
                painter = moreIcon,
                contentDescription = decodeString(""),
                modifier = Modifier.size(width = 9.dp, height = 14.dp),
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .background(Color.White)
                .clickable(onClick = onThirdClick)
                .padding(start = 10.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = decodeString(""),
                color = darkTextColor,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )
            Image(
                painter = moreIcon,
                contentDescription = xorDecode(""),
                modifier = Modifier.size(width = 9.dp, height = 14.dp),
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )
    }
}

/**
 * Reusable row whose colors come from the caller; heightIn sets only a 48dp minimum, so a long
 * title can wrap and the row grows, unlike the fixed 46dp rows above.
 */
@Composable
fun ChevronRow(
    title: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 15.sp,
            modifier = Modifier.weight(1f),
        )

        // The chevron is a Material vector icon tinted gray here, not a drawable resource like the
        // arrows in ActionMenuRows.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = xorDecode(""),
            modifier = Modifier.size(14.dp),
            tint = Color.Gray,
        )
    }
}

/**
 * Renders SettingsScreen with sample version data and the box checked; the callbacks keep their
 * no-op defaults, so tapping does nothing.
 */
@Composable
fun PreviewContent() {
    SettingsScreen(
        versionInfo = VersionInfo(
            currentVersion = decodeString(""),
            latestVersion = xorDecode(""),
            isUpdateAvailable = false,
        ),
        title = decodeString(""),
        checked = true,
    )
}

// Decodes an encoded string literal, walking from the end and XOR-ing characters with alternating keys.
fun xorDecode(encoded: Any): String {
    // The unchecked cast throws ClassCastException when anything other than a String is passed in.
    val s = encoded as String
    val length = s.length
    // The result always has the same length as the input, and each character is changed on its
    // own.
    val chars = CharArray(length)
    // The index walks backwards two places per pass: the character at i uses key 0x12 and the one
    // before it uses 0x5f. The key therefore depends on distance from the end, not from the start.
    // For a four-character input, indexes 3 and 1 use 0x12 and indexes 2 and 0 use 0x5f. For a
    // three-character input, indexes 2 and 0 use 0x12 and index 1 uses 0x5f.
    var i = length - 1
    while (i >= 0) {
        val charAt = s[i]
        val previous = i - 1
        // Worked number: 'A' (code 65) XOR 0x12 (18) gives 83, which is 'S'. XOR undoes itself, so
        // applying the same key to 'S' gives 'A' back.
        chars[i] = (charAt.code xor 0x12).toChar()
        // When an odd-length input reaches index 0, there is no earlier character to pair with it,
        // so the loop stops here instead of reading s[-1].
        if (previous < 0) {
            break
        }
        // The index is moved before the earlier character is written; on the next pass the check i
        // >= 0 ends the loop once both ends have been covered.
        i -= 2
        chars[previous] = (s[previous].code xor 0x5f).toChar()
    }
    return String(chars)
}
