/*
 * Shows a list of package entries read from a DBManager store, fills each row with its install
 * path, file size, label and, for short lists, icon from the PackageManager, and lets the user
 * start a system activity for each entry whose status field is empty. onCreate reads many boolean
 * extras from the launching Intent; these decide whether leaving is allowed and are copied into
 * the notification intents. Outcomes go back either as a broadcast through IntentUtil or as the
 * activity result, chosen by the action extra. onActivityResult checks whether each requested
 * package is still installed; if it is not, the row is deleted from the database and the shown
 * list, the adapter is rebuilt and notifications are updated. The static dbManager is shared by
 * all instances, created in onCreate and closed in onDestroy.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.IntentUtil;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class ResultLogActivity extends Activity {

    /**
     * Tag used by every debug log call in this class.
     */
    static String logTag = "";

    public static final int RESULT_CODE = 777;

    /**
     * The start and result notifications replace each other: runStartNotification posts START and
     * cancels RESULT, and runResultLogNotification does the reverse.
     */
    private static final int START_NOTIFY_ID = 12345;
    private static final int RESULT_NOTIFY_ID = 123456;

    private NotificationManager notificationManager;

    /**
     * Set from an extra in onCreate; gates whether updateNotification and the result paths post
     * notifications.
     */
    boolean notifyEnabled;

    public final static String EMPTY_TEXT = "";

    /**
     * Static, so every instance shares one manager; onDestroy calls closeDatabase but leaves the
     * field set, so a later onCreate reuses the same object instead of creating a new one.
     */
    private static DBManager dbManager;
    /**
     * Raw list of Map rows; a row's index doubles as the request code passed to
     * startActivityForResult.
     */
    ArrayList appList;
    private ListView listView;

    private Button cureButton, logButton;

    String source;

    /**
     * These flags come from extras in onCreate and are mostly copied unchanged into the intent
     * built by runStartNotification.
     */
    private boolean restartOnCure;
    private boolean closeOnExit;

    private boolean keepOpen;

    private boolean fromRun;
    private boolean showLauncher = false;

    private boolean fromScan = false;

    private boolean keepAlive = false;
    private boolean autoClose;
    private boolean showResult = false;
    private boolean silent = false;
    private boolean useRootCheck = false;
    private boolean keepTask = false;
    private boolean skipScan = false;

    /**
     * Decides the code sent on back: 1230 when true, 1100 otherwise.
     */
    boolean cureRequested = false;
    /**
     * When false, back and menu item 11 show showIsCureDialog instead of finishing; when true,
     * updateNotification returns early.
     */
    boolean canExit;

    private boolean cureFlag = false;

    private boolean clearNotify = false;

    /**
     * Normalized to EMPTY_TEXT in onCreate, so later equalsIgnoreCase calls never see null.
     */
    String action = EMPTY_TEXT;

    /**
     * Indices (stored as strings) into appList for which cureApp started an activity, added from
     * the highest index down.
     */
    ArrayList pendingPositions;
    /**
     * Cap on rows; at or above it the list is reloaded with getVListWithLimit and icons are
     * skipped when the list is larger.
     */
    private final int maxItems = 100;

    AlertDialog dialog;
    
    /**
     * -1 means no entry matched; otherwise it holds the lowest matching index, because the scan
     * runs downward and overwrites each time. Example: rows 2 and 5 match, the loop sees 5 then 2,
     * so pendingIndex ends as 2.
     */
    int pendingIndex = -1;

    /**
     * Finds the rows whose status field is empty, records their positions and starts one activity
     * per row for its package, using the row index as request code.
     */
    void cureApp() {

        if (Global.debug)
            Log.d(logTag, BannerItem.decode(""));

        pendingIndex = -1;
        for (int i=appList.size()-1; i>=0; i--) {

            Map<String, String> app_info = (Map<String, String>) appList
                    .get(i);

            if (app_info.get(BannerItem.decode("")).equals(EMPTY_TEXT)) {
                pendingIndex = i;
            }
        }

        try {
            // No matching row: a toast is shown; getResourceId returns 0 for a missing resource
            // and getString(0) would throw, which the catch absorbs so the method carries on.
            if (pendingIndex == -1) {

                Toast.makeText(getApplicationContext(),

                getString(getResourceId(BannerItem.decode(""),
                        BannerItem.decode(""))),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Replaced on every call, so only the latest batch of requests is checked in
        // onActivityResult.
        pendingPositions = new ArrayList();
        for (int i=appList.size()-1; i>=0; i--) {

            Map<String, String> app_info = (Map<String, String>) appList
                    .get(i);

            if (app_info.get(BannerItem.decode("")).equals(EMPTY_TEXT)) {
                String app_pname = app_info.get(BannerItem.decode(""));

                if (Global.debug)
                    Log.d(EMPTY_TEXT, BannerItem.decode("") + app_pname);

                /* Mark this position as a request flag */
                pendingPositions.add(String.valueOf(i));

                // The intent's data is a URI built from a prefix plus the package name; activities
                // start for higher positions first because i counts down.
                Intent intentCure = new Intent(BannerItem.decode(""));

                intentCure.setData(Uri
                        .parse(BannerItem.decode("") + app_pname));
                /*
                 * activity should be displayed with
                 * startActivityForResult
                 */
                startActivityForResult(intentCure, i);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Reloads rows on every resume: if the current list already holds maxItems or more, the
     * limited query is used; otherwise the full list. Example: 100 rows gives the limited load, 40
     * rows the full one.
     */
    protected void onResume() {
        if (Global.debug)
            Log.d(logTag, BannerItem.decode("") + appList);

        PackageManager pm = getApplicationContext().getPackageManager();

        if (appList != null && appList.size() >= maxItems) {
            appList = dbManager.renewalVList(pm, dbManager.getVListWithLimit(maxItems));
        }
        else {
            appList = dbManager.renewalVList(pm, dbManager.getVList());
        }

        if (Global.debug)
            Log.d(logTag, BannerItem.decode("") + appList.size());

        // Empty list: the notification is updated and code 1000 is sent, yet an empty adapter is
        // still set below.
        if (appList.size() < 1) {

            updateNotification();

            /* Set No malware found result code */
            sendResultCode(1000);

        }
        // Unlike onCreate, rows whose package info fails to load are kept here rather than
        // removed.
        if(appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                if (appList.size() > maxItems) {
                    loadBaseInfo((Map<String, String>) appList.get(i), false);
                } else {
                    loadBaseInfo((Map<String, String>) appList.get(i), true);
                }
            }
            ResultLogAdapter resultLogAdapter = new ResultLogAdapter(this,
                    this, getResourceId(BannerItem.decode(""),
                    BannerItem.decode("")), appList);
            listView.setAdapter(resultLogAdapter);
        }

        // The base onResume runs only after the adapter is replaced.
        super.onResume();
    }

    /**
     * The menu is cleared and rebuilt each time; ids 10 and 11 are handled in
     * onOptionsItemSelected (10 runs cureApp, 11 exits).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();

        menu.add(Menu.FIRST, 10, Menu.FIRST, getString(

        getResourceId(BannerItem.decode(""),
                BannerItem.decode(""))));
        menu.add(Menu.FIRST, 11, Menu.FIRST, getString(

        getResourceId(BannerItem.decode(""),
                BannerItem.decode(""))));
        return true;
    }

    /**
     * Fills the row in place with the source path, file size, label and optionally the icon;
     * returns true only when all steps succeed. Any exception, such as an uninstalled package or
     * an unreadable file, is swallowed and false is returned, leaving the keys put before the
     * failure.
     */
    boolean loadBaseInfo(Map map, boolean canLoadIcon) {
        boolean isLoaded = false;

        String pname = (String) map.get(BannerItem.decode(""));

        PackageInfo pkginfo;
        long fSize = 0;

        try {

            pkginfo = getPackageManager().getPackageInfo(pname, 0);
            ApplicationInfo app_info = pkginfo.applicationInfo;

            FileInputStream fis = new FileInputStream(app_info.sourceDir);

            // Size comes from the FileChannel of the opened APK path, in bytes.
            fSize = fis.getChannel().size();
            map.put(BannerItem.decode(""), app_info.sourceDir);
            map.put(BannerItem.decode(""), String.valueOf(fSize));

            map.put(BannerItem.decode(""), app_info.loadLabel(
                    getPackageManager()).toString());

            if (canLoadIcon) {
                // The map is raw, so a Drawable can be stored even though callers cast rows to
                // Map<String, String>; that value must not be read as a String.
                map.put(BannerItem.decode(""),
                        app_info.loadIcon(getPackageManager()));
            }
            fis.close();

            isLoaded = true;
        } catch (Exception e) {
        }

        return isLoaded;
    }

    /**
     * Builds the screen from the stored list, sends the empty-list result or posts the result
     * notification, wires both buttons and drops rows whose package info can't be loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));
        // Zero animation resources turn off the enter transition, matching onPause.
        overridePendingTransition(0, 0);
        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext(),
                    BannerItem.decode(""), null, 2);
        }

        // Extras not supplied fall back to defaults: restartOnCure, closeOnExit, keepOpen,
        // fromRun, autoClose and canExit default to true, the rest to false.
        Intent intent = getIntent();

        source = intent.getStringExtra(BannerItem.decode(""));

        restartOnCure = intent.getBooleanExtra(BannerItem.decode(""),
                true);
        closeOnExit = intent.getBooleanExtra(BannerItem.decode(""),
                true);
        keepOpen = intent.getBooleanExtra(BannerItem.decode(""), true);
        fromRun = intent.getBooleanExtra(BannerItem.decode(""), true);
        showLauncher = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        fromScan = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        keepAlive = intent.getBooleanExtra(BannerItem.decode(""), false);
        autoClose = intent.getBooleanExtra(BannerItem.decode(""),
                true);
        showResult = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        silent = intent.getBooleanExtra(BannerItem.decode(""), false);
        useRootCheck = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        keepTask = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        skipScan = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        cureRequested = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        canExit = intent.getBooleanExtra(BannerItem.decode(""), true);
        cureFlag = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        clearNotify = intent.getBooleanExtra(BannerItem.decode(""),
                false);
        notifyEnabled = intent.getBooleanExtra(BannerItem.decode(""), false);
        action = intent.getStringExtra(BannerItem.decode(""));

        PackageManager pm = getApplicationContext().getPackageManager();
        appList = dbManager.renewalVList(pm, dbManager.getVList());

        if (action == null)
            action = EMPTY_TEXT;

        if (Global.debug)
            Log.d(logTag, BannerItem.decode("") + appList.size());

        // Either the no-result path runs or, when the action extra matches and notifications are
        // enabled, the result notification is posted; never both.
        if (appList.size() < 1) {

            updateNotification();

            /* Set No malware found result code */
            sendResultCode(1000);

        } else {
            if (action
                    .equalsIgnoreCase(BannerItem.decode(""))
                    && notifyEnabled == true) {
               runResultLogNotification();
            }
        }

        listView = (ListView) findViewById(android.R.id.list);
        // Counted before any truncation, so the tip text below shows the full number of stored
        // rows.
        int itemCount = appList.size();
        // At ten or more rows a tip is shown; a missing view throws inside the try and is silently
        // ignored.
        if(itemCount >= 10) {
            try {
                TextView tipView = (TextView) findViewById(
                getResourceId(BannerItem.decode(""),
                        BannerItem.decode("")));
                tipView.setText(itemCount + BannerItem.decode(""));
                tipView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
        }

        // Example: 150 stored rows leave itemCount at 150 for the tip, while the displayed list is
        // reloaded through the limited query.
        if(itemCount >= maxItems) {
            appList = new ArrayList();
            appList = dbManager.renewalVList(pm, dbManager.getVListWithLimit(maxItems));
        }



        /* Attach button listeners */
        cureButton = (Button) findViewById(getResourceId(
                BannerItem.decode(""),
                BannerItem.decode("")));

        cureButton.setOnClickListener(new CureAppClickListener(this));

        logButton = (Button) findViewById(getResourceId(
                BannerItem.decode(""),
                BannerItem.decode("")));

        logButton.setOnClickListener(new ResultLogClickListener(this));

        // After remove, i is decremented so the row shifted into that index is examined next.
        // Example: removing index 3 makes i 2, the loop increments it back to 3.
        if( appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                if (appList.size() > maxItems) {
                    if (!loadBaseInfo(
                            (Map<String, String>) appList.get(i), false)) {
                        /* Drop entries whose package info could not be loaded */
                        appList.remove(i--);
                    }
                } else {
                    if (!loadBaseInfo((Map<String, String>) appList.get(i),
                            true)) { // Load
                        // every
                        // icon

                        appList.remove(i--);
                    }
                }
            }

            if (Global.debug)
                Log.d(logTag, BannerItem.decode("") + appList.size());

            ResultLogAdapter resultLogAdapter = new ResultLogAdapter(this,
                    this, getResourceId(BannerItem.decode(""),
                    BannerItem.decode("")), appList);

            // A failure to attach the adapter is printed and the screen is left without one.
            try {
                listView.setAdapter(resultLogAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Looked up again so the final text overwrites the earlier tip; a null view is skipped.
        TextView tipView = (TextView) findViewById(getResourceId(
        BannerItem.decode(""),
                        BannerItem.decode("")));
        if (tipView != null) {
            tipView.setText(BannerItem.decode("") +
                    itemCount
                            + getString(getResourceId(
                            BannerItem.decode(""),
                            BannerItem.decode("")))
            );
        }
    }


    /**
     * Removes one key from the row in place and returns the same map; used before posting the
     * result notification and before rows are reloaded after a removal.
     */
    Map<String, String> loadBaseInfo_noti(Map<String, String> map) {
        String pname = map.get(BannerItem.decode(""));

        try {

            map.remove(BannerItem.decode(""));

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Dismissing the dialog first keeps it from outliving the window; the shared database is then
     * closed.
     */
    @Override
    protected void onDestroy() {

        if (dialog != null) {
            dialog.dismiss();
        }

        if(dbManager != null) {
            dbManager.closeDatabase();
        }

        super.onDestroy();
    }

    /**
     * The dialog is not cancelable, so the user must choose the positive (CureDialogExitListener)
     * or negative (ResultRetryClickListener) button; it is shown only while the activity is not
     * finishing, since showing on a finishing window can fail.
     */
    public void showIsCureDialog() {
        dialog = new AlertDialog.Builder(this)
                .setTitle(EMPTY_TEXT)
                .setMessage(getString(getResourceId(BannerItem.decode(""),
                        BannerItem.decode(""))))
                .setCancelable(false)
                .setPositiveButton(getString(getResourceId(BannerItem.decode(""), BannerItem.decode(""))), new CureDialogExitListener(this))
                .setNegativeButton(getString(getResourceId(BannerItem.decode(""), BannerItem.decode(""))), new ResultRetryClickListener(this))
                .create();

        if (!isFinishing()) {
            if(dialog != null) {
                dialog.show();
            }
        }

    }

    /**
     * Order matters: the broadcast goes first, any open dialog is dismissed, then either the
     * result code is set before finish so the caller receives it, or the dialog is shown again.
     */
    @Override
    public void onBackPressed() {
        if(Global.useBroadcast) {
            sendResultBroadcast(BannerItem.decode(""));
        }

        if(dialog != null) {
            dialog.dismiss();
        }

        if (canExit) {
            if (cureRequested) {
                sendResultCode(1230);
            } else {
                sendResultCode(1100);
            }
            super.finish();
        } else {
            showIsCureDialog();
        }
    }

    /**
     * Item 11 breaks out and returns false even after handling the exit; item 10 returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 10: {
            cureApp();
            return true;
        }
        case 11: {
            if(canExit) {
                sendResultCode(1100);
                finish();
            } else {
                showIsCureDialog();
            }

            break;
        }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Acts only when the request code equals pendingIndex, i.e. the returning activity was started
     * for the lowest pending position; it then checks every pending position, not just that one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(Global.debug) { Log.d(logTag, BannerItem.decode("")); }

        if(pendingIndex > -1 && pendingIndex == requestCode) {

            if (Global.debug)
                Log.d(logTag, BannerItem.decode("") + pendingIndex);

            if (Global.debug)
                Log.d(logTag, BannerItem.decode("") + requestCode);

            // requestCode : pendingPositions position.
            PackageManager pm = getPackageManager();
            for (int i = 0; i < pendingPositions.size(); i++) {
                // Positions were stored highest first, so removing a higher index never shifts the
                // lower indices still waiting in the list.
                int position = Integer.parseInt((String) pendingPositions
                        .get(i));

                if (Global.debug)
                    Log.d(logTag, BannerItem.decode("") + position);

                Map<String, String> app_info = (Map<String, String>) appList
                        .get(position);
                String app_pname = app_info
                        .get(BannerItem.decode(""));

                if (Global.debug)
                    Log.d(logTag, BannerItem.decode("") + app_pname);

                try {

                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed; the null check routes the same case into the catch, so the catch
                    // block handles a removed package.
                    PackageInfo pkginfo = pm.getPackageInfo(app_pname, 0);

                    if (pkginfo == null) {
                        throw new Exception();
                    }
                    // Package still installed: only a broadcast is sent and the row stays.
                    if (Global.useBroadcast) {
                        sendResultBroadcast(BannerItem.decode(""));
                    }

                } catch (Exception e) {

                    String pname = app_info
                            .get(BannerItem.decode(""));
                    // The row is removed from the database by package name and from the shown list
                    // by position, keeping both in step.
                    dbManager.deleteVList(pname); // DB remove
                    appList.remove(position); // display list remove

                    // When exit is blocked, each remaining row has one key stripped and is
                    // reloaded, without icons when the list exceeds maxItems.
                    if(!canExit) {

                        for (int j =0; j<appList.size(); j++) {
                            loadBaseInfo_noti((Map<String, String>) appList.get(j));
                        }
                        for (int j =0; j<appList.size(); j++) {
                            if (appList.size() > maxItems) {
                                loadBaseInfo((Map<String, String>) appList.get(j), false);
                            } else {
                                loadBaseInfo((Map<String, String>) appList.get(j), true);
                            }
                        }
                    }

                    if (Global.useBroadcast) {
                        sendResultBroadcast(BannerItem.decode(""));
                    }

                    // finish does not stop this method, so updateNotification and the adapter
                    // rebuild below still run after the 1010 code is set.
                    if (appList.size() < 1) { // if there is not any
                        // item in list

                        // no scan item
                        sendResultCode(1010);

                        finish();

                        updateNotification();

                    } else {

                        if(!canExit && notifyEnabled == true) {
                            runResultLogNotification();
                        }
                    }

                    // The adapter is rebuilt after each removal so the list view reflects the
                    // shortened list.
                    ResultLogAdapter llAdapter = new ResultLogAdapter(this, this, getResourceId(BannerItem.decode(""), BannerItem.decode("")),  appList);

                    listView.setAdapter(llAdapter);
                }
            }
        }

    }

    /**
     * Posts a notification that reopens BackgroundScanActivity with this activity's flags, then
     * cancels the result notification; with clearNotify both are cancelled right after posting.
     */
    public void runStartNotification() {
        String contentTitle = getString(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));
        String contentText = getString(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));
        String ticker = getString(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));

        Intent notificationIntent = new Intent(this,
                BackgroundScanActivity.class);
        notificationIntent.putExtra(BannerItem.decode(""), source);
        notificationIntent.putExtra(BannerItem.decode(""), false);
        notificationIntent.putExtra(BannerItem.decode(""), restartOnCure);
        notificationIntent.putExtra(BannerItem.decode(""), closeOnExit);
        notificationIntent.putExtra(BannerItem.decode(""), keepOpen);
        notificationIntent.putExtra(BannerItem.decode(""), fromRun);
        notificationIntent.putExtra(BannerItem.decode(""), keepAlive);
        notificationIntent.putExtra(BannerItem.decode(""), showLauncher);
        notificationIntent.putExtra(BannerItem.decode(""), fromScan);
        notificationIntent.putExtra(BannerItem.decode(""), autoClose);
        notificationIntent.putExtra(BannerItem.decode(""),
                silent);

        notificationIntent.putExtra(BannerItem.decode(""), showResult);
        notificationIntent.putExtra(BannerItem.decode(""), keepTask);
        notificationIntent.putExtra(BannerItem.decode(""), skipScan);

        // NEW_TASK is needed to start from a notification; CLEAR_TOP with SINGLE_TOP reuses a
        // running instance instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Resources appR;

        BannerItem.decode("");
        String drawable = BannerItem.decode("");

        appR = this.getResources();

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; request code 0
        // is also used by runResultLogNotification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // getIdentifier returns 0 when the drawable name isn't found, and that 0 is passed on as
        // the icon id.
        Notification notification = NotificationUtil.buildNotification(
                getApplicationContext(), contentIntent, contentTitle,
                contentText, ticker, appR.getIdentifier(
                        drawable, BannerItem.decode(""), getPackageName()), cureFlag,
                silent);

        notificationManager = (NotificationManager) getSystemService(BannerItem.decode(""));
        notificationManager
                .notify(START_NOTIFY_ID, notification);
        notificationManager.cancel(RESULT_NOTIFY_ID);

        if (clearNotify) {

            notificationManager = (NotificationManager) getSystemService(BannerItem.decode(""));

            if (notificationManager != null) {

            notificationManager
                    .cancel(START_NOTIFY_ID);
            notificationManager
                    .cancel(RESULT_NOTIFY_ID);
            }
        }
    }

    /**
     * Example: back with cureRequested true sends 1230, which is broadcast through IntentUtil when
     * the action matches, otherwise set as the activity result.
     */
    void sendResultCode(int code) {
        if (action != null
                && action
                        .equalsIgnoreCase(BannerItem.decode(""))) {

            IntentUtil.broadcastResult(getApplicationContext(), code);
        } else {
            setResult(code);
        }
    }

    /**
     * The parameter shadows the action field and becomes the extra's value; nothing is sent unless
     * source matches and Global.useBroadcast is on, even though callers check that flag too.
     */
    void sendResultBroadcast(String action) {
        if (BannerItem.decode("").equals(source)
                && Global.useBroadcast) {

            Intent completedIntent = new Intent();

            completedIntent.setAction(EMPTY_TEXT);
            completedIntent.putExtra(BannerItem.decode(""), action);
            sendBroadcast(completedIntent);
        }
    }

    /**
     * Posts a notification that reopens this activity; one key is first stripped from every row,
     * then the start notification is cancelled and the result one posted under its own id.
     */
    public void runResultLogNotification() {

        String contentTitle = getString(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));

        String contentText = getString(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));

        String ticker = getString(getResourceId(BannerItem.decode(""),
                BannerItem.decode("")));

        Intent notificationIntent = new Intent(this, ResultLogActivity.class);
        if(appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                loadBaseInfo_noti((Map<String, String>) appList.get(i));
            }
        }

        notificationIntent.putExtra(BannerItem.decode(""),
                source);
        notificationIntent.putExtra(BannerItem.decode(""), false);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Resources appR;

        BannerItem.decode("");
        String drawable = BannerItem.decode("");

        appR = this.getResources();

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = NotificationUtil.buildNotification(
                getApplicationContext(), contentIntent, contentTitle,
                contentText, ticker, appR.getIdentifier(
                        drawable, BannerItem.decode(""), getPackageName()), cureFlag,
                silent);

        notificationManager = (NotificationManager) getSystemService(BannerItem.decode(""));
        notificationManager.cancel(START_NOTIFY_ID);
        notificationManager.notify(RESULT_NOTIFY_ID, notification);
    }

    /**
     * Returns early when source matches while the action does not, or when exit is allowed;
     * otherwise posts the start notification or, with notifications off, cancels the result one.
     */
    private void updateNotification() {
        if (BannerItem.decode("").equals(source)
                && !action
                        .equalsIgnoreCase(BannerItem.decode(""))) {
            return;
        } else if (canExit) {
            return;
        }

        if(notifyEnabled == true) {
            runStartNotification();
        } else {
            notificationManager = (NotificationManager) getSystemService(BannerItem.decode(""));
            notificationManager.cancel(RESULT_NOTIFY_ID);
        }
    }

    /**
     * Reads a classpath resource at a prefix plus name and wraps the decoded bitmap; the stream is
     * closed afterwards when it was found.
     */
    public static Drawable loadDrawable(Class resClass, String name) {
        InputStream is = resClass.getResourceAsStream(BannerItem.decode("")
                + name);
        BitmapDrawable bd = new BitmapDrawable(is);
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bd;
    }

    /**
     * Arguments are type then name, swapped into getIdentifier(name, type, package); the result is
     * 0 when nothing matches, and passing 0 to getString or findViewById gives an exception or
     * null.
     */
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
