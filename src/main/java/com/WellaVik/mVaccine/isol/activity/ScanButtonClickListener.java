/*
 * Scan button handler that opens the finish dialog only once the scan is finished and was not
 * cancelled; clicks at any other time are ignored.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

final class ScanButtonClickListener
  implements View.OnClickListener
{
  ScanButtonClickListener( ScanActivity activity )
  {
	  this.activity = activity;
  }
  
  final ScanActivity activity;
  
  @Override
  public void onClick( View view )
  {
    if ((activity.isFinished) && (!activity.cancelled))
      activity.showFinishDialog();
  }
}
