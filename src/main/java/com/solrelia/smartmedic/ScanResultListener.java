package com.solrelia.smartmedic;

import java.util.ArrayList;

/**
 * Receives the list of detected applications when a scan is complete.
 */
public interface ScanResultListener {

    /**
     * The list is raw, so its element type is not checked.
     */
    void onScanComplete(ArrayList list);
}
