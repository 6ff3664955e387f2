package com.pelbelio.myotp.activities;

import android.os.Looper;

import com.dalleria.motplib.mOTPLib;
import com.pelbelio.PopupDialog;
import com.pelbelio.ResultCallback;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the screens' tests: members by name, the app's background work, its popups and the OTP library's state. */
final class Screens {
    /** A PIN the OTP library's policy accepts, and a first auth code whose last two digits are its checksum. */
    static final String PIN = "k7m2p9x4";
    static final String AUTH_CODE = "1234567808";

    private Screens() {
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) throws ReflectiveOperationException {
        // Walks up the class chain, since getDeclaredField sees only one class's own fields. The
        // first match wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * Unlike get, only the runtime class is searched. A field declared in a superclass throws
     * NoSuchFieldException.
     */
    static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The answer handler a screen's step hands to sendRequest (the Kotlin object in that function), for that screen. */
    static ResultCallback requestCallbackOf(Object screen, String step) throws ReflectiveOperationException {
        // The handler class is the screen's class name + "$" + step + "$1". It is built with the
        // screen as its only constructor argument.
        Constructor<?> callback = Class.forName(screen.getClass().getName() + "$" + step + "$1").getDeclaredConstructor(screen.getClass());
        callback.setAccessible(true);
        return (ResultCallback) callback.newInstance(screen);
    }

    /** Calls a private step of a screen; what it throws comes out as is. */
    static void call(Object target, String name) throws Throwable {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        try {
            method.invoke(target);
        } catch (InvocationTargetException e) {
            // Rethrows the step's own exception, not the reflective wrapper, so assertThrows sees
            // its real type.
            throw e.getCause();
        }
    }

    /** Runs the main looper until done (requests end on IO threads and answer on the main looper), at most 5 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms is about 5 s. The sleep lets IO threads post their answers between
        // idles.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The latest popup the app shows, once it shows. */
    static PopupDialog awaitPopup() throws InterruptedException {
        // A loading dialog, or a popup not yet or no longer showing, keeps the wait going.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog && ShadowDialog.getLatestDialog().isShowing());
        return (PopupDialog) ShadowDialog.getLatestDialog();
    }

    static long popupsShowing() {
        // Counts popups still showing among all shown so far. Dismissed ones don't count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PopupDialog && d.isShowing()).count();
    }

    /** Waits for the screen's own threads (the code screen's waits for the install result) to end. */
    static void joinThreadsOf(Class<?> screen) throws InterruptedException {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Matches threads running code of the screen's nested classes. The current thread
                // is skipped so it never joins itself.
                if (frame.getClassName().startsWith(screen.getName() + "$") && thread.getKey() != Thread.currentThread()) {
                    // At most 5 s per thread. break stops the same thread being joined twice.
                    thread.getKey().join(5000);
                    break;
                }
            }
        }
    }

    /** The app stopped with this exception, raised in the named class. */
    static void assertStopped(Throwable e, Class<? extends Throwable> type, String inClass) {
        // The message prints the exception, so a failure shows what was actually thrown.
        assertTrue(String.valueOf(e), type.isInstance(e)
                && java.util.Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(inClass)));
    }

    static Object callbackOf(PopupDialog popup) throws ReflectiveOperationException {
        return get(popup, "listener");
    }

    /** The OTP library keeps its state in /data/data/<package>/: there, and empty. */
    static void freshOtpState(String packageName) {
        new File("/data/data/" + packageName).mkdirs();
        new mOTPLib(packageName).DelAll();
    }

    /**
     * Deletes files one level down only. dir.delete() returns false, without throwing, if anything
     * remains.
     */
    static void removeOtpState(String packageName) {
        new mOTPLib(packageName).DelAll();
        File dir = new File("/data/data/" + packageName);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing.
        if (files != null) {
            for (File f : files) f.delete();
        }
        dir.delete();
    }
}
