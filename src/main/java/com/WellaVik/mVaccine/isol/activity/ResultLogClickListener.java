/*
 * Click handler for the result log's exit control. When Global.useBroadcast is on it first sends a
 * result broadcast. If exit is allowed, it finishes with code 1230 when a cure was requested and
 * 1100 otherwise; if not, it shows the cure dialog.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;

final class ResultLogClickListener implements android.view.View.OnClickListener {
	@Override
	public void onClick(View v) {
		if (Global.useBroadcast) {
			activity.sendResultBroadcast(StringCrypt.decode(""));
		}

		if (activity.canExit) {
			if ( activity.cureRequested ) {
				activity.sendResultCode(1230);
				activity.finish();
			}
			else {
				activity.sendResultCode(1100);
				activity.finish();
			}
		} else {
			activity.showIsCureDialog();
		}		
	}

	ResultLogClickListener(ResultLogActivity activity) {
		this.activity = activity;
	}

	final ResultLogActivity activity;
}
