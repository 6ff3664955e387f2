/*
 * Checks that each BaseActivity owns the popup it shows: two activities each open one through
 * showPopup, and destroying the older one must dismiss only its own.
 */
package com.pelbelio.myotp.activities;

import com.pelbelio.PopupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** A screen destroyed behind a newer one closes its own popup and leaves the newer screen's popup showing. */
    @Test
    public void destroyingAnOlderScreenKeepsTheNewerScreensPopup() {
        ActivityController<BaseActivity> older = Robolectric.buildActivity(BaseActivity.class).setup();
        older.get().showPopup("", "", "x");
        // getLatestDialog returns the most recently shown dialog, so each popup is captured right
        // after its own showPopup, before the next replaces it.
        PopupDialog olderPopup = (PopupDialog) ShadowDialog.getLatestDialog();
        BaseActivity newer = Robolectric.buildActivity(BaseActivity.class).setup().get();
        newer.showPopup("", "", "x");
        PopupDialog newerPopup = (PopupDialog) ShadowDialog.getLatestDialog();

        older.pause().stop().destroy();
        assertFalse(olderPopup.isShowing());
        assertTrue(newerPopup.isShowing());
    }
}
