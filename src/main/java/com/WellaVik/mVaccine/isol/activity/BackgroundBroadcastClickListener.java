/*
 * Dialog button handler that passes 1220 to the scan's setResultAndBroadcasting, finishes it, and
 * afterwards sets the shared static rootCheckResult on BackgroundScanActivity to 1.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundBroadcastClickListener implements DialogInterface.OnClickListener
{
  BackgroundBroadcastClickListener( BackgroundScan scan ) {
	  this.scan = scan;
  }
  
  final BackgroundScan scan;
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    dialog.dismiss();
    scan.setResultAndBroadcasting(1220);
    scan.finish();
	BackgroundScanActivity.rootCheckResult = 1;
  }
}
