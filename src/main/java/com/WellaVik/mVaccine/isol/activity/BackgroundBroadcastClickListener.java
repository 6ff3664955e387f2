package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BackgroundBroadcastClickListener implements DialogInterface.OnClickListener
{
  BackgroundBroadcastClickListener( BackgroundScan scan ) {
	  this.scan = scan;
  }
  
  final BackgroundScan scan;
  
  @Override
  public void onClick( DialogInterface arg0, int arg1 )
  {
    arg0.dismiss();
    scan.setResultAndBroadcasting(1220);
    scan.finish();
	BackgroundScanActivity.rootCheckResult = 1;
  }
}
