/*
 * Holds a licence's header fields; the constructor ignores its License argument, so every field
 * stays null.
 */
package com.dalleria.license;

public class LicenseInfo {

    String licenseType;
    String issuedDate;
    String siteName;
    String siteCode;
    String expireDate;
    String issuer;
    String productName;
    String productVersion;
    String licenseCode;

    public LicenseInfo(License license) {
    }

}
