/*
 * Robolectric test that starts TaskTerminationService and posts notifications under both
 * BaseActivity ids. It then removes the task and polls until the service stops itself, and finally
 * checks that no notifications remain.
 */
package com.pelbelio.myotp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.pelbelio.myotp.R;
import com.pelbelio.myotp.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTerminationServiceTest {
    /** When the app's task is removed the service clears the app's notifications and then stops itself. */
    @Test
    public void taskRemovedClearsNotificationsAndStopsTheService() throws Exception {
        // startCommand(0, 1) delivers a start with no flags and start id 1, so the service is
        // started before the task is removed.
        TaskTerminationService service = Robolectric.buildService(TaskTerminationService.class).create().startCommand(0, 1).get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(service, "test").setSmallIcon(R.drawable.otp_icon).build();
        manager.notify(BaseActivity.NOTIFICATION_ID_OTP, notification);
        manager.notify(BaseActivity.NOTIFICATION_ID_PUSH, notification);

        service.onTaskRemoved(new Intent());
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // posted work can run.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(manager).size());
    }
}
