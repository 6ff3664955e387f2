/*
 * Forwards each click to the activity's getVersion method.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class VersionClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	VersionClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.getVersion();
	}
}
