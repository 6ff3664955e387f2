package com.WellaVik.mVaccine.b2b2c.util;

import java.util.List;

/** Receives the banner list's images, or the names still to download. */
public interface BannerCallback {
    void onSetBannerImage(String tagName, List bitmap);

    /**
     * One banner name to download, with its banner type.
     */
    void onExeBannerDownloadAsyncTask(String bannerType, String banner);

    /**
     * Several banner names to download at once, with their banner type.
     */
    void onExeBannerDownloadAsyncTask(String bannerType, String[] banners);
}
