/*
 * Holds a constant version string that getVersion returns within the package.
 */
package com.dalleria.mopt;

public class OTPVersion {
    private static final String version = "";

    static String getVersion() {
        return version;
    }
}
