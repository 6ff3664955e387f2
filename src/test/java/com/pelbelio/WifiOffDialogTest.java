/*
 * Checks the Wi-Fi-off popup through BaseActivity's static helper on a plain Activity, with a
 * callback that records which button ran.
 */
package com.pelbelio;

import android.app.Activity;

import com.pelbelio.myotp.R;
import com.pelbelio.myotp.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiOffDialogTest {
    /** BaseActivity shows the Wi-Fi-off popup; its confirm button closes it and calls back. */
    @Test
    public void confirmClosesThePopupAndCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiOffDialog dialog = new WifiOffDialog(activity);
        List<String> calls = new ArrayList<>();
        // The test creates the dialog and hands it in, so it holds the same instance that gets
        // shown.
        BaseActivity.showWifiOffDialog(activity, "", dialog, new WifiPopupCallback() {
            @Override public void onConfirm() { calls.add("confirm"); }
            @Override public void onCancel() { calls.add("cancel"); }
        });
        assertTrue(dialog.isShowing());

        // performClick runs the click listener at once, so the state can be checked on the next
        // line.
        dialog.findViewById(R.id.btn_popup_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Only the confirm call is recorded; closing the popup does not also call onCancel.
        assertEquals(List.of("confirm"), calls);
    }
}
