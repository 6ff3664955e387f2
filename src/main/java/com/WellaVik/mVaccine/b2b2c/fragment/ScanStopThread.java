/*
 * Background thread started by ScanDialogListener for code 8042: it logs, then calls scan on the
 * owner's scanner, keeping that call off the thread handling the dialog click.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.util.NameCodec;
import com.solrelia.smartmedic.VLog;

final class ScanStopThread extends Thread {
    final ScanProgressTask owner;

    ScanStopThread(ScanProgressTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VLog.log(owner.fragment.logTag, NameCodec.decode(""));
        if(owner.scanner != null) {
            owner.scanner.scan();
        }
    }
}
