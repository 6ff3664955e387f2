package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;

final class ResultLogClickListener2 implements DialogInterface.OnClickListener {
	final ResultLogActivity activity;
	ResultLogClickListener2(ResultLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.hasThreats) {
			ResultLogActivity.setResultCode(activity, 1230);
			activity.finish();
		} else {
			ResultLogActivity.setResultCode(activity, 1100);
			activity.finish();
		}
		
		if (activity.expectedValue.equalsIgnoreCase(DeviceIdStore.decrypt("")) && activity.needsNotice || !StringCrypt.decrypt("").equals(activity.targetPackage) && activity.needsNotice) {
			if (activity.resultItems.size() < 1) {
				activity.runStartNotification();
			} else
				activity.runResultLogNotification();
		}
	}
}
