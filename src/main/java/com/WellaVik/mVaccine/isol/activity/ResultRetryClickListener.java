/*
 * Retry handler that dismisses the activity's own stored dialog, not the one passed in. When
 * notifications are enabled and the action or source test passes, it posts the result log
 * notification. It does not finish the activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.StringKeys;

final class ResultRetryClickListener implements DialogInterface.OnClickListener {
	final ResultLogActivity activity;

	ResultRetryClickListener(ResultLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialog.dismiss();
		if (activity.action.equalsIgnoreCase(StringKeys.decrypt("")) && activity.notifyEnabled || !VaccineConfig.decrypt("").equals(activity.source) && activity.notifyEnabled) {
			activity.runResultLogNotification();
		}
	}
}
