/*
 * Robolectric test that starts the help activity, checks its title and the URL its WebView loaded,
 * then feeds a load error to the WebView's client and confirms the popup closes the activity.
 */
package com.pelbelio.myotp.activities;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelio.UserSession;
import com.pelbelio.WebPageUrls;
import com.pelbelio.myotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingOTPHelperActivityTest {
    /** The help screen opened on its own: its title and its page from WebPageUrls; a load error's popup goes back. */
    @Test
    public void helpPageLoadsAndItsErrorPopupGoesBack() {
        SettingOTPHelperActivity activity = Robolectric.buildActivity(SettingOTPHelperActivity.class).setup().get();
        assertEquals(activity.getString(R.string.opt_title_setting_otp_helper_activity),
                ((TextView) activity.findViewById(R.id.tv_top_title_setting)).getText().toString());
        WebView webView = activity.findViewById(R.id.wv_usage_record);
        // The expected URL is looked up in a fresh WebPageUrls map under the same decoded key, so
        // the check does not depend on the URL's text.
        assertEquals(new WebPageUrls().buildUrlMap().get(UserSession.decode("")), shadowOf(webView).getLastLoadedUrl());

        // The -2 is WebViewClient's host-lookup error code, passed through the deprecated
        // four-argument callback.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "https://example.org/");
        // Running queued main-looper tasks lets the error popup appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
