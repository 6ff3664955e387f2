/*
 * Declares the scan operations of the integrity checker: settings for option, path, level, timeout
 * and depth, then calls to start, stop, cancel and query scans, with progress going to the
 * OnScanListener passed to setScanListener.
 */
package com.solrelia.smartmedic;

/**
 * Scanner of the integrity checker; see {@link com.solrelia.smartmedic.core.SmartMedicScannerImpl}.
 */
public interface SmartMedicScanner {

    void setScanListener(OnScanListener listener);

    void setScanOption(String option);

    void setScanPath(String path);

    void setScanLevel(int level);

    void setTimeout(int seconds);

    void setDeepScan(boolean deepScan);

    void startScan();

    void startFullScan();

    void startQuickScan();

    void startLevelScan();

    boolean isScanning();

    void stopScan();

    void cancelScan();

    void scan();

    void skipRootScan();

    void release();

    String checkRooting(boolean checkFiles, String[] rootingInfo);

    String scan(String filesDir, String fileName);
}
