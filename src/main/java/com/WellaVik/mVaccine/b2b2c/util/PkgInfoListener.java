package com.WellaVik.mVaccine.b2b2c.util;

import org.json.JSONArray;

/** Receives the package-information server's answer. */
public interface PkgInfoListener {
    /**
     * Gets the server's result code, its description, and the data array it returned.
     */
    void onResult(int resCode, String resDesc, JSONArray resData);
}
