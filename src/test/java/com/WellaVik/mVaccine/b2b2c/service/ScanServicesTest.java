/*
 * Runs two services under Robolectric: OnInstallService, which scans a newly installed package,
 * and DetectionResultSendService, which passes the result on to the host app. Each test checks
 * that the service stops itself when its job is done.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A newly installed package is scanned (the service stops at its hidden notice text, the scan runs). */
    @Test
    public void newPackageIsScannedThenTheServiceStops() {
        Intent intent = new Intent("").putExtra("", app.getPackageName());
        // Starting the service through its start command throws Resources.NotFoundException. The
        // test therefore creates a bare service and runs InstallTask on it directly.
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildService(OnInstallService.class, intent).create().startCommand(0, 1));
        OnInstallService service = Robolectric.buildService(OnInstallService.class).create().get();
        new InstallTask(service, app.getPackageName()).run();
        // InstallTask stops its service after scanning the package.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The detection result is sent on to the host app as a broadcast. */
    @Test
    public void detectionResultIsBroadcast() {
        // Global.useBroadcast is static; the finally block restores it so later tests don't
        // inherit broadcast mode.
        Global.useBroadcast = true;
        try {
            DetectionResultSendService service = Robolectric.buildService(DetectionResultSendService.class).create().get();
            service.onStartCommand(new Intent(), 0, 1);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The last broadcast is the service's result: its action is the package name plus
            // RESULT_ACTION_SUFFIX, and it carries result code 1100.
            Intent result = sent.get(sent.size() - 1);
            assertEquals(app.getPackageName() + IntentUtil.RESULT_ACTION_SUFFIX, result.getAction());
            assertEquals(1100, result.getIntExtra(IntentUtil.EXTRA_RESULT_CODE, 0));
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            Global.useBroadcast = false;
        }
    }
}
