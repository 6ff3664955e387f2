/*
 * Declares the updater for the integrity checker's engine and patterns: version and status
 * queries; settings such as certificate and install paths, handler, source and message; and steps
 * to check, download, apply, verify and roll back updates.
 */
package com.solrelia.smartmedic;

import android.os.Handler;

/**
 * Engine and pattern updater of the integrity checker; see {@link com.solrelia.smartmedic.core.SmartMedicUpdaterImpl}.
 */
public interface SmartMedicUpdater {

    String getVersion();

    String getBuildVersion();

    String getPatternVersion();

    String getDate();

    String getStatus();

    void setCertPath(String path);

    void setInstallPath(String path);

    void setUpdateOption(String option);

    void setHandler(Handler handler);

    void setSource(String source);

    void setSource(int source);

    void setMessage(String message);

    boolean isNetworkReady();

    /**
     * The network-bound steps declare NetworkNotAvailableException for when the update server
     * cannot be reached.
     */
    boolean checkUpdate() throws NetworkNotAvailableException;

    void downloadUpdate() throws NetworkNotAvailableException;

    void applyUpdate();

    boolean verifySignature();

    void rollbackUpdate();

    void loadPatterns();

    void initEngine();

    boolean checkFilePatterns();

    boolean checkAppPatterns();

    void updateEngine() throws NetworkNotAvailableException;

    void updateDualEngine();
}
