package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;

final class ResultLogClickListener implements android.view.View.OnClickListener {
	@Override
	public void onClick(View v) {
		if (Global.useBroadcast) {
			activity.broadcastAction(StringCrypt.decode(""));
		}

		if (activity.isCured) {
			if ( activity.needsRestart ) {
				activity.setResultCode(1230);
				activity.finish();
			}
			else {
				activity.setResultCode(1100);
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
