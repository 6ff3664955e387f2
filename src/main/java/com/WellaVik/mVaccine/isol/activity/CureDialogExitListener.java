/*
 * Exit handler for the cure dialog. It returns 1230 through sendResultCode when a cure was
 * requested and 1100 otherwise, and finishes the activity in both cases. Afterwards, if
 * notifications are enabled and the action or source test passes, it posts the start notification
 * when appList is empty and the result log notification otherwise.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.StringCrypt;

final class CureDialogExitListener implements DialogInterface.OnClickListener {
	final ResultLogActivity activity;
	CureDialogExitListener(ResultLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.cureRequested) {
			activity.sendResultCode(1230);
			activity.finish();
		} else {
			activity.sendResultCode(1100);
			activity.finish();
		}
		
		if (activity.action.equalsIgnoreCase(DeviceIdStore.decrypt("")) && activity.notifyEnabled || !StringCrypt.decrypt("").equals(activity.source) && activity.notifyEnabled) {
			if (activity.appList.size() < 1) {
				activity.runStartNotification();
			} else
				activity.runResultLogNotification();
		}
	}
}
