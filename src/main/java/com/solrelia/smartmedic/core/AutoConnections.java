/*
 * Reports whether the device has a usable network, preferring Wi-Fi and falling back to mobile
 * data. checkConnection reads the Wi-Fi state from ConnectivityManager, then, only when the app
 * flag says Wi-Fi was enabled by the app, calls ensureWifi to switch the radio on, and last checks
 * the mobile network. The state read on each call is kept in fields, so the latest availability
 * and connection flags outlive the call that set them.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalleria.mvaccine.crypto.MacChecker;
import com.dalleria.mvaccine.crypto.MultiPrecisionMath;

public final class AutoConnections {
    private ConnectivityManager connectivityManager;
    private TelephonyManager tm;
    private WifiManager wm;

    private boolean wifi_available;
    private boolean wifi_connected;

    private boolean reservedFlag;

    private boolean wifi_restore_needed;
    private boolean wifi_enabled_by_app;

    private boolean mobile_connected;
    private boolean mobile_available;

    private NetworkInfo wnInfo;
    private NetworkInfo mnInfo;

    private ConfigDao configService;

    private boolean spareFlag;

    /**
     * Looks up the telephony, Wi-Fi and connectivity services once; the methods below reuse these
     * instances and do not keep the context.
     */
    public AutoConnections(Context context) {
        this.tm = context.getSystemService(TelephonyManager.class);
        this.wm = context.getSystemService(WifiManager.class);
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    public void setWifiRestoreNeeded(boolean bool) {
        this.wifi_restore_needed = bool;
    }
    public boolean getWifiRestoreNeeded() {
        return this.wifi_restore_needed;
    }

    /**
     * This flag decides whether checkConnection tries to turn Wi-Fi on itself before falling back
     * to mobile data.
     */
    public void setWifiEnabledByApp(boolean bool) {
        this.wifi_enabled_by_app = bool;
    }

    public boolean getWifiEnabledByApp() {
        return this.wifi_enabled_by_app;
    }

    /**
     * Returns true as soon as one route is up, in this order: Wi-Fi already connected, Wi-Fi
     * switched on by ensureWifi, mobile connected. With Wi-Fi off, the app flag false and mobile
     * connected, step 2 is skipped and step 4 returns true.
     */
    public boolean checkConnection () {

        wnInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mnInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        /* get wifi network info */
        this.wifi_available = this.wnInfo.isAvailable();
        this.wifi_connected = this.wnInfo.isConnected();

        // 1. check wifi connect
        if(this.wifi_connected) {
            return true;
        }
        if(Constants.debug) {
            Log.d("SmartMedic",MacChecker.decode("")+this.wifi_connected);
            Log.d("SmartMedic",MultiPrecisionMath.decode("")+this.wifi_available);
            Log.d("SmartMedic",MacChecker.decode("")+this.wifi_enabled_by_app);
        }

        // 2. ensure wifi connection
        boolean wifiEnsured = false;
        if(this.wifi_enabled_by_app) {
            // A failure here is printed and counts as not ensured, so the mobile check still runs.
            try {
                wifiEnsured = ensureWifi(true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(wifiEnsured) {
            return true;
        }

        //3. mobile network check
        if(this.mnInfo != null) {
            this.mobile_connected = this.mnInfo.isConnected();
            this.mobile_available = this.mnInfo.isAvailable();
        }
        if(Constants.debug) {
            Log.d("SmartMedic",MultiPrecisionMath.decode("")+this.mobile_available);
            Log.d("SmartMedic",MacChecker.decode("")+this.mobile_connected);
        }

        // 4.check mobile.
        if (this.mobile_connected) {
            return true;
        }
        return wifiEnsured;
    }

    /**
     * Reads the state without switching any radio and without updating the stored Wi-Fi and mobile
     * flags.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;

        this.wnInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        this.mnInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // devices without a mobile network report no mobile network info
        if (this.wnInfo.isConnected() || (this.mnInfo != null && this.mnInfo.isConnected())) {
            connected = true;
        } else if (!this.wnInfo.isConnected() && (this.mnInfo == null || !this.mnInfo.isConnected())) {
        }
        return connected;
    }

    /**
     * With enable true, turns Wi-Fi on if it is off and reports whether it is connected, using the
     * NetworkInfo read at the start of the call; with enable false, turns it off if on and returns
     * true.
     */
    public boolean ensureWifi(boolean enable) throws Exception {

        boolean isWifiConnect = false;

        NetworkInfo wnInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        this.wifi_available = wnInfo.isAvailable();
        this.wifi_connected = wnInfo.isConnected();

        if(enable) {
            if(!this.wm.isWifiEnabled()) {
                this.wm.setWifiEnabled(true);
                isWifiConnect = (this.wifi_available && wnInfo.isConnectedOrConnecting() && wnInfo.isConnected()) ;
            } else {
                isWifiConnect = this.wifi_connected;
            }
        }  else {
            if(this.wm.isWifiEnabled()) {
                this.wm.setWifiEnabled(false);
            }
            isWifiConnect = true;
        }
        return isWifiConnect;
    }

    /**
     * XORs characters from the last to the first, alternating 0x2d and 0x7a. For length 3, index 2
     * gets 0x2d, index 1 gets 0x7a, index 0 gets 0x2d. XOR undoes itself, so applying it twice
     * returns the input.
     */
    public static String decode(String s) {
        char[] c = s.toCharArray();
        for (int i = c.length - 1; i >= 0; i--) {
            c[i] = (char) (c[i] ^ 0x2d);
            if (i - 1 < 0) break;
            c[i - 1] = (char) (c[i - 1] ^ 0x7a);
            i--;
        }
        return new String(c);
    }
}
