/*
 * Background thread that performs one ScanActivity run while holding the shared static scanLock.
 * It can first check for an update through the activity's updater, then download it and either
 * apply or roll it back, and it records which pattern checks failed. After that it runs
 * runUpdateFlow, checkLicense and runScanFlow. It reaches the UI only by sending empty messages to
 * uiHandler and by writing flag fields on the activity, which it clears at the start and again
 * after runUpdateFlow. CommonUtil.isRunFromScanActivity stays true for the whole locked section
 * and is cleared in finally.
 */
package com.WellaVik.mVaccine.isol.activity;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.WellaVik.mVaccine.isol.VaccineConfig;

final class ScanWorkerThread extends Thread {
    final ScanActivity activity;

    @Override
    public void run() {
        // These are cleared before the lock is taken. In this run, updateRequired becomes true
        // only if needsUpdate or needsNetworkUpdate is set below.
        this.activity.updateRequired = false;
        this.activity.needsUpdate = false;
        this.activity.needsNetworkUpdate = false;
        // The lock is static, so runs are serialized across all ScanActivity instances. The
        // finally block releases it even when a flow throws.
        ScanActivity.scanLock.lock();
        try {
            CommonUtil.isRunFromScanActivity = true;

            // When updateMessage is present it takes precedence over scanType as the updater
            // source.
            if (this.activity.updateMessage != null) {
                this.activity.updater.setSource(this.activity.updateMessage);
            } else {
                this.activity.updater.setSource(this.activity.scanType);
            }

            // The whole update step is skipped unless one of the two flags is set. Any exception
            // inside it is printed, and the thread still goes on to runUpdateFlow and runScanFlow.
            if (this.activity.showToastOnSuccess || this.activity.notifyOnUpdate) {
                try {
                    boolean verified = this.activity.updater.checkUpdate();
                    // Message 14 is posted when the network is not ready, but processing continues
                    // with the verified value already returned.
                    if (!this.activity.updater.isNetworkReady()) {
                        this.activity.uiHandler.sendEmptyMessage(14);
                    }

                    // If resolving or reading the string fails, setMessage is simply not called.
                    try {
                        String format = this.activity.getString(this.activity.getResourceId(
                                VaccineConfig.getValue(""),
                                BannerItem.getValue("")));
                        this.activity.updater.setMessage(format);
                    } catch (Exception ignored) { }

                    // The download runs only when checkUpdate returned true. verifySignature then
                    // decides between applyUpdate and rollbackUpdate.
                    if (verified && (this.activity.showToastOnSuccess || this.activity.notifyOnUpdate)) {
                        this.activity.updater.downloadUpdate();
                        if (this.activity.updater.verifySignature()) {
                            this.activity.updater.applyUpdate();
                        } else {
                            this.activity.updater.rollbackUpdate();
                        }
                    }

                    // Example: showToastOnSuccess true, notifyOnUpdate false and checkFilePatterns
                    // false give needsUpdate true and needsNetworkUpdate false. So updateRequired
                    // becomes true and deleteVList is called.
                    if (verified && this.activity.showToastOnSuccess && !this.activity.updater.checkFilePatterns()) {
                        this.activity.needsUpdate = true;
                    }

                    if (verified && this.activity.notifyOnUpdate && !this.activity.updater.checkAppPatterns()) {
                        this.activity.needsNetworkUpdate = true;
                    }

                    if (this.activity.needsUpdate || this.activity.needsNetworkUpdate) {
                        this.activity.updateRequired = true;
                        ScanActivity.dbManager.deleteVList();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // License info is sent only when this run set updateRequired and isInstalledFlag is
            // already true.
            if (this.activity.updateRequired && this.activity.isInstalledFlag) {
                VaccineHelper.sendLicenseInfo(this.activity.getApplicationContext(), this.activity.licenseSerial);
            }

            // Messages 12 and 11 are posted about one second apart. An interrupt only cuts the
            // pause short, and 11 is still sent.
            if (this.activity.showDetailedLog) {
                this.activity.uiHandler.sendEmptyMessage(12);

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }

                this.activity.uiHandler.sendEmptyMessage(11);
            }

            try {
                this.activity.runUpdateFlow();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Clearing the flags after runUpdateFlow guarantees all three are false before
            // checkLicense and runScanFlow run.
            this.activity.updateRequired = false;
            this.activity.needsUpdate = false;
            this.activity.needsNetworkUpdate = false;
            // Unlike runUpdateFlow, exceptions from checkLicense or runScanFlow are not caught
            // here. They leave run() after finally has released the lock.
            this.activity.checkLicense();
            this.activity.runScanFlow();
        } finally {
            ScanActivity.scanLock.unlock();
            CommonUtil.isRunFromScanActivity = false;
        }
    }

    ScanWorkerThread(ScanActivity activity) {
        this.activity = activity;
    }
}
