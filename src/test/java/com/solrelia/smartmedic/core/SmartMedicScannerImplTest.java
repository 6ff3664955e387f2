package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.OnScanListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicScannerImplTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Without the engine a scan finds nothing: the listener hears the start, the finish and the stopped state. */
    @Test
    public void scanWithoutEngineReportsStartAndFinish() {
        final List<String> heard = new ArrayList<String>();
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
        scanner.setScanPath("apps");
        scanner.setScanListener(new OnScanListener() {
            public void onScanStart(String target, int count) { heard.add("start " + target); }
            public void onScanItem(String packageName, String virusName) { heard.add("item " + packageName); }
            public void onScanProgress(String packageName, float similarity) { heard.add("progress " + packageName); }
            public void onScanFinish(String target) { heard.add("finish " + target); }
            public void onScanState(boolean running) { heard.add("running " + running); }
        });
        scanner.scan();
        // The exact order is expected, with no item or progress events in between.
        assertEquals(Arrays.asList("start apps", "finish apps", "running false"), heard);
        assertFalse(scanner.isScanning());
    }

    /** Without the engine the rooting check gives the engine wrapper's default result and no package; nothing is remote-controlled or mirrored. */
    @Test
    public void rootingAndRemoteControlChecksWithoutEngine() {
        String[] rootingInfo = new String[2];
        assertEquals("", new SmartMedicScannerImpl(context).checkRooting(true, rootingInfo));
        // No package is written, so slot 0 stays null.
        assertEquals(null, rootingInfo[0]);
        assertTrue(ManagerController.CheckRmControl(context).isEmpty());
        assertTrue(ManagerController.CheckMir(context).isEmpty());
    }

    /** VaccineHelper's package-info request without the engine returns rather than throwing; that engine object hands events to its callback. */
    @Test
    public void packageInfoRequestWithoutEngineReturns() {
        final List<String> heard = new ArrayList<String>();
        SmartMedicJni jni = new SmartMedicJni(context, new SmartMedicJni.Callback() {
            public void onEvent(int index, String msg) { heard.add(msg); }
            public void onRootEvent(int index, String msg) { heard.add("root " + msg); }
        }, (SmartMedicJni.ApkInfoCallback) null);
        jni.callNativeGetPkgInfo();
        // With these arguments the message goes to onEvent, not onRootEvent, which would add the
        // "root " prefix.
        jni.callbackEvent(0, 1, "item");
        assertEquals(Arrays.asList("item"), heard);
    }

    /** Without the engine every root and file check answers empty; an interrupted caller gets the default, keeps its interrupt and holds no lock. */
    @Test
    public void rootChecksWithoutEngineAnswerEmpty() {
        SmartMedicJni jni = new SmartMedicJni(context, null);
        assertEquals("", jni.checkRoot());
        assertEquals("", jni.checkRoot1(context, true));
        assertEquals("", jni.checkFilePath("", "app.apk"));
        // The interrupt is set before the call; Thread.interrupted in the finally both checks it
        // and clears it for later tests.
        Thread.currentThread().interrupt();
        try {
            assertEquals("", jni.checkRootPackage(context, true, new String[2]));
        } finally {
            assertTrue(Thread.interrupted());
        }
    }

    /** Cancel reaches the engine while a running check holds the engine's lock. */
    @Test
    public void cancelDoesNotWaitForTheRunningCheck() throws Exception {
        final SmartMedicJni jni = new SmartMedicJni(context, null);
        // The private lock is read by reflection so another thread can hold it.
        Field field = SmartMedicJni.class.getDeclaredField("lock");
        field.setAccessible(true);
        final ReentrantLock lock = (ReentrantLock) field.get(jni);
        final CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
        Thread check = new Thread(() -> {
            lock.lock();
            held.countDown();
            try {
                // The wait is capped at 5 s, so the holder lets go even if cancel never signals.
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            lock.unlock();
        });
        check.start();
        held.await();
        Thread cancel = new Thread(() -> {
            jni.cancelCheck();
            done.countDown();
        });
        cancel.start();
        // If cancelCheck waits for the lock, done is still counted after 2 s.
        cancel.join(2000);
        // This is read before the count-down below, which releases the holder in either case.
        boolean cancelled = done.getCount() == 0;
        done.countDown();
        check.join();
        assertTrue(cancelled);
    }
}
