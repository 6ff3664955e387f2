package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.StringKeys;

final class ResultRetryClickListener implements DialogInterface.OnClickListener {
	final ResultLogActivity activity;

	ResultRetryClickListener(ResultLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialog.dismiss();
		if (activity.expectedValue.equalsIgnoreCase(StringKeys.decrypt("")) && activity.needsNotice || !VaccineConfig.decrypt("").equals(activity.targetPackage)) {
			activity.runResultLogNotification();
		}
	}
}
