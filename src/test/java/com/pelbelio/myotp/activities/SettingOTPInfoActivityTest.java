package com.pelbelio.myotp.activities;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.pelbelio.AppUtils;
import com.pelbelio.myotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingOTPInfoActivityTest {
    /**
     * The version screen waits for the latest version without holding the UI thread; when the lookup answers it
     * shows both versions and enables the update button, whose popup leads to the app's settings page.
     */
    @Test
    public void versionsShowWhenTheLookupAnswersAndUpdateLeadsToSettings() throws Exception {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        // Lets the app's start-up lookup end first, so its result can't overwrite the value set
        // below. The wait is at most 10 s.
        app.loadThread.join(10000);
        assertNull(app.getLatestVersion()); // its address is hidden: the lookup fails as the code handles it

        SettingOTPInfoActivity activity = Robolectric.buildActivity(SettingOTPInfoActivity.class).setup().get();
        // Set after the screen has opened, so the update must come through the screen's wait.
        app.setLatestVersion("99.0"); // as an answering lookup sets it, once the screen waits
        Button update = activity.findViewById(R.id.btn_update);
        // Up to 500 rounds of 10 ms, about 5 s. Idling lets the screen's UI update run.
        for (int i = 0; i < 500 && !update.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(update.isEnabled());
        assertEquals(AppUtils.getVersionName(activity), ((TextView) activity.findViewById(R.id.tv_current_version_value)).getText().toString());
        assertEquals("99.0", ((TextView) activity.findViewById(R.id.tv_new_version_value)).getText().toString());

        // Cleared so the next started activity is the one the update popup opens.
        shadowOf(activity).clearNextStartedActivities();
        update.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_confirm).performClick();
        // The started intent's data is the package name.
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
