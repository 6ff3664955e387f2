/*
 * Robolectric startup tests. The first checks what ApplicationClass.onCreate left behind, then
 * that IntroActivity inflates its layout and marks the app foreground. The second checks that the
 * layout also appears when the activity is not its task's root.
 */
package com.pelbelio.myotp.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.emoji2.text.EmojiCompat;
import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;
import com.pelbelio.myotp.service.TaskTerminationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The start: ApplicationClass.onCreate runs to its end, and IntroActivity opens its layout in the foreground. */
    @Test
    public void applicationStartsAndIntroOpensItsLayout() throws Exception {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        // EmojiCompat.get() needs EmojiCompat to be initialized already, and the test expects its
        // font load to have ended in FAILED.
        assertEquals(EmojiCompat.LOAD_STATE_FAILED, EmojiCompat.get().getLoadState());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals(TaskTerminationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Waits up to 10 seconds for the background thread; the next line fails if it is still
        // running then.
        app.loadThread.join(10000);
        assertEquals(Thread.State.TERMINATED, app.loadThread.getState());

        Robolectric.setupContentProvider(InitializationProvider.class); // the manifest's startup provider, as Android runs it
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create().start();
        // Idling the main looper runs posted work so the layout and foreground flag are settled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertIntroLayout(controller.get());
        assertTrue(ApplicationClass.isForeground());
    }

    /** An IntroActivity that is not its task's root, and not a launcher relaunch, still opens its layout. */
    @Test
    public void introOutsideTaskRootOpensItsLayout() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, new Intent());
        // Set before create, so onCreate sees isTaskRoot() return false.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertFalse(controller.get().isFinishing());
        assertIntroLayout(controller.get());
    }

    /**
     * Checks only the shape: the content view's first child is a group whose first child is an
     * ImageView; no view ids are checked.
     */
    private static void assertIntroLayout(IntroActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof ImageView);
    }
}
