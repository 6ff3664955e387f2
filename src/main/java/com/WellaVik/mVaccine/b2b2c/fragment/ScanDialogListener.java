/*
 * Handles dialog button clicks for a scan, choosing the action from the code fixed at construction
 * and ignoring which button was pressed. Each known code first dismisses the owner's result or
 * confirm dialog if present, then sets an activity result and owner flags or stops the running
 * work; an unknown code does nothing.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.LogCodec;
import com.solrelia.smartmedic.VLog;

final class ScanDialogListener implements DialogInterface.OnClickListener {
	final ScanProgressTask owner;
	final int code;
	
	ScanDialogListener(ScanProgressTask owner, int code) {
		this.owner = owner;
		this.code = code;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        // Code 95 sets result 1220 and state 1 and leaves the activity open.
        if(code == 95) {
            if(owner.resultDialog != null) {
                owner.resultDialog.dismiss();
            }
            owner.fragment.getActivity().setResult(1220);
            owner.state = 1;
        } else if(code == 961) {
            // Code 961 finishes with result 1210 and sets state 2, while 962 below sets the same
            // result but keeps the activity open with state 1.
            if(owner.resultDialog != null) {
                owner.resultDialog.dismiss();
            }
            owner.fragment.getActivity().setResult(1210);
            owner.fragment.getActivity().finish();
            owner.state = 2;
        } else if(code == 962) {
            if(owner.resultDialog != null) {
                owner.resultDialog.dismiss();
            }
            owner.fragment.getActivity().setResult(1210);
            owner.state = 1;
        } else if(code == 8041) {
            if(owner.confirmDialog != null) {
                owner.confirmDialog.dismiss();
            }
            // Code 8041 logs and stops the scanner when one exists, cancels the fragment's scan
            // task, and finishes with result 1230.
            if(owner.scanner != null) {
                VLog.log(owner.fragment.logTag, LogCodec.decode(""));
                owner.scanner.cancelScan();
            }
            owner.fragment.scanTask.cancel(true);
            owner.fragment.getActivity().setResult(1230);
            owner.fragment.getActivity().finish();
        } else if(code == 8042) {
            // Code 8042 runs ScanStopThread off the click thread and clears restartPending and
            // scanRunning; no result is set and the activity stays open.
            if(owner.confirmDialog != null) {
                owner.confirmDialog.dismiss();
            }
            (new ScanStopThread(owner)).start();
            owner.restartPending = false;
            owner.scanRunning = false;
        } else if(code == 939498) {
            // Code 939498 finishes with result 1200.
            if(owner.resultDialog != null) {
                owner.resultDialog.dismiss();
            }
            owner.fragment.getActivity().setResult(1200);
            owner.fragment.getActivity().finish();
        }
    }
}
