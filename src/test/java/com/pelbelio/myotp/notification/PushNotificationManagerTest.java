/*
 * Robolectric test of BaseActivity.showPushNotification on a set-up help screen. It reads the
 * notification's icon and title back from the shadow NotificationManager and checks the body text
 * of the banner appended to the content view. The banner must be gone after three seconds. After
 * pause, a second call must replace the notification without adding a banner.
 */
package com.pelbelio.myotp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelio.myotp.R;
import com.pelbelio.myotp.activities.BaseActivity;
import com.pelbelio.myotp.activities.SettingOTPHelperActivity;
import com.pelbelio.myotp.views.UnifiedNotificationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {
    /**
     * A push message on a resumed screen: the notification (otp_icon) is posted and the banner slides in, then out.
     * With no screen in front the notification alone is posted.
     */
    @Test
    public void pushPostsTheNotificationAndSlidesTheBannerInAndOut() {
        // setup() runs create, start and resume and makes the activity visible, so the first call
        // happens on a resumed screen.
        ActivityController<SettingOTPHelperActivity> controller = Robolectric.buildActivity(SettingOTPHelperActivity.class).setup();
        BaseActivity activity = controller.get();
        activity.showPushNotification("Title", "Body", null, "address");
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(BaseActivity.NOTIFICATION_ID_PUSH);
        assertEquals(R.drawable.otp_icon, notification.getSmallIcon().getResId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the content view's last child, so this relies on it being added
        // after every other child.
        UnifiedNotificationView banner = (UnifiedNotificationView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Body", ((TextView) banner.getChildAt(1)).getText().toString());
        // Advancing looper time three seconds runs the banner's scheduled animations; the next
        // line expects it removed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, content.indexOfChild(banner));

        controller.pause();
        activity.showPushNotification("Later", "Body", null, "address");
        shadowOf(Looper.getMainLooper()).idle();
        // The same id is reused, so the second notification replaces the first and is read back
        // under it.
        notification = shadowOf(manager).getNotification(BaseActivity.NOTIFICATION_ID_PUSH);
        assertEquals("Later", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof UnifiedNotificationView);
    }
}
