/*
 * Checks that both loading-dialog factory methods attach the caller's cancel listener to the
 * dialog they return.
 */
package com.pelbelio;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    /** Cancelling either loading dialog calls the cancel listener its caller passed. */
    @Test
    public void cancelCallsTheCallersListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each cancel adds its dialog to the list, so the list also records the order of the
        // calls.
        List<DialogInterface> cancelled = new ArrayList<>();
        LoadingDialog dialog = LoadingDialog.showLoadingDialog(activity, null, null, true, cancelled::add);
        LoadingDialog owned = LoadingDialog.showLoadingDialogForOwner(activity, activity, null, null, true, cancelled::add);
        dialog.cancel();
        owned.cancel();
        // Dialog cancel listeners run from a posted message, so the main looper must run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(dialog, owned), cancelled);
    }
}
