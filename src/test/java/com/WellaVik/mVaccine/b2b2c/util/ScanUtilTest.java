/*
 * Exercises the util layer: CommonUtil's rooting and emulator checks, the isolated service bound
 * through VaccineHelper, the banner tasks, VaccineHelper's sends, and DBManager's detections
 * table. The network tests assert the failure outcome: no banner callbacks and an empty request
 * result. Asynchronous work is awaited with a latch, AsyncTask.get, or by idling the main looper
 * before asserting.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.pelbelio.myotp.labels.LabelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The rooting check (and the app's LabelProvider over it) answers, and frees its lock on every path. */
    @Test
    public void rootingCheckAnswersAndReleasesItsLock() {
        // The lock is checked after each of two entry points, so both the direct check and the
        // LabelProvider path must leave it free.
        String result = CommonUtil.checkRooting(app, true);
        assertFalse(CommonUtil.checkRootLock.isLocked());
        // LabelProvider, given a two-element info array, must give the same answer as
        // CommonUtil.checkRooting.
        assertEquals(result, new LabelProvider().getLabel(app, true, new String[2]));
        assertFalse(CommonUtil.checkRootLock.isLocked());
    }

    /** The isolated service answers the Magisk question through the binding VaccineHelper makes. */
    @Test
    public void magiskCheckThroughTheIsolatedService() {
        IBinder binder = Robolectric.buildService(MvcIsolService.class).create().get().onBind(new Intent());
        // Registers the binder so Robolectric's bindService hands it back for MvcIsolService,
        // since no separate service process runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MvcIsolService.class), binder);
        final IBinder[] bound = new IBinder[1];
        VaccineHelper.bindIsolService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // onServiceConnected is delivered through the main looper; idling it runs the callback
        // that fills bound[0].
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound[0]);
        // The stub wraps the bound binder, and the Magisk check through it must answer false here.
        assertFalse(VaccineHelper.checkMagisk(IMvcIsolService.Stub.asInterface(bound[0])));
    }

    /** The emulator check, run off the main thread, reports to the caller's listener. */
    @Test
    public void emulatorCheckReportsToItsListener() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] detected = new boolean[1];
        // The listener runs off the main thread. The latch waits up to five seconds, then the
        // result is compared with the synchronous VaccineHelper.isEmulator.
        CommonUtil.isEmulator(app, "", result -> {
            detected[0] = result;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(VaccineHelper.isEmulator(app), detected[0]);
    }

    /** Banner list and telemetry go to hidden addresses and end in the code's own network failure. */
    @Test
    public void bannersAndTelemetryEndInNetworkFailure() {
        final List<String> calls = new ArrayList<>();
        new MainBannerAsyncTask(new BannerCallback() {
            public void onSetBannerImage(String tagName, List bitmap) { calls.add(tagName); }
            public void onExeBannerDownloadAsyncTask(String bannerType, String banner) { calls.add(banner); }
            public void onExeBannerDownloadAsyncTask(String bannerType, String[] banners) { calls.add(bannerType); }
        }, app).execute(0);
        // Idling delivers the task's result; an empty call list means no banner callback fired
        // after the failed fetch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        // These sends have no assertion: the test only needs them to return without throwing.
        VaccineHelper.sendLicenseInfo(app, "");
        ArrayList list = new ArrayList();
        Map detection = new HashMap();
        detection.put("", app.getPackageName());
        list.add(detection);
        VaccineHelper.sendApkInfos(app, "", list);
        JsonRequestThread request = new JsonRequestThread("", "{}");
        request.run();
        // The request thread runs on the test thread, and its result after a failed request is an
        // empty string.
        assertEquals(0, request.getResult().length());
    }

    /** A banner download started through AsyncTask's own execute, as BackgroundScanActivity starts it, runs and reports its list. */
    @Test
    public void bannerDownloadThroughPlainExecute() throws Exception {
        final List<String> calls = new ArrayList<>();
        BannerDownloadAsyncTask task = new BannerDownloadAsyncTask(app, "top", new BannerCallback() {
            public void onSetBannerImage(String tagName, List bitmap) { calls.add(tagName); }
            public void onExeBannerDownloadAsyncTask(String bannerType, String banner) { }
            public void onExeBannerDownloadAsyncTask(String bannerType, String[] banners) { }
        });
        task.execute("banner.png");
        // get waits up to five seconds for the background step; idling the looper then delivers
        // onPostExecute, which must call onSetBannerImage once with the "top" tag.
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("top"), calls);
    }

    /** The detections table: renewal keeps the installed packages and drops the others from the table. */
    @Test
    public void renewalKeepsOnlyInstalledPackages() {
        DBManager db = DBManager.getInstance(app, "", null, 2);
        // Empties the shared table so the counts below depend only on the rows this test inserts.
        db.deleteVList();
        db.insertVList("", app.getPackageName(), "virus", "");
        db.insertVList("", "com.example.gone", "virus", "");
        assertTrue(db.checkVList("com.example.gone"));
        List maps = new ArrayList();
        // Each map carries a package under KEY_PACKAGE, the form renewalVList reads.
        for (String pkg : new String[] {app.getPackageName(), "com.example.gone"}) {
            Map map = new HashMap();
            map.put(DBManager.KEY_PACKAGE, pkg);
            maps.add(map);
        }
        // Only the test app's own package is installed, so renewal returns one entry and deletes
        // com.example.gone from the table.
        List renewed = db.renewalVList(app.getPackageManager(), maps);
        assertEquals(1, renewed.size());
        assertFalse(db.checkVList("com.example.gone"));
        assertTrue(db.checkVList(app.getPackageName()));
        assertEquals(1, db.getVListWithLimit(1).size());
        // The renewed entry has no "missing" key, so get returns null for it.
        assertNull(((Map) renewed.get(0)).get("missing"));
    }
}
