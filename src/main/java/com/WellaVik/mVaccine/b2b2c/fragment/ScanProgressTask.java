/*
 * Runs one compact scan as an AsyncTask. doInBackground may first run a rooting check and, for
 * some results, show a dialog and poll state until it leaves 0, or end the task at once. It then
 * hands the SmartMedic scanner a ScanProgressListener, starts the scan and blocks on
 * finishHandler's latch until that is released. Progress sent from the scan thread reaches
 * onProgressUpdate on the main thread. scanRunning, state and the dialog fields are shared between
 * the worker thread, the scan thread and the main-thread click handler set up in onPreExecute.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.StringCodec;
import com.WellaVik.mVaccine.b2b2c.util.TextCodec;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The UI scan's work (UiScanningFragment): the rooting check with its dialogs, then the scan, whose events
 * ScanProgressListener counts; the scanning screen shows the progress and gives way to the result or finish screen.
 */
final class ScanProgressTask extends AsyncTask<Void, Integer, Void> {
    final UiScanningFragment fragment;
    final Context context;
    final DBManager dbManager;
    final SmartMedicScanner scanner;
    final FinishHandler finishHandler = new FinishHandler();
    private final TextView timerText;
    private final ImageView progressView;
    ProgressDialog progressDialog;
    AlertDialog confirmDialog;
    AlertDialog resultDialog;
    Runnable retryRunnable;
    boolean retryEnabled;
    boolean restartPending;
    /**
     * Volatile because the worker thread writes these flags while the main-thread click handler
     * reads scanRunning.
     */
    volatile boolean scanRunning;
    volatile boolean running;
    /**
     * 0 while a rooting dialog waits for an answer; 2 ends the task without scanning; any other
     * nonzero value lets the scan start. The worker polls it, hence volatile.
     */
    volatile int state;
    int total;
    int scanned;
    int infected;
    int suspicious;
    String currentName;
    ArrayList<HashMap<String, String>> resultItems;
    HashMap<String, String> resultMap;

    ScanProgressTask(UiScanningFragment fragment, TextView timerText, ImageView progressView, ImageView spinnerView) {
        this.fragment = fragment;
        // The application context keeps the scanner and database from holding on to the activity.
        this.context = fragment.getActivity().getApplicationContext();
        // Only the first getInstance call in the process decides the database's name and version;
        // here it just fetches the shared instance.
        this.dbManager = DBManager.getInstance(context, null, null, 2);
        this.scanner = new SmartMedicScannerImpl(context);
        this.timerText = timerText;
        this.progressView = progressView;
        this.progressDialog = new ProgressDialog(fragment.getActivity());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Casts on each call, so the fragment must sit in a UiScanActivity; once the fragment is
     * detached getActivity() returns null.
     */
    private UiScanActivity activity() {
        return (UiScanActivity) fragment.getActivity();
    }

    private String text() {
        return context.getString(UiScanActivity.getResourceId(context, StringCodec.decode(""), TextCodec.decode("")));
    }

    /** Shows the dialog of the given ScanDialogListener code(s) on the main thread. */
    private void showDialog(final int positive, final int negative) {
        // The dialog is built and shown on the main thread because showDialog is also called from
        // doInBackground's worker thread.
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity()).setMessage(text())
                        .setCancelable(false).setPositiveButton(text(), new ScanDialogListener(ScanProgressTask.this, positive));
                // 0 means a single-button dialog, as for 939498 and for 95 when no update is
                // needed.
                if (negative != 0) {
                    builder.setNegativeButton(text(), new ScanDialogListener(ScanProgressTask.this, negative));
                }
                AlertDialog dialog = builder.create();
                // The stop-confirmation dialog is kept apart in confirmDialog so it does not
                // overwrite a rooting dialog held in resultDialog.
                if (positive == 8041) {
                    confirmDialog = dialog;
                } else {
                    resultDialog = dialog;
                }
                // Showing a window for a finishing activity would fail; the dialog is still stored
                // in its field.
                if (!activity().isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onPreExecute() {
        activity().secondaryImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Acts only while the scan runs; it stops the scan, sets restartPending and asks
                // for confirmation with the 8041/8042 dialog.
                if (scanRunning) {
                    scanner.stopScan();
                    restartPending = true;
                    showDialog(8041, 8042);
                }
            }
        });
    }

    @Override
    protected Void doInBackground(Void... params) {
        UiScanActivity act = activity();
        // the rooting check, as BackgroundScanActivity.prepareScan runs it
        if (act.resumeScan && (act.isQuickScan || act.needsUpdate || act.finishAfter)) {
            // The static check flag is set from the activity's flags before checkRooting runs.
            SmartMedicJni.checkSUFile = act.flags;
            int rooted;
            try {
                // The rooting level comes back as text; anything unparsable counts as 0, not
                // rooted.
                rooted = Integer.parseInt(scanner.checkRooting(act.isDeepScan, new String[2]));
            } catch (NumberFormatException e) {
                rooted = 0;
            }
            // The 2 bit of flags enables an extra Magisk check through the bound service, which
            // can only raise a 0 result to 1.
            if (rooted < 1 && act.serviceBound && (act.flags & 2) == 2 && VaccineHelper.checkMagisk(act.mvcService)) {
                rooted = 1;
            }
            if (rooted > 0) {
                // Levels 3 and 4, or any positive level in a quick scan, show 939498 and end
                // without scanning. For other levels, e.g. 1 with needsUpdate false, the 95 dialog
                // alone is shown and the worker waits.
                if (rooted == 3 || rooted == 4 || act.isQuickScan) {
                    showDialog(939498, 0);
                    return null;
                }
                showDialog(act.needsUpdate ? 961 : 95, act.needsUpdate ? 962 : 0);
                // Polls every 300 ms. Cancelling the task also ends the wait, and then the scan
                // still starts unless state is 2.
                while (state == 0 && !isCancelled()) {
                    SystemClock.sleep(300);
                }
                if (state == 2) {
                    return null;
                }
            }
        }
        scanner.setScanPath("");
        scanner.setScanListener(new ScanProgressListener(this));
        // Set just before startScan so the stop button works only while the scan is under way.
        scanRunning = true;
        scanner.startScan();
        try {
            // Blocks until finishHandler.finish() is called; an interrupt cancels the scan instead
            // of waiting.
            finishHandler.await();
        } catch (InterruptedException e) {
            scanner.cancelScan();
        }
        scanRunning = false;
        return null;
    }

    /** Called from the scan's thread (ScanProgressListener). */
    void publishProgress(int progress) {
        // Makes the protected AsyncTask method reachable from the listener; AsyncTask delivers the
        // value to onProgressUpdate on the main thread.
        super.publishProgress(progress);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A percentage of 0 to 100 becomes a Drawable level of 0 to 10000; e.g. 37 gives level
        // 3700 and the text "37%".
        progressView.setImageLevel(values[0] * 100);
        timerText.setText(values[0] + "%");
    }

    /** 803: shows the package being scanned. */
    Runnable createUpdate(int code, final String packageName) {
        // The runnable touches a view, so the caller must run it on the main thread.
        return new Runnable() {
            @Override
            public void run() {
                timerText.setText(packageName);
            }
        };
    }

    /** Switches the scan screen to the result (9002) or finish (9003) fragment. */
    Runnable createUpdate(int stage, int index, int[] counts) {
        return new FragmentSwitchTask(this, stage, index, counts);
    }

    /** Ends the wait of doInBackground when the scan has finished. */
    static final class FinishHandler {
        /**
         * A single count: the first finish() releases the wait and later calls do nothing, and a
         * finish() that comes before await() is not lost.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        void finish() {
            latch.countDown();
        }

        void await() throws InterruptedException {
            latch.await();
        }
    }
}
