/*
 * Runs the app's launch under Robolectric and reports what appears on screen. It starts the
 * manifest's startup provider and builds the launch intent. It then installs an uncaught-exception
 * handler, sets up the activity and runs its looper. Next it walks the window and each showing
 * dialog, printing their texts and counting them in the static texts field, and finally draws a
 * screenshot. NATIVE graphics mode makes the drawing produce real pixels for the PNG.
 */
package com.pelbelio.myotp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): creates ApplicationClass and launches the LAUNCHER activity (IntroActivity)
 * as Android would, lets the main looper run, prints the texts on the screen and in any dialog, and saves
 * a PNG of the screen. Another screen opens directly with -Dstart.activity=<class> and
 * -Dstart.extras=key=value,key2=value2; -Dstart.wait=<ms> runs the clock on (default 2000), -Dstart.png the
 * file (default target/start.png). Not run by a plain `mvn test`: `mvn -B -q test -Dtest=StartIT`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartIT {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class); // the manifest's startup provider, as Android runs it
        // With no start.activity set, the launch intent is the one the package manager builds from
        // the manifest's launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            // A name without a dot is taken as a simple class name in the activities package; for
            // example, IntroActivity becomes com.pelbelio.myotp.activities.IntroActivity.
            intent = new Intent().setClassName(context, name.contains(".") ? name : "com.pelbelio.myotp.activities." + name);
        }
        // An unset property splits to one empty string, which has no '=' and is skipped. Only the
        // first '=' splits a pair, so a=b=c gives key a and value b=c. Values cannot contain
        // commas, and every extra is stored as a string.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // The class is taken from the intent's component, so the launcher intent and a named one
        // are handled the same way; this unchecked cast is why the method suppresses that warning.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Launching:   " + cls.getName() + " " + intent.getExtras());

        // On Android an uncaught exception ends the process; here it ends the run, and is printed below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Exceptions on other threads are only printed, while one on the main looper's thread
            // is rethrown as a RuntimeException.
            if (thread != Looper.getMainLooper().getThread()) {
                stopped(e);
            } else {
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        });
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        try {
            // setup takes the activity through create, start, resume and visible.
            controller.setup();
            // Advances the looper's clock by start.wait milliseconds (2000 if unset), running
            // every task that falls due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("start.wait", 2000L)));
        } catch (RuntimeException e) {
            stopped(e);
            try {
                // After a crash the window is made visible if possible, so whatever was built can
                // still be printed and drawn.
                controller.visible();
            } catch (RuntimeException ignored) {
                // the window is shown as far as it got
            }
        }
        Activity activity = controller.get();

        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        dump(activity.getWindow().getDecorView(), "  ");
        // The count covers only the activity's window at this point; dialogs are printed after
        // this check.
        if (texts == 0) System.out.println("  (no text)");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            // getShownDialogs also lists dialogs that were shown and later closed, so only those
            // still showing are printed.
            if (!dialog.isShowing()) continue;
            System.out.println("Dialog " + dialog.getClass().getSimpleName() + ":");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        // Only the most recent toast is reported.
        if (ShadowToast.getLatestToast() != null) System.out.println("Toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");

        String png = System.getProperty("start.png", "target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot(activity, dialogs).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  " + png);
    }

    /** Prints where the app stopped: the exception and the app's own frame that raised it. */
    private static void stopped(Throwable e) {
        while (e.getCause() != null) e = e.getCause();
        System.out.println("The app stopped: " + e);
        for (StackTraceElement frame : e.getStackTrace()) {
            // Prints the first frame in the app's own package; if there is none, only the
            // exception line appears.
            if (frame.getClassName().startsWith("com.pelbelio")) {
                System.out.println("  at " + frame);
                break;
            }
        }
    }

    /**
     * Counts the texts printed by both dump overloads; it is static and never reset within a JVM.
     */
    private static int texts;

    private static void dump(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts++;
            System.out.println(indent + view.getClass().getSimpleName() + ": \"" + ((TextView) view).getText() + "\"");
        }
        // A Compose host view holds no TextView children, so its texts are read from the unmerged
        // semantics tree, where each text node appears on its own instead of merged into its
        // parent.
        if (view instanceof ViewRootForTest) dump(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), indent);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The indent is passed on unchanged, so nested views print at the same depth.
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent);
        }
    }

    private static void dump(SemanticsNode node, String indent) {
        // A node without a Text property gives null; a node with one holds a list of strings, and
        // empty strings are skipped.
        List<AnnotatedString> values = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (values != null) {
            for (AnnotatedString text : values) {
                if (text.length() > 0) {
                    texts++;
                    System.out.println(indent + "Compose: \"" + text + "\"");
                }
            }
        }
        for (SemanticsNode child : node.getChildren()) dump(child, indent);
    }

    /** The activity's window with each showing dialog drawn centred over it, as on a device. */
    private static Bitmap screenshot(Activity activity, List<Dialog> dialogs) {
        View root = activity.getWindow().getDecorView();
        // A bitmap needs a width and height of at least 1, so a window not yet laid out still gets
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : dialogs) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            // Each showing dialog dims everything drawn so far, so two dialogs darken the screen
            // twice.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 1080-pixel-wide screen and an 800-pixel dialog give a
            // horizontal offset of 140.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            // Restoring undoes the translation, so the next dialog is centred from the canvas
            // origin again.
            canvas.restore();
        }
        return bitmap;
    }
}
