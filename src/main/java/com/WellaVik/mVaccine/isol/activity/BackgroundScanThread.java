/*
 * Worker thread that prepares and starts a scan for BackgroundScanActivity. It takes the static
 * checkRootLock, sets CommonUtil's running flags, and points the updater at the action name or, if
 * that is null, the scan mode. It then branches on Global.bBackgroundScan. The foreground path
 * updates, runs the rooting check with code 102 and prepares a scan. The background path may
 * finish the activity with result 1000 early and calls prepareScan both before and after the
 * update. If the last prepareScan(false) returns false, the update flags, the lock and the running
 * flags are reset and the thread returns; otherwise startScanner runs and the same cleanup
 * follows.
 */
package com.WellaVik.mVaccine.isol.activity;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.solrelia.smartmedic.VLog;

final class BackgroundScanThread extends Thread {
	final BackgroundScanActivity activity;

	BackgroundScanThread(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// These flags are cleared at the start so that only this run's runUpdateAndCheck can set
		// them.
		activity.showUpdateProgress = false;
		activity.needUpdate = false;
		activity.needFullUpdate = false;
		// The lock is held through update, check and scanner start, and is released on each return
		// path below.
		BackgroundScanActivity.checkRootLock.lock();
		CommonUtil.isRun = true; // mark scan as running
		CommonUtil.isRunFromBackgroundScanActivity = true;
		if (activity.actionName != null) {
			activity.updater.setSource(activity.actionName);
		} else {
			activity.updater.setSource(activity.scanMode);
		}
		
		// When the close button is shown, message 12 is posted and the thread waits one second; an
		// interrupt only prints the stack trace and the run continues.
		if (activity.showCloseButton) {
			activity.handler.sendEmptyMessage(12);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));

		if (Global.bBackgroundScan == 0) { // Foreground Scan
			runUpdateAndCheck();
			
			// Exceptions from the rooting check are printed and swallowed, so preparation still
			// goes ahead.
			try {
				activity.onRootingCheckDone(102);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			activity.showScanResultDialogInternal();
			boolean result = activity.prepareScan(false);
			
			VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt("") + result);
			
			// A false result ends the run here with the same cleanup as the normal exit, but
			// without starting the scanner.
			if (!result) {
				activity.showUpdateProgress = false;
				activity.needUpdate = false;
				activity.needFullUpdate = false;
				BackgroundScanActivity.checkRootLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			} else { // scan succeed
				VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
			}
		} else { // Background Scan
			// With scanNow set, the activity is finished with 1000 before any preparation; this
			// thread keeps running afterwards.
			if (activity.scanNow) {
				activity.setResult(1000);
				activity.finish();
			}
			// A true result also finishes the activity, but unlike the later call, a false result
			// here does not stop the run.
			boolean result = activity.prepareScan(true);
			VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt("") + result);
			
			if (result) {
				activity.setResult(1000);
				activity.finish();
			}
			
			runUpdateAndCheck();
			try {
				activity.onRootingCheckDone(BackgroundScanActivity.REQUEST_CODE_CHECK_ONLY);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			activity.showScanResultDialogInternal();
			boolean scanSuc = activity.prepareScan(false);
			
			VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt("") + scanSuc);
			if (!scanSuc) {
				activity.showUpdateProgress = false;
				activity.needUpdate = false;
				activity.needFullUpdate = false;
				BackgroundScanActivity.checkRootLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			// After preparation succeeds the activity is finished with 1000, and the rooting check
			// is reported again with REQUEST_CODE_NO_UPDATE before the scanner starts.
			activity.setResult(1000);
			activity.finish();

			try {
				activity.onRootingCheckDone(BackgroundScanActivity.REQUEST_CODE_NO_UPDATE);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
		
		// The flags are cleared again so startScanner sees them all false.
		activity.showUpdateProgress = false;
		activity.needUpdate = false;
		activity.needFullUpdate = false;
		
		activity.startScanner();
		
		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));

		BackgroundScanActivity.checkRootLock.unlock();
		CommonUtil.isRunFromBackgroundScanActivity = false;
		CommonUtil.isRun = false;
		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
	}

	/**
	 * Works only when file or rooting-app scanning is enabled. It checks for an update, applies it
	 * when the signature verifies, and reloads patterns and the engine when checkUpdate reported
	 * one. A failed file-pattern check sets needUpdate and a failed app-pattern check sets
	 * needFullUpdate. Either one turns on showUpdateProgress and clears the VList table. An
	 * exception skips the remaining steps. License info is sent only when update progress is shown
	 * and showDebug is set.
	 */
	private void runUpdateAndCheck() {
		if (activity.scanFiles || activity.scanRootingApps) {
			try {
				boolean isUpdated = activity.updater.checkUpdate();
				if (activity.updater.verifySignature()) {
					activity.updater.applyUpdate();
				}
				// A failure to look up or set the message is ignored so the update steps continue.
				try {
					activity.updater.setMessage(activity.getString(activity.getResourceId(BannerItem.decrypt(""), BannerItem.decrypt(""))));
				}catch ( Exception e) {
				}
				
				if (isUpdated && (activity.scanFiles || activity.scanRootingApps)) {
					activity.updater.loadPatterns();
					activity.updater.initEngine();
				}
				if (isUpdated && activity.scanFiles && !activity.updater.checkFilePatterns()) {
					activity.needUpdate = true;
				}
				if (isUpdated && activity.scanRootingApps && !activity.updater.checkAppPatterns()) {
					activity.needFullUpdate = true;
				}
				if (activity.needUpdate || activity.needFullUpdate) {
					activity.showUpdateProgress = true;
					BackgroundScanActivity.dbManager.deleteVList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (activity.showUpdateProgress && activity.showDebug) {
			VaccineHelper.sendLicenseInfo(activity.getApplicationContext(), activity.lastPackage);
		}
	}
}
