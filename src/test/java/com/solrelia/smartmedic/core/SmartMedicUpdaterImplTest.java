package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solrelia.smartmedic.NetworkNotAvailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicUpdaterImplTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The update server can't be reached (its address is hidden): the update reports the network failure and the installed version stays. */
    @Test
    public void updateWithoutServerReportsNetworkFailure() {
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
        String installed = updater.getVersion();
        try {
            updater.updateEngine();
            fail();
        } catch (NetworkNotAvailableException expected) {
        }
        assertEquals(installed, updater.getVersion());
    }
}
