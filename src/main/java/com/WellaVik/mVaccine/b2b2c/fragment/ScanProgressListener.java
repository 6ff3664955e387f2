/*
 * Tracks a package scan for the shared ScanProgressTask. onScanStart resets the task's counters.
 * onScanItem counts each package, publishes percent progress and stores detections for non-system
 * apps in the task's database. onScanFinish clears the running flag, picks a result or finish
 * screen and calls the finish handler. onScanStart must run first, since it sets the total and the
 * scan name that later callbacks read.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;
import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;

final class ScanProgressListener implements OnScanListener {
	/**
	 * Scan name saved by onScanStart and compared in onScanFinish; it stays null until a scan has
	 * started.
	 */
	String currentName;
	final ScanProgressTask task;
	
	@Override
	public void onScanStart(String scanName, int pkgCount) {
		VLog.d(task.fragment.context, StringCrypt.text("") + scanName + VaccineConfig.text("") + pkgCount + StringCrypt.text(""));
		
		task.running = true; // status up
		this.currentName = scanName;
		task.total = pkgCount;
		task.scanned = 0;
		task.infected = 0;
		task.suspicious = 0;
		task.currentName = null;
		
		// Only for the scan name this check matches are the detected list and map replaced with
		// empty ones; other scans keep the earlier lists.
		if (scanName.equals("")) {
			// detected list initialize
			task.resultItems = new ArrayList<HashMap<String, String>>();
			task.resultMap = new HashMap<String, String>();
		}
	}
	@Override
	public void onScanItem(String packageName, String virusName) {
		task.currentName = packageName;
		task.scanned++;
		
		// The multiply comes before the divide so integer division keeps the percent: with total
		// 250, the 25th item gives 25*100/250 = 10.
		int progress = ((task.scanned * 100)/task.total);
		task.publishProgress(progress);
		
		// Posts a UI update with code 803 only on every tenth item, not on each one.
		if (task.scanned % 10 == 0) {
			((UiScanActivity) task.fragment.getActivity()).runOnUiThread(task.createUpdate(803, packageName));
		}
		if(!VaccineHelper.isSystemApp(task.context.getPackageManager(), packageName)) {
			if(packageName != null || virusName != null) {
				VLog.d(task.fragment.context, StringCrypt.text("") + packageName + VaccineConfig.text("") + virusName + StringCrypt.text(""));
				// A non-empty virus name counts as infected; one containing the marker text is
				// also counted as suspicious and stored with that text removed.
				if(virusName.length() > 0) {
					task.infected++;
					if(virusName.contains(VaccineConfig.text(""))) {
						task.suspicious++;
						virusName = virusName.replace(StringCrypt.text(""), "");
					}
					
					// A package already in the detection table is not inserted twice.
					if (!task.dbManager.checkVList(packageName)) {
						task.dbManager.insertVList("", packageName, virusName,
								VaccineConfig.text(""));
					}			
				}
			}
		}
	}
	@Override
	public void onScanProgress(String packageName, float ratio) {
	}
	@Override
	public void onScanFinish(String lastPackageName) {
		task.running = false; // status down.
		// don't call ui thread when canceled.
		if (task.isCancelled()) {
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// A stored detection, from this scan or an earlier one, opens the result screen; otherwise
		// the finish screen gets {scanned, 0, 0}.
		if (currentName.equals("")) {
			// System all.
			// detected ui update.
		
			if(task.dbManager.getVList().size() > 0) {
				((UiScanActivity)task.fragment.getActivity()).runOnUiThread(task.createUpdate(UiScanActivity.FRAGMENT_RESULT, 0, null));
			} else {
				// ui update 
				int[] result = new int[3];
				result[0] = task.scanned;
				result[1] = 0;
				result[2] = 0;
				((UiScanActivity)task.fragment.getActivity()).runOnUiThread(task.createUpdate(UiScanActivity.FRAGMENT_FINISH, 0, result));
			}
		}
		task.finishHandler.finish();
	}
	@Override
	public void onScanState(boolean isRunning) {
		// not use
	}
	ScanProgressListener(ScanProgressTask task) {
		this.task = task;
	}
}
