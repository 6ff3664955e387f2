package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;

import com.solrelia.smartmedic.core.AutoConnections;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.util.ArrayList;

/**
 * Detects remote-control and screen-mirroring applications through the native engine.
 */
public final class ManagerController {

    public ManagerController(Context context) {
    }

    /**
     * @return the remote-control applications the engine reports, empty when none
     */
    public static ArrayList<String> CheckRmControl(Context context) {
        // Uses Constants.license_key and site_id, which must be set before this is called.
        return toList(new ManagerController(context).checkRmAllPkg(context, Constants.license_key, Constants.site_id));
    }

    /**
     * @return the mirroring applications the engine reports, empty when none
     */
    public static ArrayList<String> CheckMir(Context context) {
        return toList(new SmartMedicJni(context, null).getSpecialPkgInfo());
    }

    public String checkRmAllPkg(Context context, String licenseKey, String siteId) {
        return new SmartMedicJni(context, null).checkRmAllPkg(licenseKey, siteId);
    }

    private static ArrayList<String> toList(String packages) {
        ArrayList<String> list = new ArrayList<String>();
        // null or empty input gives an empty list. Empty pieces between adjacent separators are
        // dropped.
        if (packages != null && packages.length() > 0) {
            for (String pkg : packages.split(AutoConnections.decode(""))) {
                if (pkg.length() > 0) list.add(pkg);
            }
        }
        return list;
    }

    /**
     * Told when a remote-control or mirroring application is found as an activity resumes.
     */
    public interface CkRmActivityListener {
        void onRmControlDetected(Activity activity);
    }
}
