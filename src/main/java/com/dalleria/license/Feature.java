/*
 * Holds one licensed feature's fields as read-only strings. The fields are package-private, so
 * only code in com.dalleria.license can set them, and the getters return the arrays themselves.
 */
package com.dalleria.license;

public class Feature {

    String featureName;
    String userCount;
    String deviceCount;
    String[] appId;
    String[] browser;
    String options;
    String expiredDate;

    public String getFeatureName() {
        return this.featureName;
    }

    public String getUserCount() {
        return this.userCount;
    }

    public String getDeviceCount() {
        return this.deviceCount;
    }

    public String[] getAppId() {
        return this.appId;
    }

    public String[] getBrowser() {
        return this.browser;
    }

    public String getOptions() {
        return this.options;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

}
