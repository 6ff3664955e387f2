/*
 * Forwards each click to the activity's scan_mini method.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ScanMiniClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ScanMiniClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.scan_mini();
	}
}
