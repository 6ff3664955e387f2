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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        assertEquals(Arrays.asList("start apps", "finish apps", "running false"), heard);
        assertFalse(scanner.isScanning());
    }

    /** Without the engine the rooting check gives the engine wrapper's default result and no package; nothing is remote-controlled or mirrored. */
    @Test
    public void rootingAndRemoteControlChecksWithoutEngine() {
        String[] rootingInfo = new String[2];
        assertEquals("", new SmartMedicScannerImpl(context).checkRooting(true, rootingInfo));
        assertEquals(null, rootingInfo[0]);
        assertTrue(ManagerController.CheckRmControl(context).isEmpty());
        assertTrue(ManagerController.CheckMir(context).isEmpty());
    }

    /** VaccineHelper's package-info request without the engine returns rather than throwing. */
    @Test
    public void packageInfoRequestWithoutEngineReturns() {
        new SmartMedicJni(context, null, (SmartMedicJni.ApkInfoCallback) null).callNatvieGetPkgInfo();
    }
}
