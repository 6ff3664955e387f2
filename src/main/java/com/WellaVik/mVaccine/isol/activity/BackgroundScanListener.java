/*
 * Receives scanner callbacks and writes the scan's progress and findings straight into fields of
 * BackgroundScanActivity. onScanStart records the target and total and resets the scanned and
 * result counters. onScanProgress and onScanItem each add one to scannedCount and raise
 * resultCount when they treat the file as a detection. Progress detections above the ratio
 * threshold become maps that are appended to scanResultList and saved through VaccineHelper. Item
 * detections go into the database and into resultMap, which later progress callbacks check so they
 * skip paths already recorded. onScanFinish clears scanRunning, may post message 97 to the
 * activity's handler, and releases the scanner.
 */
package com.WellaVik.mVaccine.isol.activity;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class BackgroundScanListener implements OnScanListener {
	final BackgroundScanActivity activity;
	
	/**
	 * Path passed to the latest onScanStart; onScanFinish reads it to decide whether to post
	 * message 97.
	 */
	String currentTarget = "";

	BackgroundScanListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onScanFinish(String targetPath)
    {
      this.activity.scanRunning = false;
      if( currentTarget.equals(""))
      {
	      // In this branch message 97 is posted only when scanOnly is false.
	      if (!this.activity.scanOnly) {
	          this.activity.handler.sendEmptyMessage(97);
	      }
      }else if( currentTarget.equals("")){
	      this.activity.handler.sendEmptyMessage(97);
      }
      // This runs on every finish callback, whichever branch above was taken.
      this.activity.scanner.release();
    }

    @Override
    public void onScanStart( String targetPath, int totalCount ) {
      this.activity.scanRunning = true;
      currentTarget = targetPath;
      this.activity.totalCount = totalCount;

      // Counters restart at zero for each new target, so the activity's progress covers only this
      // run; currentTarget stays null until the first file callback.
      this.activity.scannedCount = 0;
      this.activity.resultCount = 0;
      this.activity.currentTarget = null;
      if( targetPath.equals( "" ))
      {
	      this.activity.scanResultList = new ArrayList();
	      this.activity.resultMap = new HashMap();
      }else if( targetPath.equals( "" )){
	      if( this.activity.scanResultList == null )
	    	  this.activity.scanResultList = new ArrayList();
      }
    }

    @Override
    public void onScanProgress( String filePath, float scanRatio )
    {
      this.activity.currentTarget = filePath;
      ++this.activity.scannedCount;
      // Only ratios strictly above 41.0 count as detections; a ratio of exactly 41.0 is counted as
      // scanned but not as a result.
      if (scanRatio > 41.0F) {
        ++this.activity.resultCount;

        // A detection is recorded only when resultMap is missing or lacks this path, so a path
        // already reported through onScanItem is not added twice.
        if (this.activity.resultMap == null || (this.activity.resultMap.containsKey(filePath) != true)) { 
          Map detection = new HashMap();
          detection.put( BannerItem.decrypt("") , "");
          detection.put( StringCrypt.decrypt("") , filePath);
          detection.put( BannerItem.decrypt("") , String.valueOf(scanRatio));
          detection.put( StringCrypt.decrypt("") , BannerItem.decrypt(""));
          // loadBaseInfo gets the map before it is stored, so anything it puts in the map is part
          // of the saved entry.
          this.activity.loadBaseInfo(detection);
          
          this.activity.scanResultList.add(detection);
          // The whole list is saved again after each new detection, with the activity's scanSource
          // and false.
          VaccineHelper.saveAppList(activity.getApplicationContext(), this.activity.scanResultList, this.activity.scanSource, false);
        }
      }
    }

    @Override
    public void onScanItem( String filePath, String threatName )
    {
      this.activity.currentTarget = filePath;
      ++this.activity.scannedCount;
      // System apps, and callbacks with a null path or threat name, are skipped apart from the
      // scannedCount increment above.
      if ((!VaccineHelper.isSystemApp(activity.getApplicationContext().getPackageManager(), filePath)) && ((filePath != null) && (threatName != null)))
      {
        VLog.log(BackgroundScanActivity.TAG,  StringCrypt.decrypt("") + filePath + BannerItem.decrypt("") + threatName + StringCrypt.decrypt(""));
        // An empty threat name raises no result count and stores nothing.
        if (threatName.length() > 0) {
          ++this.activity.resultCount;
          if (threatName.contains(BannerItem.decrypt("")))
            threatName = threatName.replace(  StringCrypt.decrypt("") , "");
          // checkVList is consulted first so that a path it already reports is not inserted again.
          if (!BackgroundScanActivity.dbManager.checkVList(filePath)) {
            this.activity.dbManager.insertVList("", filePath, threatName, BannerItem.decrypt(""));
          }
          if (this.activity.resultMap == null)
            this.activity.resultMap = new HashMap();
          // The path is stored as both key and value; onScanProgress uses only the key to skip
          // duplicates.
          this.activity.resultMap.put(filePath, filePath);
        }
      }
    }

    @Override
    public void onScanState(boolean willRescan)
    {
      // Every state change posts message 2 to the handler; willRescan is not used.
      this.activity.handler.sendEmptyMessage(2);
    }
}
