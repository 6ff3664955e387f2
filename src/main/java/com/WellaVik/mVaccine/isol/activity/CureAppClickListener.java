/*
 * Button handler that sends every click to ResultLogActivity.cureApp, whichever view was clicked.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

final class CureAppClickListener
  implements View.OnClickListener
{
  CureAppClickListener( ResultLogActivity activity )
  {
	  this.activity = activity;
  }
  
  final ResultLogActivity activity;
  
  @Override
  public void onClick( View view )
  {
    this.activity.cureApp();
  }
}
