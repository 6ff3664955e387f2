package com.solrelia.smartmedic;

/**
 * Receives the progress of a scan run by {@link SmartMedicScanner}.
 */
public interface OnScanListener {

    /**
     * With SmartMedicScannerImpl, count is the number of installed packages.
     */
    void onScanStart(String target, int count);

    /** One scanned item; virusName is empty when the item is clean. */
    void onScanItem(String packageName, String virusName);

    void onScanProgress(String packageName, float similarity);

    void onScanFinish(String target);

    /**
     * SmartMedicScannerImpl sends false after onScanFinish.
     */
    void onScanState(boolean running);
}
