/*
 * Checks notification handling under Robolectric. The shadow NotificationManager records what
 * AppUtils posts and cancels, and a fully set-up Activity stands in for the screen that asks for
 * permissions.
 */
package com.pelbelio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.pelbelio.myotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsNotificationTest {
    /** AppUtils posts its notification with otp_icon, and cancelNotification takes that same one away. */
    @Test
    public void cancelNotificationRemovesWhatShowNotificationPosted() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow keeps every notification posted through the manager, so both the count and
        // the contents can be checked.
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

        AppUtils.showNotification(context, null, "title", "message", false);
        assertEquals(1, notifications.size());
        // The posted notification's small icon must carry the otp_icon resource id.
        assertEquals(R.drawable.otp_icon, notifications.getAllNotifications().get(0).getSmallIcon().getResId());

        AppUtils.cancelNotification(context);
        // No notification remains, so the cancel removed the one that was posted.
        assertEquals(0, notifications.size());
    }

    /** Android 13+: the permission popup's retry (requestLegacyPermissions) finds the notification permission missing, as the first request does. */
    @Test
    public void retryFindsThePermissionMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both calls return false while the notification permission is not granted, and this test
        // never grants it.
        assertFalse(AppUtils.requestPermissionsForSdk(activity, 1, true));
        assertFalse(AppUtils.requestLegacyPermissions(activity, 1, true));
    }
}
