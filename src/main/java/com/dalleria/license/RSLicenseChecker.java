package com.dalleria.license;

import android.content.Context;

/**
 * Judges licence data and fills the License it is. No verification key exists in this tree,
 * so no licence can be verified: every licence is refused and the License stays empty.
 */
public class RSLicenseChecker extends License {

    private static RSLicenseChecker instance;

    private RSLicenseChecker() {
    }

    /**
     * synchronized so that two threads asking at the same time get the same single instance.
     */
    public static synchronized RSLicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new RSLicenseChecker();
        }
        return instance;
    }

    public int checkLicenseData(byte[] data) {
        // no key to verify the data against: refused
        return -1;
    }

    /**
     * Always false, which matches checkLicenseData refusing every licence.
     */
    public boolean doubleCheckLicense() {
        return false;
    }

}
