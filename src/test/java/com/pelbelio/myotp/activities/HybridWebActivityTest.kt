package com.pelbelio.myotp.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.pelbelio.AccountData
import com.pelbelio.HybridType
import com.pelbelio.StringDecoder
import com.pelbelio.WebPageUrls
import com.pelbelio.myotp.R
import com.pelbelio.myotp.compose.web.decodeWebString
import java.io.FileNotFoundException
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HybridWebActivityTest {
    /**
     * The first page, looked up the same way as in the activity, so the test does not fix its
     * address.
     */
    private val firstPage = WebPageUrls().buildUrlMap()[decodeWebString("")]

    /**
     * The help page (1013): its title in the header, its page from WebPageUrls and the JavaScript bridge.
     * The hidden names stop the rest: page-finished opens the script's asset by its hidden name, and a link's
     * hidden charset ends the custom-scheme Intent, so the WebView keeps the link.
     */
    @Test
    fun helpPageLoadsItsPageWithTheBridge() {
        // The activity picks its page and title from this type code. The second test passes none
        // and gets the first page.
        val intent = Intent().putExtra(AccountData.decode(""), HybridType.OTP_HELPER.code)
        // use closes the controller when the block ends, even after a failed assertion.
        Robolectric.buildActivity(HybridWebActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            assertTrue(activity.getString(R.string.opt_title_setting_otp_helper_activity) in texts(composeNodes(activity)))
            val webView = webView(activity.window.decorView)!!
            val shadow = shadowOf(webView)
            assertEquals(firstPage, shadow.lastLoadedUrl)
            assertTrue(shadow.getJavascriptInterface(StringDecoder.decode("")) is WebAppInterface)

            assertThrows(FileNotFoundException::class.java) { shadow.webViewClient.onPageFinished(webView, "https://example.org/") }
            @Suppress("DEPRECATION")
            assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(webView, "app://open?%7B%7D"))
            assertNull(shadowOf(activity).nextStartedActivity)
        }
        // Drains work posted during teardown, so it runs inside this test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The home page: the header's home button reloads the first page; back shows the exit toast, and back again exits. */
    @Test
    fun homeButtonReloadsAndBackTwiceExits() {
        val app = RuntimeEnvironment.getApplication() as ApplicationClass
        Robolectric.buildActivity(HybridWebActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val webView = webView(activity.window.decorView)!!
            // Moves off the first page, so the reload shows as a change of lastLoadedUrl.
            webView.loadUrl("https://example.org/other")
            // single() also checks that the header has exactly one clickable node.
            clickables(composeNodes(activity)).single()()
            assertEquals(firstPage, shadowOf(webView).lastLoadedUrl)

            // With no history, back can't step inside the WebView and goes to the exit handling.
            shadowOf(webView).setCanGoBack(false)
            activity.onBackPressedDispatcher.onBackPressed()
            assertEquals(activity.getString(R.string.toast_exit_msg), ShadowToast.getTextOfLatestToast())
            // The second back calls System.exit, and 0 is the status it passes.
            assertEquals(0, exitStatusOf { activity.onBackPressedDispatcher.onBackPressed() })
            assertTrue(app.isLocked)
            assertFalse(app.isEnabled)
            assertEquals(IntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /** Runs [block], turning its process exit into the exit status (null when it does not exit). */
    @Suppress("DEPRECATION")
    private fun exitStatusOf(block: () -> Unit): Int? {
        // Every other permission is allowed, so only exit is intercepted. checkExit throws with
        // the status as its message, which unwinds block instead of ending the JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException(status.toString())
        })
        try {
            block()
        } catch (e: SecurityException) {
            return e.message!!.toInt()
        } finally {
            // Restored in finally, so a failing block never leaves exits blocked for later tests.
            System.setSecurityManager(null)
        }
        return null
    }
}
