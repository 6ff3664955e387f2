/*
 * Receives callbacks from the scanner and turns them into fields on ScanActivity, plus empty
 * messages posted to its UI handler. onScanStart resets the counters and, depending on which fixed
 * name starts, creates new result collections or keeps the existing list. onScanItem and
 * onScanProgress each advance the progress count and record detections. onScanFinish decides
 * whether to post message 97 and then releases the scanner. The last started name is kept in a
 * field so the finish step knows which scan phase ended.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.util.Log;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringKeys;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ScanActivityListener implements OnScanListener {
	@Override
	public void onScanState(boolean bool) {
		// The state flag is ignored; every state change posts message 2.
		activity.uiHandler.sendEmptyMessage(2);
	}

	@Override
	public void onScanStart(String fileName, int fileCount) {
		if (Global.debug)
			Log
					.d(
							ScanActivity.TAG,
							new StringBuilder(
									StringKeys.decode(""))
									.append(fileName)
									.append(
											VaccineConfig
													.decode(""))
									.append(fileCount).append(
											StringKeys.decode(""))
									.toString());
		// This flag is set to true while a scan runs and cleared again in onScanFinish; isRooted
		// is also cleared here.
		activity.isFinished = true;
		activity.isRooted = false;
		lastName = fileName;
		activity.maxProgress = fileCount;
		activity.currentProgress = 0;
		activity.infectedCount = 0;
		activity.suspiciousCount = 0;
		activity.updateUrl = null;
		// One start name replaces both the result list and the detected-app map and posts message
		// 0. Another keeps any existing list, creating one only if none exists, and posts message
		// 1. Any other name only resets the counters.
		if (fileName
				.equals("")) {
			activity.resultList = new ArrayList();
			activity.appInfoMap = new HashMap();
			activity.uiHandler.sendEmptyMessage(0);
		} else if (fileName
				.equals("")) {
			if (activity.resultList == null)
				activity.resultList = new ArrayList();
			activity.uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onScanItem(String fileName, String virusName) {
		// Progress counts every reported item, including items skipped below as system apps or for
		// a null name or detection.
		activity.updateUrl = fileName;
		activity.currentProgress++;
		if (VaccineHelper.isSystemApp(activity
				.getApplicationContext()
				.getPackageManager(), fileName)
				|| fileName == null || virusName == null)
			return;
		VLog
				.log(
						ScanActivity.TAG,
						new StringBuilder(
								VaccineConfig.decode(""))
								.append(fileName)
								.append(
										StringKeys.decode(""))
								.append(virusName)
								.append(VaccineConfig.decode(""))
								.toString());
		// A non-empty detection name counts as infected. If it also contains the decoded marker,
		// it counts as suspicious too and has a decoded substring removed before it is stored.
		if (virusName.length() > 0) {
			activity.infectedCount++;
			if (virusName
					.contains(StringKeys.decode(""))) {
				activity.suspiciousCount++;
				virusName = virusName
						.replace(
								VaccineConfig
										.decode(""),
								"");
			}
			// The file is checked first, so each file is inserted into the database list at most
			// once.
			if (!ScanActivity.dbManager.checkVList(fileName))
				ScanActivity.dbManager.insertVList("",
						fileName, virusName,
						StringKeys.decode(""));
			if (activity.appInfoMap == null)
				activity.appInfoMap = new HashMap();
			// Recording the package here stops onScanProgress from adding it again as a similarity
			// hit.
			activity.appInfoMap.put(fileName, fileName);
		}
		activity.uiHandler.sendEmptyMessage(0);
	}

	@Override
	public void onScanProgress(String packageName, float similarity) {
		activity.updateUrl = packageName;
		activity.currentProgress++;
		// Only a similarity strictly above 41 counts, so 41.5 is reported and 41.0 is not.
		if (similarity > 41.0F) {
			activity.infectedCount++;
			// A package already detected by onScanItem still raises the infected count, but it is
			// not added to the result list a second time.
			if (activity.appInfoMap == null
					|| !activity.appInfoMap
							.containsKey(packageName)) {
				// The new entry is built from decoded keys, the package name and the similarity as
				// text. It is enriched by loadBaseInfo, appended, and the whole list is saved at
				// once through VaccineHelper.
				Map machineSample = new HashMap();
				machineSample
						.put(VaccineConfig.decode(""),
								"");
				machineSample
						.put(
								StringKeys
										.decode(""),
								packageName);
				machineSample
						.put(
								VaccineConfig
										.decode(""),
								String
										.valueOf(similarity));
				machineSample
						.put(
								StringKeys
										.decode(""),
								VaccineConfig
										.decode(""));
				activity.loadBaseInfo(machineSample);
				// resultList must already exist, having been created in onScanStart; it is not
				// created here.
				activity.resultList.add(machineSample);
				VaccineHelper.saveAppList(activity
						.getApplicationContext(),
						activity.resultList,
						activity.resultLog, false);
			}
		}
		activity.uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void onScanFinish(String result) {
		if (Global.debug)
			Log
					.d(
							ScanActivity.TAG,
							new StringBuilder()
									.append(
											VaccineConfig
													.decode(""))
									.append(result)
									.toString());
		if (Global.debug)
			Log
					.d(
							ScanActivity.TAG,
							new StringBuilder()
									.append(
											StringKeys.decode(""))
									.append(
											System
													.currentTimeMillis())
									.toString());
		activity.isFinished = false;
		VLog
				.log(
						ScanActivity.TAG,
						new StringBuilder()
								.append(
										VaccineConfig.decode(""))
								.append(activity.isRooted)
								.append(
										StringKeys.decode(""))
								.append(lastName)
								.toString());
		// Message 97 is posted only when the scan was not marked rooted. After one fixed phase
		// name, skipRootCheck must also be off. After another phase name it is always posted, and
		// after any other name nothing is posted.
		if (!activity.isRooted)
			if (lastName
					.equals(""))
			{
			    if ( !activity.skipRootCheck ) {
			        activity.uiHandler.sendEmptyMessage(97);
			    }
			}
			else if (lastName
					.equals(""))
			    activity.uiHandler.sendEmptyMessage(97);
		// The scanner is released on every finish, whichever branch ran.
		activity.scanner.release();
	}

	ScanActivityListener(ScanActivity activity) {
		this.activity = activity;
	}

	/**
	 * The name from the latest onScanStart, read again in onScanFinish.
	 */
	String lastName;
	final ScanActivity activity;
}
