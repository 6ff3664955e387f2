/*
 * Shows an alert dialog with the locally stored pattern version and engine version when the view
 * is clicked, reading both from CommonUtil on every click.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.AlertDialog;
import android.view.View;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;

final class UiVersionInfoListener implements View.OnClickListener {
    final UiScanActivity activity;

    UiVersionInfoListener(UiScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String dbVer = CommonUtil.getLocalPatternVersion(activity.getApplicationContext());
        String engineVer = CommonUtil.getLocalEngineVersion(activity.getApplicationContext());
        AlertDialog.Builder versionDialog = new AlertDialog.Builder(activity);
        versionDialog.setTitle(VaccineConfig.decode(""));
        // The positive button only dismisses the dialog.
        versionDialog.setPositiveButton(BannerItem.decode(""), new DialogDismissListener(this));
        // The message joins a decoded prefix, the pattern version, a decoded separator and the
        // engine version in that order; a null version appears as the text null.
        versionDialog.setMessage(VaccineConfig.decode("") + dbVer + BannerItem.decode("") + engineVer);
        versionDialog.show();
    }
}
