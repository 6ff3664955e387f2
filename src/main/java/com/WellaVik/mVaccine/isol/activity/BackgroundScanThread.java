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
		activity.startScan = false;
		activity.stopScan = false;
		activity.useUpdate = false;
		BackgroundScanActivity.checkRootLock.lock();
		CommonUtil.isRun = true; // mark scan as running
		CommonUtil.isRunFromBackgroundScanActivity = true;
		if (activity.scanLog != null) {
			activity.updater.setScanTarget(activity.scanLog);
		} else {
			activity.updater.setScanTarget(activity.scanMode);
		}
		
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
			
			try {
				activity.onRootingCheckDone(102);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			activity.showScanResultDialogInternal();
			boolean result = BackgroundScanActivity.runScan(activity, false);
			
			VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt("") + result);
			
			if (!result) {
				activity.startScan = false;
				activity.stopScan = false;
				activity.useUpdate = false;
				BackgroundScanActivity.checkRootLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			} else { // scan succeed
				VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
			}
		} else { // Background Scan
			if (activity.scanNow) {
				activity.setResult(1000);
				activity.finish();
			}
			boolean result = BackgroundScanActivity.runScan(activity, true);
			VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt("") + result);
			
			if (result) {
				activity.setResult(1000);
				activity.finish();
			}
			
			runUpdateAndCheck();
			try {
				activity.onRootingCheckDone(101);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			activity.showScanResultDialogInternal();
			boolean scanSuc = BackgroundScanActivity.runScan(activity, false);
			
			VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt("") + scanSuc);
			if (!scanSuc) {
				activity.startScan = false;
				activity.stopScan = false;
				activity.useUpdate = false;
				BackgroundScanActivity.checkRootLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			activity.setResult(1000);
			activity.finish();

			try {
				activity.onRootingCheckDone(103);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
		
		activity.startScan = false;
		activity.stopScan = false;
		activity.useUpdate = false;
		
		activity.startScanner();
		
		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));

		BackgroundScanActivity.checkRootLock.unlock();
		CommonUtil.isRunFromBackgroundScanActivity = false;
		CommonUtil.isRun = false;
		VLog.log(BackgroundScanActivity.TAG, BannerItem.decrypt(""));
	}

	private void runUpdateAndCheck() {
		if (activity.scanFiles || activity.scanRootingApps) {
			try {
				boolean isUpdated = activity.updater.update();
				activity.updater.finishUpdate();
				try {
					activity.updater.setUpdateMessage(activity.getString(BackgroundScanActivity.resolveStringId(activity, BannerItem.decrypt(""), BannerItem.decrypt(""))));
				}catch ( Exception e) {
				}
				
				if (isUpdated && (activity.scanFiles || activity.scanRootingApps)) {
					activity.updater.loadPatterns();
					activity.updater.initEngine();
				}
				if (isUpdated && activity.scanFiles && !activity.updater.checkFilePatterns()) {
					activity.stopScan = true;
				}
				if (isUpdated && activity.scanRootingApps && !activity.updater.checkAppPatterns()) {
					activity.useUpdate = true;
				}
				if (activity.stopScan || activity.useUpdate) {
					activity.startScan = true;
					BackgroundScanActivity.dbManager.deleteVList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (activity.startScan && activity.showDebug) {
			VaccineHelper.sendDeviceInfo(activity.getApplicationContext(), activity.lastPackage);
		}
	}
}
