/*
 * On click, calls the activity's resetState and then startScan, in that order.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ResetClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.startScan();
	}
}
