/*
 * Opens a banner's link when the banner is clicked on the scan screen. Links that contain a
 * decoded marker open as a web page, and all other links go to VaccineHelper.isProcessForeground.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;

final class ScanDetailClickListener implements View.OnClickListener {
    final BackgroundScanActivity activity;
    final BannerItem banner;

    @Override
    public void onClick(View view) {
        // getLink must not be null, because contains is called on its result.
        if (banner.getLink().contains(VaccineConfig.decode(""))) {
            VaccineHelper.openWebPage(activity.getApplicationContext(), banner.getLink());
            // This return keeps web links from also taking the second path.
            return;
        }
        VaccineHelper.isProcessForeground(activity.getApplicationContext(), banner.getLink());
    }

    ScanDetailClickListener(BackgroundScanActivity activity, BannerItem banner) {
        this.activity = activity;
        this.banner = banner;
    }
}
