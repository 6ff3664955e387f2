/*
 * Does the same steps as the close handler up to moving the task to the back, but sends no
 * broadcast; it then ends the app's own process with killProcess on its own pid.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

final class BgRtKillClickListener implements DialogInterface.OnClickListener
{
  BgRtKillClickListener( BgRtCheck check ) {
	  this.check = check;
  }
  
  final BgRtCheck check;
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    check.closeNotificationBar();
    dialog.dismiss();
    check.setResult(1200);
    check.finish();
    check.moveTaskToBack(true);
    check.finish();
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
