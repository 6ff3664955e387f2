/*
 * Drives DialogActivity under Robolectric through its two ways out. The confirm button of its
 * popup must lock, disable and mark the app as exiting, then finish the activity and kill the
 * process. Two back presses must lock the app and start IntroActivity, which finishes when handed
 * that intent.
 */
package com.pelbelio.myotp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.pelbelio.AccountData;
import com.pelbelio.myotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    /**
     * Cast so the tests can read the lock, enable and exiting flags the activity sets.
     */
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent().putExtra(AccountData.decode(""), AccountData.decode(""));

    /** The close-app popup: its confirm button locks the app, marks it exiting, and ends the task and the process. */
    @Test
    public void closePopupLocksAndEndsTheApp() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, so a popup shown from posted code is
        // up before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        popup.findViewById(R.id.btn_popup_confirm).performClick();
        assertTrue(app.isAppExiting());
        assertTrue(app.isLocked());
        assertFalse(app.isEnabled());
        assertTrue(activity.isFinishing());
        // ShadowProcess records killProcess instead of ending the test JVM, so the kill can be
        // asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Back twice on an exit screen locks the app and returns to IntroActivity (1000), which then finishes. */
    @Test
    public void backTwiceLocksAndIntroFinishes() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The first press only shows the exit toast; the second locks and leaves.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_exit_msg), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(app.isLocked());
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create();
        // The intent arrives through newIntent after create, as for a running instance.
        controller.newIntent(intro);
        assertTrue(controller.get().isFinishing());
    }
}
