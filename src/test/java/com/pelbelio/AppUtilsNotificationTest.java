package com.pelbelio;

import android.app.NotificationManager;
import android.content.Context;

import com.pelbelio.myotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsNotificationTest {
    /** AppUtils posts its notification with otp_icon, and cancelNotification takes that same one away. */
    @Test
    public void cancelNotificationRemovesWhatShowNotificationPosted() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

        AppUtils.showNotification(context, null, "title", "message", false);
        assertEquals(1, notifications.size());
        assertEquals(R.drawable.otp_icon, notifications.getAllNotifications().get(0).getSmallIcon().getResId());

        AppUtils.cancelNotification(context);
        assertEquals(0, notifications.size());
    }
}
