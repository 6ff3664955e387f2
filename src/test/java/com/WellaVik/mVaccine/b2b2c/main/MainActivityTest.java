/*
 * Builds MainActivity with Robolectric and clicks four buttons in turn, checking what each starts.
 * getNextStartedActivity consumes the intent it returns, so each assertion sees the activity
 * started by the click just before it. The reset button is checked both for its effect on the
 * detections table and for the activity it then starts.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.isol.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.isol.activity.ScanActivity;
import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.pelbelio.myotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    /** Each button of the package's main screen starts its job. */
    @Test
    public void eachButtonStartsItsJob() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.mvaccine_scan_full).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.mvaccine_scan_mini).performClick();
        assertEquals(UiScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A detection is inserted first so the reset click has a row to remove; the database is
        // opened at version 2.
        DBManager db = DBManager.getInstance(activity, null, null, 2);
        db.insertVList("", "com.example.bad", "virus", "");
        activity.findViewById(R.id.mvaccine_reset).performClick();
        // After reset the detection is gone and the background scan screen is the next activity
        // started.
        assertFalse(db.checkVList("com.example.bad"));
        assertEquals(BackgroundScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.mvaccine_version).performClick();
        // The version button opens a dialog rather than an activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
