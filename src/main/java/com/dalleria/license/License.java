/*
 * Exposes the fields of one license through a flat set of getters. Plain details come from a
 * LicenseInfo, machine and usage limits from a Schema, and per-feature limits from a Feature found
 * by name in the features array. Counts are held as strings and turned into ints by parseCount.
 * Callers see -371 when a count is missing or not numeric, and -372 when the named feature does
 * not exist.
 */
package com.dalleria.license;

public class License {

    public static final String LICENSE = "LICENSE";
    public static final String LICENSE_INFO = "LICENSE_INFO";
    public static final String LICENSE_SCHEMA = "LICENSE_SCHEMA";
    public static final String FEATURE = "FEATURE";
    Response response;
    protected LicenseInfo info;
    protected Schema schema;
    protected Feature[] features;
    protected String licenseData;

    public License() {
        // info and schema are built with a reference back to this license. features stays null
        // until it is assigned, so until then every per-feature getter returns null or -372.
        this.info = new LicenseInfo(this);
        this.schema = new Schema(this);
        this.features = null;
    }

    /**
     * Scans the array in order and returns the first entry whose featureName equals the argument
     * exactly, case included. Entries with a null name are skipped. It returns null when the name
     * is null, no features are set, or nothing matches.
     */
    private Feature findFeature(String featureName) {
        if (featureName == null || this.features == null) {
            return null;
        }
        for (int i = 0; i < this.features.length; i++) {
            if (this.features[i].featureName != null && this.features[i].featureName.equals(featureName)) {
                return this.features[i];
            }
        }
        return null;
    }

    /**
     * Any failure yields -371: a null or empty string, or any text Integer.parseInt rejects. That
     * includes surrounding spaces, since the text is not trimmed (" 12" gives -371, "12" gives
     * 12), and values outside the int range.
     */
    private int parseCount(String str) {
        int number = -371;
        try {
            if (str != null) {
                if (str.length() != 0) {
                    number = Integer.parseInt(str);
                }
            }
        } catch (Exception e) {
        }
        return number;
    }

    public String getLicenseType() {
        return this.info.licenseType;
    }

    public String getIssuedDate() {
        return this.info.issuedDate;
    }

    public String getSiteName() {
        return this.info.siteName;
    }

    public String getSiteCode() {
        return this.info.siteCode;
    }

    public String getExpireDate() {
        return this.info.expireDate;
    }

    public String getIssuer() {
        return this.info.issuer;
    }

    public String getProductName() {
        return this.info.productName;
    }

    public String getProductVersion() {
        return this.info.productVersion;
    }

    public String getLicenseCode() {
        return this.info.licenseCode;
    }

    public String getLicenseData() {
        return this.licenseData;
    }

    public String[] getSchema_Os() {
        return this.schema.osNames;
    }

    public int getSchema_WasInstanceCount() {
        return parseCount(this.schema.wasInstanceCount);
    }

    public int getSchema_UserCount() {
        return parseCount(this.schema.userCount);
    }

    public int getSchema_CpuCoreCount() {
        return parseCount(this.schema.cpuCoreCount);
    }

    public int getSchema_DeviceCount() {
        return parseCount(this.schema.deviceCount);
    }

    public String[] getSchema_Domain() {
        return this.schema.domains;
    }

    public String[] getSchema_HostId() {
        return this.schema.hostIds;
    }

    public String[] getSchema_Mac() {
        return this.schema.macs;
    }

    public String[] getSchema_AppId() {
        return this.schema.appId;
    }

    public String[] getSchema_Ip() {
        return this.schema.ips;
    }

    public String[] getSchema_Browser() {
        return this.schema.browsers;
    }

    public String getSchema_Options() {
        return this.schema.options;
    }

    /**
     * Returns null rather than an empty array when there are no features. Otherwise the names keep
     * the order of the features array.
     */
    public String[] getFeatureNames() {
        if (this.features == null || this.features.length == 0) {
            return null;
        }
        String[] featureNames = new String[this.features.length];
        for (int i = 0; i < this.features.length; i++) {
            featureNames[i] = this.features[i].getFeatureName();
        }
        return featureNames;
    }

    /**
     * -372 means no feature has this name. A feature that exists but has a blank or non-numeric
     * count gives -371 from parseCount instead. findFeature runs twice, so the array is scanned
     * twice.
     */
    public int getFeature_DeviceCount(String featureName) {
        if (findFeature(featureName) != null) {
            return parseCount(findFeature(featureName).getDeviceCount());
        }
        return -372;
    }

    public String[] getFeature_AppId(String featureName) {
        if (findFeature(featureName) != null) {
            return findFeature(featureName).getAppId();
        }
        return null;
    }

    public int getFeature_UserCount(String featureName) {
        if (findFeature(featureName) != null) {
            return parseCount(findFeature(featureName).getUserCount());
        }
        return -372;
    }

    public String[] getFeature_Browser(String featureName) {
        if (findFeature(featureName) != null) {
            return findFeature(featureName).getBrowser();
        }
        return null;
    }

    public String getFeature_Options(String featureName) {
        if (findFeature(featureName) != null) {
            return findFeature(featureName).getOptions();
        }
        return null;
    }

    /**
     * Repeats the findFeature search inline, so it returns the expiry date of the first feature
     * whose name matches.
     */
    public String getFeature_ExpireDate(String featureName) {
        if (featureName == null || this.features == null) {
            return null;
        }
        for (int i = 0; i < this.features.length; i++) {
            if (this.features[i].featureName != null && this.features[i].featureName.equals(featureName)) {
                return this.features[i].getExpiredDate();
            }
        }
        return null;
    }

    // XORs characters from the end, alternating keys '4' and '\t'
    public static String unscramble(String data) {
        // Key parity is counted from the end: for length 3, index 2 uses '4', index 1 uses '\t'
        // and index 0 uses '4' again. The break stops the second XOR on odd lengths. XOR undoes
        // itself, so running the result through again restores the input.
        char[] inData = new char[data.length()];
        for (int idx_data = data.length() - 1; idx_data >= 0; idx_data--) {
            inData[idx_data] = (char) (data.charAt(idx_data) ^ '4');
            idx_data--;
            if (idx_data < 0) {
                break;
            }
            inData[idx_data] = (char) (data.charAt(idx_data) ^ '\t');
        }
        return new String(inData);
    }

    public String getResponse() {
        return this.response.text;
    }

}
