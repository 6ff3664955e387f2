package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solrelia.smartmedic.NetworkNotAvailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicUpdaterImplTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The update server can't be reached (its address is hidden): the update reports the network failure and the installed version stays. */
    @Test
    public void updateWithoutServerReportsNetworkFailure() {
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
        // The version is read first so the failed update can be shown to leave it unchanged.
        String installed = updater.getVersion();
        try {
            updater.updateEngine();
            // Reaching here means no exception was thrown.
            fail();
        } catch (NetworkNotAvailableException expected) {
        }
        assertEquals(installed, updater.getVersion());
    }

    /** Wi-Fi switched on by the app but joined to no network, and no mobile data: the connection check finds no connection. */
    @Test
    public void wifiOnWithoutNetworkIsNoConnection() {
        context.getSystemService(WifiManager.class).setWifiEnabled(true);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both networks are marked available but disconnected, so neither counts as a
            // connection.
            shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        AutoConnections connections = new AutoConnections(context);
        // Even with Wi-Fi turned on by the app, a Wi-Fi that joined no network is no connection.
        connections.setWifiEnabledByApp(true);
        assertFalse(connections.checkConnection());
    }
}
