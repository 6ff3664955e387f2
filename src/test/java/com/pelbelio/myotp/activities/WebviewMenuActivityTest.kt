package com.pelbelio.myotp.activities

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.pelbelio.AccountData
import com.pelbelio.AppPreferences
import com.pelbelio.HybridType
import com.pelbelio.SessionData
import com.pelbelio.StringXor
import com.pelbelio.UserSession
import com.pelbelio.myotp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebviewMenuActivityTest {
    // as MoveActivity opens the usage-record screen (1008)
    private val intent = Intent().putExtra(SessionData.decode(""), StringXor.decodeText(""))

    /** The usage-record screen: a link leaves for the browser; back and the home button return to the code screen (1007). */
    @Test
    fun linksGoToTheBrowserAndBackAndHomeReturnToTheCodeScreen() {
        // not made visible: the drawer's first frame reads the hidden preference keys (see the drawer's test)
        val controller = Robolectric.buildActivity(WebviewMenuActivity::class.java, intent).create().start().resume()
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(R.id.wv_usage_record)!!
        // Started activities are read as a queue; clearing it makes the next read the link's
        // start.
        shadowOf(activity).clearNextStartedActivities()

        // The deprecated String overload is the one called; true means the WebView does not load
        // the link itself.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://example.org/record"))
        assertEquals(Uri.parse("https://example.org/record"), shadowOf(activity).nextStartedActivity.data)

        // Each nextStartedActivity read takes one start, so back and home are checked one after
        // the other.
        activity.onBackPressed()
        assertEquals(VerificationCodeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.ibtn_home)!!.performClick()
        assertEquals(VerificationCodeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The settings drawer: the installed version, the update button's store page, the push toggle, and the rows
     * that open registration (1020), help (1013) and the version screen (1014).
     */
    @Test
    fun drawerShowsTheVersionAndOpensItsScreens() {
        val app = RuntimeEnvironment.getApplication() as ApplicationClass
        val controller = Robolectric.buildActivity(WebviewMenuActivity::class.java, intent).create().start().resume()
        val activity = controller.get()
        // The hidden preference keys collapse into one, where the drawer would read the e-mail the screen
        // stored as its push flag: its first frame starts from empty preferences instead.
        activity.getSharedPreferences(UserSession.decodeText(""), 0).edit().clear().commit()
        // The screen is made visible only after the clear, so its first frame sees the empty
        // preferences.
        controller.visible()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).clearNextStartedActivities()

        val nodes = composeNodes(activity)
        assertTrue(app.currentVersion in texts(nodes))
        // The destructuring follows the drawer's clickable order, so reordering the rows swaps
        // these names.
        val (update, toggle, register, help, version) = clickables(nodes)
        update()
        // The update button's data is compared with the package name parsed as a Uri.
        assertEquals(Uri.parse(activity.packageName), shadowOf(activity).nextStartedActivity.data)
        register()
        // Registration and help open the same way and differ only in this int extra; 0 means the
        // extra is missing.
        assertEquals(HybridType.OTP_REGISTER.code, shadowOf(activity).nextStartedActivity.getIntExtra(AccountData.decode(""), 0))
        help()
        assertEquals(HybridType.OTP_HELPER.code, shadowOf(activity).nextStartedActivity.getIntExtra(AccountData.decode(""), 0))
        version()
        assertEquals(SettingOTPInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // the push toggle stores its flag, then reads the user name it sends from the same collapsed key
        assertThrows(ClassCastException::class.java) { toggle() }
        assertFalse(AppPreferences.getInstance().isVibrationEnabled(activity))
        controller.pause().stop().destroy() // before the drawer reloads from that key
        shadowOf(Looper.getMainLooper()).idle()
    }
}
