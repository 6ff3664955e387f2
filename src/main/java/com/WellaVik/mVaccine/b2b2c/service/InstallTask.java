/*
 * Scans one newly installed package on its own thread with the SmartMedic engine and stores a
 * detection in DBManager, then starts DetectionResultSendService. Any failure, including a package
 * that is no longer installed, is only printed, and service.stop() runs after every attempt.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

/**
 * Scans a newly installed package (OnInstallService); a detection joins the result list and is sent on to the
 * host app (DetectionResultSendService). The service stops when the scan is done.
 */
final class InstallTask extends Thread {
    private final OnInstallService service;
    private final String packageName;

    InstallTask(OnInstallService service, String packageName) {
        this.service = service;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            SmartMedic.init(service);
            ApplicationInfo info = service.getPackageManager().getApplicationInfo(packageName, 0);
            SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(service);
            // A non-null, non-empty virus name means the package was detected.
            String virusName = scanner.scan(service.getFilesDir().getAbsolutePath(), info.sourceDir);
            VLog.log(service.logTag, packageName + " " + virusName);
            if (virusName != null && virusName.length() > 0) {
                DBManager dbManager = DBManager.getInstance(service, null, null, 2);
                // A package already listed is not inserted again; insertVList would replace its
                // row anyway.
                if (!dbManager.checkVList(packageName)) {
                    dbManager.insertVList("", packageName, virusName, "");
                }
                service.startService(new Intent(service, DetectionResultSendService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the service also stops after an exception.
        service.stop();
    }
}
