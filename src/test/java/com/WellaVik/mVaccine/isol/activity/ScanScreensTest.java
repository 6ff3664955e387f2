/*
 * Builds the scan screens with Robolectric, mostly without create(), since create() throws
 * Resources.NotFoundException for ScanActivity, ResultLogActivity and BgRtCheck. Fields, handlers
 * and listeners are set or called directly on the built activities. reset restores the static
 * Global flags after every test so one test's broadcast or background mode can't leak into the
 * next.
 */
package com.WellaVik.mVaccine.isol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        Global.useBroadcast = false;
        Global.bBackgroundScan = 0;
    }

    /** The app's start scan (IntroActivity's ten boolean extras) hands its result code back to the caller. */
    @Test
    public void startScanReturnsItsResultToTheCaller() {
        Intent intent = new Intent(app, BackgroundScanActivity.class);
        for (int i = 0; i < 10; i++) {
            intent.putExtra("", i % 2 == 0);
        }
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class, intent).create().get();
        // The activity finishes during create and sets result code 1000 for the caller.
        assertTrue(activity.isFinishing());
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    /** The foreground scan's worker runs the update step, then the scan flow, which stops at the licence; a failing worker still frees the scan lock. */
    @Test
    public void fullScanRunsUpdateThenScanFlowBehindTheLicence() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).get();
        // The updater is set by hand because create(), which is not run here, would otherwise set
        // up the screen.
        activity.updater = new SmartMedicUpdaterImpl(activity);
        activity.showToastOnSuccess = true;
        new ScanWorkerThread(activity).run();
        // Message 92 queued on uiHandler shows the scan flow ran after the update step and stopped
        // at the licence.
        assertTrue(activity.uiHandler.hasMessages(92));
        assertFalse(ScanActivity.scanLock.isLocked());
        activity.updater = null;
        // A null updater makes the worker throw. The scan lock must still be free afterwards and
        // isRunFromScanActivity false.
        assertThrows(NullPointerException.class, () -> new ScanWorkerThread(activity).run());
        assertFalse(ScanActivity.scanLock.isLocked());
        assertFalse(CommonUtil.isRunFromScanActivity);
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(ScanActivity.class).create());
    }

    /** Cure asks Android to remove each checked detection; the screen itself stops at its hidden layout. */
    @Test
    public void cureAsksToRemoveEachCheckedDetection() {
        DBManager db = DBManager.getInstance(app, "", null, 2);
        db.deleteVList();
        db.insertVList("", "com.example.one", "virus", "");
        db.insertVList("", "com.example.two", "virus", "");
        ResultLogActivity activity = Robolectric.buildActivity(ResultLogActivity.class).get();
        // appList comes from the table with two detections. cureApp starts one activity for result
        // per detection, with request codes 0 and 1 in list order.
        activity.appList = db.getVList();
        activity.cureApp();
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // getNextStartedActivityForResult consumes each entry, so the second call returns the
        // second request.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(ResultLogActivity.class).create());
    }

    /** Slip: "keep the result" posts the result notification only when notices are on. */
    @Test
    public void retryPostsNoNotificationWhenNoticesAreOff() {
        ResultLogActivity activity = Robolectric.buildActivity(ResultLogActivity.class).get();
        activity.dialog = new AlertDialog.Builder(activity).create();
        activity.action = "";
        activity.source = "background";
        // With notices off and a background source, clicking button 0 must post no notification at
        // all.
        activity.notifyEnabled = false;
        new ResultRetryClickListener(activity).onClick(activity.dialog, 0);
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** The real-time popup stops at its hidden title; the background scan broadcasts its result code. */
    @Test
    public void popupAndBackgroundResultBroadcast() {
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(BgRtCheck.class).create());
        Global.useBroadcast = true;
        Global.bBackgroundScan = 1;
        // The static dbManager is set and emptied so the background scan reports from an empty
        // detections table.
        BackgroundScanActivity.dbManager = DBManager.getInstance(app, "", null, 2);
        BackgroundScanActivity.dbManager.deleteVList();
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        Message msg = Message.obtain();
        msg.what = 97;
        // Message 97 makes the activity finish and broadcast result code 1000 under the extra read
        // below.
        activity.handleMessage(msg);
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1000, sent.get(sent.size() - 1).getIntExtra("", 0));
    }

    /** Scan events the screens can't show: an item without a virus name is skipped, progress and close messages find no progress views. */
    @Test
    public void scanEventsWithoutNameOrViews() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).get();
        // An item with a null virus name leaves infectedCount at zero; the background listener
        // below must leave resultCount at zero too.
        new ScanActivityListener(scan).onScanItem("com.example.one", null);
        assertEquals(0, scan.infectedCount);
        BackgroundScanActivity background = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        new BackgroundScanListener(background).onScanItem("com.example.one", null);
        assertEquals(0, background.resultCount);
        // Messages 0, 1 and 3 on a never-created activity must neither throw nor finish it.
        for (int what : new int[] {0, 1, 3}) {
            background.handleMessage(Message.obtain(null, what));
        }
        assertFalse(background.isFinishing());
    }
}
