/*
 * Forwards each click to the activity's scan_full method.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ScanFullClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ScanFullClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.scan_full();
	}
}
