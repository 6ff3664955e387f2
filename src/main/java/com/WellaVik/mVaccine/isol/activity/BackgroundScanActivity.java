/*
 * Runs one scan session as an activity. onCreate reads dozens of intent extras into fields,
 * prepares the shared DBManager and the updater, may bind a rooting-check service, posts an
 * ongoing notification and starts a BackgroundScanThread. prepareScan and onRootingCheckDone sleep
 * or wait on their calling thread, and they reach the screen only by posting numeric message codes
 * to handler. handleMessage turns each code into a progress update, dialog, toast or finish. When
 * the activity is already finishing, it hands the dialog text to BackgroundScan instead. Results
 * are reloaded from the DBManager list, shown as a notification, passed to the static
 * ScanResultListener, and in background mode also broadcast.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.BannerCallback;
import com.WellaVik.mVaccine.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.IntentUtil;
import com.WellaVik.mVaccine.b2b2c.util.MainBannerAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.WellaVik.mVaccine.b2b2c.util.RenewPackageThread;
import com.WellaVik.mVaccine.b2b2c.util.StringKeys;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own BannerCallback, so the banner tasks started from the about layout report back to
 * onSetBannerImage and onExeBannerDownloadAsyncTask on this instance.
 */
public final class BackgroundScanActivity extends Activity implements BannerCallback {

	public static final int REQUEST_RESULT_LOG = 102;
	/**
	 * Static, so a listener set through SetScanListener stays set across activity instances until
	 * it is replaced; showScanResultDialog hands it a freshly reloaded result list.
	 */
	private static ScanResultListener scanResultListener;
	/**
	 * Values 0 and 1 match the literals prepareScan writes to rootCheckResult; 0 keeps its wait
	 * loop polling.
	 */
	public static final int ROOT_CHECK_WAIT = 0;
	/**
	 * For this request code onRootingCheckDone skips the progress dialog, the dual engine update,
	 * the full download and the version toasts, but still runs updateEngine when needUpdate is
	 * set.
	 */
	public static final int REQUEST_CODE_CHECK_ONLY = 101;
	/**
	 * Static and created at most once per process by onCreate, so every instance shares it; each
	 * onCreate clears its list before this run writes to it, and onDestroy closes its database.
	 */
	static DBManager dbManager;
	/**
	 * Static so one instance can cancel a toast shown by another; showToastLayout builds a new
	 * toast only while this is null, and dismissToast resets it.
	 */
	public static Toast toast;
	/**
	 * Id of the ongoing notification, posted by startBackgroundService and cancelled when the
	 * result notification is posted and by handler code 20.
	 */
	static final int NOTIFICATION_ID_SCAN = 12345;
	public static final int ROOT_CHECK_PASS = 1;
	static final int NOTIFICATION_ID_RESULT = 123456;
	/**
	 * Start toast delay in milliseconds is scanDelay * scanDelayUnit = 10 * 1000 = 10000 in
	 * foreground mode and 2 * scanDelayUnit = 2000 in background mode; both fields are public and
	 * mutable.
	 */
	public static long scanDelayUnit = 1000L;
	public static final int ROOT_CHECK_FAIL = 2;
	public static long scanDelay = 10L;
	/**
	 * onRootingCheckDone skips only the updateEngine step for this request code.
	 */
	public static final int REQUEST_CODE_NO_UPDATE = 103;
	/**
	 * prepareScan writes this field, 0 before the check and 1 when the check passes, and then
	 * polls it. Being static, it is shared by all instances.
	 */
	public static int rootCheckResult;
	static String TAG = "";
	/**
	 * Request code for ResultLogActivity; onActivityResult copies the result code and finishes
	 * only for this value.
	 */
	public static final int REQUEST_CODE_RESULT_LOG = 777;
	static ReentrantLock checkRootLock = new ReentrantLock();

	private TextView installedDateView;
	private boolean scanAtStart;
	private String packageName;
	String scanSource;
	boolean serviceBound;
	private boolean isFromBackground;
	private boolean isRunFgOrBg;
	boolean scanRootingApps;
	AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	/**
	 * Seconds. onCreate raises 1 or 2 to 3, and prepareScan cancels both notifications after
	 * max(0, value - 4) seconds once a rooting detection occurs.
	 */
	private int rootingDelayExit;
	private TextView resultCountView;
	private boolean checkRemoteControl;
	private boolean showRootingAppName;
	private TextView statusView;
	private boolean showProgress;
	/**
	 * Rows from dbManager.renewalVList; each row is a Map that loadBaseInfo fills in place with
	 * the APK path, its size and the app label.
	 */
	ArrayList scanResultList;
	int resultCount;
	String currentTarget;
	private ImageView progressBarImage;
	/**
	 * When bit value 2 is set, onCreate binds the isol service and prepareScan adds the
	 * service-side check. The whole value is also copied into the native layer's checkSUFile
	 * before checkRooting.
	 */
	private int scanFlags;
	SmartMedicScannerImpl scanner;
	NotificationManager notificationManager;
	private TextView scannedCountView;
	private ImageButton closeButton;
	private AlertDialog resultDialog;
	Map resultMap;
	boolean showCloseButton;
	private TextView versionView;
	private boolean showLog;
	int totalCount;
	private boolean showIcon;
	SmartMedicUpdater updater;
	private boolean checkRootingFiles;
	private AlertDialog startDialog;
	private String scanAction;
	private BannerCallback bannerCallback;
	int scannedCount;
	boolean scanOnly;
	private TextView messageView;
	private boolean checkRooting;
	boolean scanFiles;
	boolean runFromService;
	private String scanOption;
	IMvcIsolService rootingService;
	/**
	 * prepareScan runs the rooting check only when at least one of these three alert flags is
	 * true; onCreate turns showRootingAlert on when rooting is checked and none is set.
	 */
	private boolean showUpdateDialog = false;
	private boolean showRootingAlert = false;
	private boolean showWarningAlert = false;
	private boolean isResultRun = false;
	private boolean scanning = false;
	private boolean showNotification = false;
	private boolean finishAfterScan = false;
	String actionName = "";
	int scanMode = 1;
	private int scanLevel = 1;
	private String updateOption = "";
	private boolean showNotify = true;
	private boolean showToast = true;
	private boolean showWarning = true;
	/**
	 * showUpdateProgress, needUpdate and needFullUpdate are never assigned in this class, so they
	 * stay false unless other code in the package writes them; they gate the steps in
	 * onRootingCheckDone.
	 */
	boolean showUpdateProgress = false;
	boolean needUpdate = false;
	boolean needFullUpdate = false;
	/**
	 * Only read by showScanStopDialog to decide whether to stop the scanner; this class never
	 * assigns it.
	 */
	boolean scanRunning = false;
	public String updateMessage = "";
	public String rootingMessage = "";
	public String warningMessage = "";
	public String dialogTitle = "";
	private boolean backgroundScan = false;
	private boolean showAbout = false;
	/**
	 * Becomes true only when the about layout is shown; until then onBackPressed ignores the back
	 * key.
	 */
	private boolean canBack = false;
	private boolean showStartDialog = true;
	/**
	 * Set by taskResult and onActivityResult; once it is true, startScanner does not overwrite the
	 * result with 1000.
	 */
	public boolean scanFinished = false;
	public boolean scanNow = false;
	private boolean renewList = false;
	private String renewPackage = "";
	boolean showDebug = false;
	String lastPackage = "";
	private boolean useSmartMedic = true;
	/**
	 * Copied into the library before init and checked by verifyLicense; nothing in this class sets
	 * it to true.
	 */
	private boolean licenseCheck = false;
	String rootingAppName = "";
	/**
	 * Worker-side methods here post message codes to this handler instead of touching views or
	 * dialogs directly.
	 */
	final BackgroundScanHandler handler = new BackgroundScanHandler(this);
	/**
	 * onDestroy unbinds this connection only if serviceBound is true, and this class never sets
	 * serviceBound itself.
	 */
	private ServiceConnection serviceConnection = new BackgroundServiceConnection(this);

	// 핸들러로 전달된 메시지 처리
	void handleMessage(Message msg) {
		String target = "";
		// Codes 0 and 1 redraw the progress screen from scannedCount, totalCount and
		// currentTarget; 0 also redraws the result count, while 1 leaves it as it is.
		if (msg.what == 0 || msg.what == 1) {
			if (progressBarImage == null) return; // no progress layout is shown, so the progress views stay unset
			progressMaxTerm();
			if (currentTarget != null) {
				// Targets up to 28 characters are shown whole. Longer ones keep the first 10 and
				// the last 15 characters around a separator, so a 40-character path shows
				// characters 0-9, the separator, then 25-39.
				if (currentTarget.length() <= 28) {
					target = currentTarget;
				} else {
					target = currentTarget.substring(0, 10) + DeviceIdStore.decode("")
							+ currentTarget.substring(currentTarget.length() - 15);
				}
			}
			messageView.setText(StringKeys.decode("") + target);
			scannedCountView.setText(DeviceIdStore.decode("") + scannedCount);
			if (msg.what == 0) {
				resultCountView.setText(StringKeys.decode("") + resultCount);
			}
			return;
		}

		switch (msg.what) {
			case 3:
				if (closeButton != null) closeButton.setEnabled(true);
				break;
			// A non-cancelable notice whose only button closes it through
			// BackgroundDismissClickListener.
			case 4: {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(StringKeys.decode(""))
						.setMessage(DeviceIdStore.decode(""))
						.setCancelable(false)
						.setPositiveButton(StringKeys.decode(""), new BackgroundDismissClickListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dialog.show();
				}
				break;
			}
			// Code 5 cancels any custom toast so it does not stay on screen after the activity,
			// then finishes with result 1000.
			case 5:
				Global.ToastMessage(getApplicationContext(), 5);
				setResult(1000);
				dismissToast();
				finish();
				break;
			case 6:
				showScanStartDialog();
				break;
			case 9:
				Global.ToastMessage(getApplicationContext(), 9);
				break;
			case 10:
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(DeviceIdStore.decode(""));
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
				break;
			// Code 11 dismisses whichever dialog progressDialog last referred to, along with the
			// start dialog from code 6; onRootingCheckDone posts it after each update step.
			case 11:
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
				if (startDialog != null && !isFinishing()) {
					startDialog.dismiss();
				}
				break;
			// With the start dialog option on, code 12 only shows a toast; otherwise it opens a
			// spinner dialog.
			case 12:
				if (showStartDialog) {
					Global.ToastMessage(getApplicationContext(), 12);
					break;
				}
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(StringKeys.decode(""));
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
				break;
			case 13:
				Global.ToastMessage(getApplicationContext(), 13);
				break;
			case 14:
				Global.ToastMessage(getApplicationContext(), 14);
				break;
			case 15:
				Global.ToastMessage(getApplicationContext(), 15);
				break;
			// Removes both the ongoing and the result notification. prepareScan posts it after the
			// rooting delay, and startBackgroundService posts it 2 s after start when
			// finishAfterScan is set.
			case 20:
				notificationManager = (NotificationManager) getSystemService(DeviceIdStore.decode(""));
				if (notificationManager != null) {
					notificationManager.cancel(NOTIFICATION_ID_SCAN);
					notificationManager.cancel(NOTIFICATION_ID_RESULT);
				}
				break;
			// Codes 92-98 and 200 follow one pattern: show a non-cancelable dialog while the
			// activity is alive, or, if it is already finishing, pass the same text and a request
			// code to BackgroundScan through launchBackgroundScan. prepareScan sends 92 when the
			// license check fails.
			case 92: {
				String message = getString(getResourceId(StringKeys.decode(""), DeviceIdStore.decode("")));
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setMessage(message).setCancelable(false)
						.setPositiveButton(getString(getResourceId(StringKeys.decode(""), DeviceIdStore.decode(""))),
								new BackgroundAllowClickListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1240, message);
				}
				break;
			}
			// prepareScan sends code 93 when the rooting check returns 4, and code 94 when it
			// returns 3.
			case 93: {
				String message;
				// With showRootingAppName on, the app name that prepareScan resolved is placed in
				// front of the resource text.
				if (showRootingAppName) {
					message = rootingAppName + StringKeys.decode("")
							+ getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				} else {
					message = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				}
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setMessage(message).setCancelable(false)
						.setPositiveButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new BackgroundScanCancelListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1200, message);
				}
				break;
			}
			case 94: {
				String message = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setMessage(message).setCancelable(false)
						.setPositiveButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new BackgroundExitListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1200, message);
				}
				break;
			}
			case 95: {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setMessage(warningMessage).setCancelable(false)
						.setPositiveButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new ScanAlertListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1220, warningMessage);
				}
				break;
			}
			// prepareScan sends 96 for a detection when showRootingAlert is set, and 95 when only
			// showWarningAlert is set; 98 is used when showUpdateDialog is set.
			case 96: {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setMessage(rootingMessage).setCancelable(false)
						.setPositiveButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new BackgroundScanCloseListener(this))
						.setNegativeButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new BackgroundScanDismissListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1210, rootingMessage);
				}
				break;
			}
			// When renewList is set with a non-empty renewPackage, a RenewPackageThread gets the
			// reloaded list. The list is then reloaded again for display; a null or empty list
			// ends the activity with 1000 and the taskResult broadcast.
			case 97: {
				if (renewList && renewPackage != null && !renewPackage.equalsIgnoreCase("")) {
					ArrayList list = dbManager.renewalVList(getPackageManager(), dbManager.getVList());
					new RenewPackageThread(getApplicationContext(), renewPackage, list).start();
				}
				dismissToast();
				PackageManager packageManager = getApplicationContext().getPackageManager();
				scanResultList = dbManager.renewalVList(packageManager, dbManager.getVList());
				if (scanResultList != null && scanResultList.size() >= 1) {
					showScanResultDialog();
					break;
				}
				setResult(1000);
				taskResult(1000);
				finish();
				break;
			}
			case 98: {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setMessage(updateMessage).setCancelable(false)
						.setPositiveButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new BackgroundExitListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1200, updateMessage);
				}
				break;
			}
			// Finishes with result 1100 instead of 1000 and sends no broadcast.
			case 99:
				setResult(1100);
				finish();
				break;
			// startScanner sends code 200 when checkRemoteControl is on and
			// ManagerController.CheckRmControl returns a non-empty list.
			case 200: {
				String message = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				String title = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))),
								new BackgroundResultClickListener(this)).create();
				if (!isFinishing() && dialog != null) {
					dismissToast();
					dialog.show();
				} else if (isFinishing()) {
					launchBackgroundScan(1250, message);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sets the result and marks the scan finished. Only in background mode with
	 * Global.useBroadcast on does it also broadcast the result code.
	 */
	private void taskResult(int result){
		setResult(result);
		scanFinished = true;

		if ((Global.bBackgroundScan == 1) && Global.useBroadcast) { 
			Intent i = new Intent();

			String action = DeviceIdStore.decode("");
			i.setAction(action);
			i.putExtra(StringKeys.decode(""), result);

			boolean actionExists = false;

			// Every receiver of the action that belongs to this app's own package gets its own
			// copy addressed by component, and receivers in other packages are skipped. An
			// explicit component reaches manifest-declared receivers, which recent Android
			// versions no longer give most implicit broadcasts.
			for (ResolveInfo info : getPackageManager().queryBroadcastReceivers(i, 0)) {

				if (getPackageName().equalsIgnoreCase(
						info.activityInfo.applicationInfo.packageName)) {
					VLog.log(TAG, DeviceIdStore.decode("")
							+ getPackageName()
							+ StringKeys.decode("") + action);
					VLog.log(TAG, DeviceIdStore.decode("")
							+ info.activityInfo.applicationInfo.packageName
							+ StringKeys.decode("")
							+ info.activityInfo.name);

					Intent intent = new Intent(i);

					ComponentName name = new ComponentName(
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);

					intent.setComponent(name);
					sendBroadcast(intent);
					actionExists = true;
				}

			}

			// Fallback when no receiver in this package matched: an implicit broadcast whose
			// action is the package name plus a fixed suffix, so each app embedding this activity
			// gets a distinct action.
			if (actionExists == false) {
				Intent intent = new Intent();
				action = getPackageName() + DeviceIdStore.decode("");
				intent.setAction(action);
				intent.putExtra(StringKeys.decode(""), result);

				VLog.log(TAG, DeviceIdStore.decode("") + action);

				sendBroadcast(intent);
			}
		}
	}
	
	// 액티비티 이외에 스캔결과는 콜백으로 사용자가 직접 제어해야 함 
	public static void SetScanListener(ScanResultListener listener){
		// The listener must be set before showScanResultDialog runs, and the static field keeps it
		// after this activity finishes.
		scanResultListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate and before any library call below.
		Constants.product_version = "";
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Disables the enter animation; onPause makes the same call for the exit.
		overridePendingTransition(0, 0);
		
		final Intent i = getIntent();
		
		// Everything below depends on the launch intent; with a null intent the activity stays
		// open with no layout and no scan.
		if(i!=null){
			useSmartMedic = i.getBooleanExtra(DeviceIdStore.decode(""), true);
			SmartMedic.useSmartMedic = useSmartMedic;
			SmartMedic.licenseCheck = licenseCheck;
			// An init failure is only printed, and the native-loaded check that follows decides
			// whether to go on.
			try {
				SmartMedic.init(this);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			VLog.log(TAG, StringKeys.decode("") + SmartMedicJni.loaded);
			VLog.log(TAG, DeviceIdStore.decode(""));
					
			// Without the native library the activity finishes with 1000 before opening the
			// database or reading any other extra.
			if (!SmartMedicJni.loaded) {
				setResult(1000);
				finish();
				return;
			}

			// The static manager is created only when missing and is reused after that; the list
			// is cleared on every launch.
			if(dbManager==null) {
				dbManager = DBManager.getInstance(getApplicationContext(),
						StringKeys.decode(""), null, 2);
			}

			dbManager.deleteVList();

			// Default dialog texts come from resources, and extras read further down can replace
			// them.
			updateMessage = getString(getResourceId(
					DeviceIdStore.decode(""), StringKeys.decode("")));

			rootingMessage = getString(getResourceId(
					DeviceIdStore.decode(""), StringKeys.decode("")));

			warningMessage = getString(getResourceId(
					DeviceIdStore.decode(""), StringKeys.decode("")));

			dialogTitle = getString(getResourceId(
					DeviceIdStore.decode(""), StringKeys.decode("")));

			// This first read of the scanning flag only chooses the date view on the about layout;
			// the flag is read from the intent again further down.
			scanning = i.getBooleanExtra(DeviceIdStore.decode(""), false);

			updater = new SmartMedicUpdaterImpl(this);

			isResultRun = i.getBooleanExtra(StringKeys.decode(""), false);
			// Global.bShowAbout still holds the previous launch's value here, because this method
			// writes it only later. A result run with value 1 shows the about layout and banners;
			// with -1 it finishes and cancels the scan notification.
			if (isResultRun) {
				if (Global.bShowAbout == 1) {
					
					// getIdentifier returns 0 for an unknown name, so the theme is applied only
					// when it exists.
					if (getResourceId(DeviceIdStore.decode(""),
							StringKeys.decode("")) != 0) {
						setTheme(getResourceId(DeviceIdStore.decode(""),
								StringKeys.decode("")));
					}
					
					setContentView(getResourceId(DeviceIdStore.decode(""),
							StringKeys.decode("")));
					
					TextView titleView = (TextView) findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
					ImageView iconView = (ImageView) findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
					RelativeLayout backgroundScanLayout = (RelativeLayout) findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
					
					titleView.setText(VaccineHelper.getAppLabel(getApplicationContext()));
					iconView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
					
					backgroundScanLayout.setOnClickListener(new BackPressListener(BackgroundScanActivity.this));
					
					// 배너 준비 작업
					bannerCallback = this;
					VLog.log(TAG, DeviceIdStore.decode("")
							+ VaccineHelper.isWifiOrMobile(getApplicationContext()));
					
					// 배너 다운로드 호출 (AsyncTask) 
					if (VaccineHelper.isWifiOrMobile(getApplicationContext())) {
						// Banners are requested only when a network is available, and the task
						// gets this activity as its BannerCallback.
						new MainBannerAsyncTask(bannerCallback,	getApplicationContext()).execute(0);
					}
					
					statusView = (TextView) findViewById(getResourceId(StringKeys.decode(""), DeviceIdStore.decode("")));
					versionView = (TextView) findViewById(getResourceId(StringKeys.decode(""), DeviceIdStore.decode("")));
					
					if (scanning) {
						installedDateView = (TextView) findViewById(getResourceId(StringKeys.decode(""), DeviceIdStore.decode("")));
						if (installedDateView != null) {
							installedDateView.setText(StringKeys.decode("") + updater.getDate());
						}
					}
					else {
						installedDateView = (TextView) findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
						if (installedDateView != null) {
							installedDateView.setVisibility(View.GONE);
						}
					}
					
					versionView.setText(DeviceIdStore.decode("")
							+ updater.getVersion());
					statusView.setText(StringKeys.decode("")
							+ updater.getStatus());
					
					canBack = true;

				} else if (Global.bShowAbout == -1) {
					finish();
					NotificationUtil.cancelNotification(getApplicationContext(),
							NOTIFICATION_ID_SCAN);
				}
			}
			
			// Each default here is the value a caller gets by leaving the extra out.
			showLog = i.getBooleanExtra(DeviceIdStore.decode(""), false);
			scanAtStart = i.getBooleanExtra(StringKeys.decode(""), true);
			scanFiles = i.getBooleanExtra(DeviceIdStore.decode(""), true);
			scanRootingApps = i.getBooleanExtra(StringKeys.decode(""), true);
			checkRooting = i.getBooleanExtra(DeviceIdStore.decode(""), true);
			scanFlags = i.getIntExtra(StringKeys.decode(""), 0);
			runFromService = i.getBooleanExtra(DeviceIdStore.decode(""), false);
			scanOnly = i.getBooleanExtra(StringKeys.decode(""), false);
			showIcon = i.getBooleanExtra(DeviceIdStore.decode(""), false);
			renewList = i.getBooleanExtra(StringKeys.decode(""), false);
			renewPackage = i.getStringExtra(DeviceIdStore.decode(""));
			showDebug = i.getBooleanExtra(StringKeys.decode(""), false);
			lastPackage = i.getStringExtra(DeviceIdStore.decode(""));
			showCloseButton = i.getBooleanExtra(StringKeys.decode(""), true);
			showProgress = i.getBooleanExtra(DeviceIdStore.decode(""), false);
			isFromBackground = i.getBooleanExtra(StringKeys.decode(""), false);
			scanNow = i.getBooleanExtra(DeviceIdStore.decode(""), false); 
			showUpdateDialog = i.getBooleanExtra(StringKeys.decode(""), false);
			showRootingAlert = i.getBooleanExtra(DeviceIdStore.decode(""), false);
			showWarningAlert = i.getBooleanExtra(StringKeys.decode(""), false); 
			
			// A message extra replaces its resource default only when that extra is present.
			if (i.getStringExtra(DeviceIdStore.decode("")) != null) {		
				updateMessage = i.getStringExtra(StringKeys.decode(""));
			}
			if (i.getStringExtra(DeviceIdStore.decode("")) != null) {
				rootingMessage = i.getStringExtra(StringKeys.decode(""));
			}
			if (i.getStringExtra(DeviceIdStore.decode("")) != null) {
				warningMessage = i.getStringExtra(StringKeys.decode(""));
			}
			
			scanSource = i.getStringExtra(DeviceIdStore.decode(""));
			
			isRunFgOrBg = i.getBooleanExtra(StringKeys.decode(""), false);

			checkRootingFiles = i.getBooleanExtra(DeviceIdStore.decode(""), true);
			showRootingAppName = i.getBooleanExtra(StringKeys.decode(""), true);
			scanning = i.getBooleanExtra(DeviceIdStore.decode(""), false);
			showNotify = i.getBooleanExtra(StringKeys.decode(""), true);
			
			showToast = i.getBooleanExtra(DeviceIdStore.decode(""),true);
			showWarning = i.getBooleanExtra(StringKeys.decode(""), true);
			backgroundScan = i.getBooleanExtra(DeviceIdStore.decode(""), backgroundScan); 
			actionName = i.getStringExtra(StringKeys.decode(""));
			scanMode = i.getIntExtra(DeviceIdStore.decode(""), 1);
			scanLevel = i.getIntExtra(StringKeys.decode(""), 1);
			rootingDelayExit = i.getIntExtra(DeviceIdStore.decode(""), 0);
			checkRemoteControl = i.getBooleanExtra(StringKeys.decode(""), false);
			updateOption = i.getStringExtra(DeviceIdStore.decode(""));
			
			// With no option extra, the updater keeps its own update option.
			if(updateOption != null){
				updater.setUpdateOption(updateOption);
			}
			
			// Example: 1 or 2 become 3 and give an immediate cancel in prepareScan, 10 gives a 6 s
			// delay, and 0 turns the delayed cancel off.
			if(rootingDelayExit > 0 && rootingDelayExit < 3) {
				rootingDelayExit = 3;
			}
			
			showNotification = i.getBooleanExtra(StringKeys.decode(""), false);
			finishAfterScan = i.getBooleanExtra(DeviceIdStore.decode(""), false);

			Context applicationContext = getApplicationContext();
			boolean unpacked;
			// If the native library is not yet extracted, this checks whether an update is
			// required; otherwise it checks whether a file at the data file path plus a suffix
			// exists. Either result being true turns the level scan off.
			if (!SmartMedic.isNativeLibraryExtracted(getApplicationContext())) {
				unpacked = SmartMedic.isUpdateRequired(getApplicationContext());
			}
			else {
				unpacked = new File(VaccineHelper.findDataFile(applicationContext)
						+ StringKeys.decode("")).exists();
			}
			VLog.log(TAG, DeviceIdStore.decode("") + unpacked);
			
			if (unpacked) {
				scanning = false;
				VLog.log(TAG, StringKeys.decode(""));
			}
			
			// A level scan always runs in background mode.
			if (scanning) {
				backgroundScan = true;
			}

			showAbout = i.getBooleanExtra(DeviceIdStore.decode(""), true);

			// The globals are written only after all extras are read, so any earlier code in this
			// method saw the previous launch's values.
			Global.bBackgroundScan = this.backgroundScan ? 1 : 0;
			Global.bShowAbout = showAbout ? 1 : 0;

			i.removeExtra(StringKeys.decode(""));

			showStartDialog = i.getBooleanExtra(DeviceIdStore.decode(""), true);

			Global.bShowToast = showToast;
			Global.bShowWarning = showWarning;

			// Bit test example: scanFlags 6 (binary 110) binds the service, while 5 (binary 101)
			// does not.
			if(checkRooting && (scanFlags & 2) == 2) {
				VaccineHelper.bindIsolService(getApplicationContext(), this.serviceConnection);
			}

			if (Global.debug) {
				Log.d(TAG, StringKeys.decode("") + scanAtStart);
				Log.d(TAG, DeviceIdStore.decode("") + scanFiles);
				Log.d(TAG, StringKeys.decode("") + scanRootingApps);
				Log.d(TAG, DeviceIdStore.decode("") + checkRooting);
				Log.d(TAG, StringKeys.decode("") + scanFlags);
				Log.d(TAG, DeviceIdStore.decode("") + runFromService);
				Log.d(TAG, StringKeys.decode("") + scanOnly);
				Log.d(TAG, DeviceIdStore.decode("") + showIcon);
				Log.d(TAG, StringKeys.decode("") + showCloseButton);
				Log.d(TAG, DeviceIdStore.decode("") + showProgress);
				Log.d(TAG, StringKeys.decode("") + isFromBackground);
				Log.d(TAG, DeviceIdStore.decode("") + isRunFgOrBg);
				Log.d(TAG, StringKeys.decode("") + checkRootingFiles);
				Log.d(TAG, DeviceIdStore.decode("") + showRootingAppName);
				Log.d(TAG, StringKeys.decode("") + showNotify);
				Log.d(TAG, DeviceIdStore.decode("") + showToast);
				Log.d(TAG, StringKeys.decode("") + showWarning);
				Log.d(TAG, DeviceIdStore.decode("") + showToast);
				Log.d(TAG, StringKeys.decode("") + isResultRun);
				Log.d(TAG, DeviceIdStore.decode("") + showNotification);
				Log.d(TAG, StringKeys.decode("") + finishAfterScan);
				Log.d(TAG, DeviceIdStore.decode("") + showStartDialog);
				Log.d(TAG, StringKeys.decode("") + renewList);
				Log.d(TAG, DeviceIdStore.decode("") + renewPackage);
				Log.d(TAG, StringKeys.decode("") + useSmartMedic);
				Log.d(TAG, DeviceIdStore.decode("") + showDebug);
			}
			// Normalizes null to "" so the equals checks below never meet a null.
			if(scanSource==null || scanSource.equals("")) {
				scanSource = "";
			}
			// A fresh launch (not a result run, and a scanSource other than one fixed value) shows
			// the start toast or a short toast and posts the ongoing notification. A result run
			// only records the run mode in CommonUtil.
			if(isResultRun == false && StringKeys.decode("").equals(scanSource) == false) {
				if(showStartDialog) {
		
					if (Global.bBackgroundScan == 1) {
						// The duration argument reaches only the debug log; showToastLayout always
						// uses LENGTH_LONG.
						showToastLayout(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")), (int) (scanDelayUnit * 2));
					}
					else {
						showToastLayout(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")), (int) (scanDelay * scanDelayUnit));
					}
				}
				else {
					if(Global.bShowToast) {
						Toast.makeText(BackgroundScanActivity.this,	getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""))), Toast.LENGTH_SHORT).show();
					}
				}
				startBackgroundService();
			}
			else {
				CommonUtil.isRunFgOrBg = isRunFgOrBg;
			}
			// Without at least one alert flag prepareScan would skip the rooting check, so
			// checking rooting with no flag set falls back to the rooting alert.
			if(checkRooting && !showUpdateDialog && !showRootingAlert && !showWarningAlert) {
				showRootingAlert = true;
			}
		
			if (showIcon) {
				scanOption = "";
			} else {
				scanOption = "";
			}

			packageName = i.getStringExtra(DeviceIdStore.decode(""));
			scanAction = i.getStringExtra(StringKeys.decode(""));
			
			// A scanAction containing a fixed marker records packageName in the list once, with
			// checkVList guarding against duplicates. It then goes straight to the result flow of
			// code 97 without starting the scan thread.
			if (scanAction != null && !"".equals(scanAction) && scanAction.indexOf(DeviceIdStore.decode("")) > -1) {
				boolean b = dbManager.checkVList(packageName);
				if (!b) {
					dbManager.insertVList(""
							, packageName, scanAction, StringKeys.decode(""));
				}
				handler.sendEmptyMessage(97);
				return;
			}
			
			if(Global.debug) {
				Log.d(TAG, DeviceIdStore.decode("")+Global.bShowAbout);
				Log.d(TAG, StringKeys.decode("")+CommonUtil.isRun);
			}
			
			// A launch after an earlier scan, or a result run, only shows stored results. A
			// non-empty list goes to code 97 while the activity finishes. An empty list finishes
			// with 1000 unless this is a result run with the about screen enabled.
			if(CommonUtil.isRunFromScanActivity ||	CommonUtil.isRunFromBackgroundScanActivity || isResultRun) {
				try {
					PackageManager packageManager = getApplicationContext().getPackageManager();
					scanResultList = dbManager.renewalVList(packageManager, dbManager.getVList());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if(scanResultList.size() > 0) {
					handler.sendEmptyMessage(97);
					finish();
					return;
				}
				if (Global.bShowAbout == 0) {
					setResult(1000);
					finish();
					return;
				}
				
				 if (isResultRun == false) {
					setResult(1000);
					finish();
				}
			}
			else {
				
				// Background mode without a rooting check finishes at once with 1000, but the
				// thread below is still started either way.
				if(checkRooting != true && backgroundScan) { 
					setResult(1000);
					finish();
				}
				try {
					BackgroundScanThread backgroundScanThread = new BackgroundScanThread(this);
					backgroundScanThread.start();
				}catch(OutOfMemoryError e) {
					setResult(1000);
					finish();
					return;
				}
			}
		}
	}
	
	/**
	 * Has no buttons and cannot be cancelled, so it stays until code 11 dismisses it or the
	 * activity goes away.
	 */
	public void showScanStartDialog() {
		startDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
				.setTitle("")
				.setMessage(getString(getResourceId(StringKeys.decode(""),
						DeviceIdStore.decode(""))))
				.setCancelable(false).create();

		if(!isFinishing() && startDialog != null) startDialog.show();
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
	 * Fills the given map in place and returns it. It reads the package name key, then adds the
	 * APK source path, the file size in bytes as a string taken from the file channel, and the app
	 * label. A missing package or unreadable file is only printed, and the keys added before the
	 * failure stay.
	 */
	Map loadBaseInfo(Map result) {
		String packageName = (String) result.get(DeviceIdStore.decode(""));

		try {
			ApplicationInfo info = getPackageManager().getPackageInfo(packageName,0).applicationInfo;
			result.put(StringKeys.decode(""),info.sourceDir);

			FileInputStream fis = new FileInputStream(info.sourceDir);
			long size = fis.getChannel().size();

			result.put(DeviceIdStore.decode(""),String.valueOf(size));
			result.put(StringKeys.decode(""), info.loadLabel(getPackageManager()).toString());

			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * onActivityResult receives REQUEST_CODE_RESULT_LOG, copies ResultLogActivity's result code
	 * and finishes.
	 */
	final void startResultLog() {
		Intent intent= new Intent(BackgroundScanActivity.this, ResultLogActivity.class);

		intent.putExtra(DeviceIdStore.decode(""), this.scanSource);
		intent.putExtra(StringKeys.decode(""), false);
		intent.putExtra(DeviceIdStore.decode(""), isFromBackground);
		intent.putExtra(StringKeys.decode(""), showNotification);
		intent.putExtra(DeviceIdStore.decode(""), finishAfterScan); 
		intent.putExtra(StringKeys.decode(""), showNotify);
		startActivityForResult(intent, REQUEST_CODE_RESULT_LOG); 
	}
	
	@Override
	protected void onDestroy() {
		VLog.log(TAG, StringKeys.decode(""));
		
		// Dialogs are dismissed before the window goes away so none stays attached to a destroyed
		// activity.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Closes the shared manager's database, while the static reference itself stays set.
		if(dbManager != null) {
			dbManager.closeDatabase();
		}

		if(serviceConnection != null && serviceBound) {
			getApplicationContext().unbindService(serviceConnection);
		}

		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Other request codes leave this activity open.
		if (requestCode == REQUEST_CODE_RESULT_LOG) {
			setResult(resultCode);
			scanFinished = true;
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key works only after the about layout has set canBack.
		if (canBack) super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		overridePendingTransition(0, 0);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Decides on the calling thread whether scanning may go ahead: license check, new scanner,
	 * then the rooting check when it is enabled. With isBackground true it never posts a dialog
	 * and returns false on any failure. In the foreground a detection posts the matching dialog
	 * code and either returns false or waits for rootCheckResult.
	 */
	boolean prepareScan(boolean isBackground) {
		boolean checkIsUpdated = Util.checkLicense(
				getApplicationContext(), true);

		// A failed license posts code 92 only in the foreground; both modes return false.
		if (!checkIsUpdated) {
			if (!isBackground) {
				handler.sendEmptyMessage(92);
			}
			return false;
		}

		if(isBackground) {
			VLog.log(TAG, DeviceIdStore.decode(""));
		}

		VLog.log(TAG, StringKeys.decode(""));

		scanner = new SmartMedicScannerImpl(this);
		scanner.setScanOption(scanOption);
		// Reset before the check; only the else branches below, or other code, move it away from
		// 0.
		rootCheckResult = 0;

		if(checkRooting && (showUpdateDialog || showRootingAlert || showWarningAlert)){

			VLog.log(TAG, DeviceIdStore.decode(""));

			// Native-side settings that checkRooting uses: the flag bits and the exit delay.
			SmartMedicJni.checkSUFile = scanFlags;
			SmartMedicJni.rooting_DelayExit = rootingDelayExit;

			// checkRooting writes the detected app into rootingApp[0] and returns a numeric string
			// that is parsed below.
			String[] rootingApp = new String[2];
			String value = scanner.checkRooting(checkRootingFiles, rootingApp);

			// A value below 1 can still be replaced when the bound service's own check reports
			// true and bit value 2 is set.
			if (Integer.parseInt(value) < 1) {

				if (serviceBound && (scanFlags & 2) == 2 && VaccineHelper.checkMagisk(rootingService)) {
					value = StringKeys.decode("");
				}
			}

			VLog.log(TAG, DeviceIdStore.decode(""));

			if (Global.checkRootProcess == false && StringKeys.decode("").equals(value)) {
				value = DeviceIdStore.decode("");
			}

			// For one detection value the app name is resolved, and a name that cannot be resolved
			// replaces the value.
			if (StringKeys.decode("").equals(value)) {
				rootingAppName = rootingApp[0];

				if(Global.debug) {
					Log.d(TAG, DeviceIdStore.decode("") + rootingApp[0]);
				}

				// An empty or null name is stored as "" and not resolved.
				if (rootingAppName == null || "".equals(rootingAppName)) {
					rootingAppName = "";
				} else {
					rootingAppName = CommonUtil.findRootingAppName(BackgroundScanActivity.this, rootingAppName);

					if (rootingAppName == null) {
						value = StringKeys.decode("");
					}
				}
			}

			VLog.log(TAG, DeviceIdStore.decode(""));

			// Any positive value counts as a detection. 3 posts code 94 and 4 posts code 93;
			// otherwise the flags pick the update dialog, then the rooting alert, then the
			// warning. Only the rooting and warning cases go on to the wait loop.
			if (Integer.parseInt(value) > 0) {
				if(isBackground) {
					return false;
				}
				if (rootingDelayExit > 0) {
					// Example: rootingDelayExit 10 sends code 20 after 6000 ms, and 3 sends it at
					// once.
					int delayValue = rootingDelayExit < 4 ? 0 : rootingDelayExit - 4;
					handler.sendEmptyMessageDelayed(20, delayValue * 1000);
				}

				if (Integer.parseInt(value) == 3) {
					handler.sendEmptyMessage(94);
					return false;
				}
				if (Integer.parseInt(value) == 4) {
					handler.sendEmptyMessage(93);
					return false;
				}
				if (showUpdateDialog) {
					handler.sendEmptyMessage(98);
					return false;
				}
				if (showRootingAlert) {
					handler.sendEmptyMessage(96);
				} else if (showWarningAlert) {
					handler.sendEmptyMessage(95);
				}
			}
			else {
				rootCheckResult = 1;
			}
		}
		else {
			rootCheckResult = 1;
		}

		VLog.log(TAG, StringKeys.decode(""));

		// 경고 대화상자 처리로 rootCheckResult 값이 정해질 때까지 대기
		while(rootCheckResult == 0) {
			// Polls every 300 ms and ignores interrupts. If this ran on the thread that processes
			// handler messages, the dialog posted above could never appear to end the wait.
			try {
				Thread.sleep(300L);
			}catch(Exception e) {
			}
		}
		VLog.log(TAG, DeviceIdStore.decode("") + rootCheckResult);
		VLog.log(TAG, StringKeys.decode(""));

		// Only 1 counts as a pass; any other non-zero value written by other code means fail.
		return rootCheckResult == 1;
	}

	/**
	 * Stops a running scan first, then asks the user through a non-cancelable dialog with retry
	 * and rescan buttons.
	 */
	public void showScanStopDialog(){
				
		if(scanner != null && BackgroundScanActivity.this.scanRunning)  {
			scanner.stopScan();
		}
	
		alertDialog = new AlertDialog.Builder(this)
					.setTitle(DeviceIdStore.decode(""))
					.setMessage(StringKeys.decode(""))
					.setCancelable(false)
					.setPositiveButton(DeviceIdStore.decode(""), new ScanDialogRetryListener(this))
					.setNegativeButton(StringKeys.decode(""), new ScanRescanListener(this))
					.create();
		
		if(!isFinishing() && alertDialog != null) alertDialog.show();
	}
	
	/**
	 * Hands dialog text that could not be shown here to BackgroundScan, together with its request
	 * code.
	 */
	private void launchBackgroundScan(int requestCode, String scanMessage) {
		Intent i = new Intent(BackgroundScanActivity.this,BackgroundScan.class);
		i.putExtra(DeviceIdStore.decode(""), true);
		i.putExtra(StringKeys.decode(""), scanSource);
		i.putExtra(DeviceIdStore.decode(""), false);
		i.putExtra(StringKeys.decode(""), showNotification);
		i.putExtra(DeviceIdStore.decode(""), finishAfterScan);
		i.putExtra(StringKeys.decode(""), requestCode);
		i.putExtra(DeviceIdStore.decode(""), scanMessage);

		// Only 1200, which codes 93, 94 and 98 use, clears the activities above BackgroundScan;
		// the others are 1210, 1220, 1240 and 1250.
		if(requestCode == 1200) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		IntentUtil.startActivity(BackgroundScanActivity.this, i);
	}

	/**
	 * Runs the engine update steps after the rooting check while holding CommonUtil.checkRootLock,
	 * so concurrent callers take turns. Request code 101 allows only updateEngine, 103 skips only
	 * updateEngine, and any other code allows every step its flags enable.
	 */
	final void onRootingCheckDone(int requestCode) {
		CommonUtil.checkRootLock.lock();
		VLog.log(TAG, DeviceIdStore.decode("") + requestCode
				+ StringKeys.decode(""));
		 
		if (scanAtStart && showUpdateProgress && requestCode != REQUEST_CODE_CHECK_ONLY) {
			handler.sendEmptyMessage(10);
			// Sleeps 1 s on the calling thread after posting code 10 for the progress dialog.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (needUpdate && (requestCode != REQUEST_CODE_NO_UPDATE)) {
			try {
				updater.updateEngine();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			// Code 11 may be posted several times in one call; dismissing a dialog that is already
			// closed has no effect.
			handler.sendEmptyMessage(11);
		}

		if (scanning && requestCode != REQUEST_CODE_CHECK_ONLY && scanFiles) {
			updater.updateDualEngine();
		}

		if (needFullUpdate && requestCode != REQUEST_CODE_CHECK_ONLY) {
			try {
				updater.downloadUpdate();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(11);
		}

		if (scanAtStart && showUpdateProgress && requestCode != REQUEST_CODE_CHECK_ONLY) {
			handler.sendEmptyMessage(11);
		}
		// Compares the engine version against two fixed values. Any exception, including one from
		// a null version, is swallowed so that the unlock below still runs.
		try {
			if (showUpdateProgress == false && scanAtStart && scanFiles
					&& (requestCode != REQUEST_CODE_CHECK_ONLY)
					&& !Util.getEngineVersion().equals(DeviceIdStore.decode(""))) {
				handler.sendEmptyMessage(13);
			}
	
			if (showUpdateProgress == false && scanAtStart && scanRootingApps
					&& (requestCode != REQUEST_CODE_CHECK_ONLY)
					&& !Util.getEngineVersion().equals(StringKeys.decode(""))) {
				handler.sendEmptyMessage(9);
			}
		}catch(Exception e) {}
		
		CommonUtil.checkRootLock.unlock();
		VLog.log(TAG, DeviceIdStore.decode("") + requestCode
				+ StringKeys.decode(""));
	}

	/**
	 * Sets the bar width to scannedCount/totalCount of a base width in dp, scaled by screen
	 * density. The base is 300 for 720 or 800 px wide screens and one model match, 632 for 768 px
	 * and another model match, and 232 otherwise. Example: 50 of 200 on a 720 px screen with
	 * density 2.0 gives 0.25 * 300 * 2 = 150 px.
	 */
	public void progressMaxTerm(){
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBarImage.getLayoutParams();
		if (metrics.widthPixels == 720){
			params.width = (int)((float)scannedCount / (float)totalCount * 300  * metrics.density); 
		} 
		else if (metrics.widthPixels == 768){
			params.width = (int)((float)scannedCount / (float)totalCount * 632  * metrics.density); 
		}
		else if((Build.MODEL).contains(StringKeys.decode(""))) {
			params.width = (int)((float)scannedCount / (float)totalCount * 632  * metrics.density);
		}
		else if((Build.MODEL).contains(DeviceIdStore.decode(""))) {
			params.width = (int)((float)scannedCount / (float)totalCount * 300  * metrics.density);
		}
		else if (metrics.widthPixels == 800){
			params.width = (int)((float)scannedCount / (float)totalCount * 300  * metrics.density); 
		}
		else{
			params.width = (int)((float)scannedCount / (float)totalCount * 232  * metrics.density); 
		} 
		progressBarImage.setLayoutParams(params);
	}
	
	/**
	 * Posts the result notification, gives the listener a freshly reloaded list and builds the
	 * retry/exit dialog. In background mode it starts BackgroundScan instead of showing that
	 * dialog.
	 */
	public void showScanResultDialog() {
		showScanResultDialogInternal();
	
		if (scanResultListener != null) {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			ArrayList list = dbManager.renewalVList(packageManager,
					dbManager.getVList());
	
			scanResultListener.onScanComplete(list);
		}

		resultDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
				.setTitle(
						getString(getResourceId(DeviceIdStore.decode(""),
								StringKeys.decode(""))))
				.setMessage(
						getString(getResourceId(DeviceIdStore.decode(""),
								StringKeys.decode(""))))
				.setCancelable(false)
				.setPositiveButton(DeviceIdStore.decode(""), new ScanRetryListener(this))
				.setNegativeButton(StringKeys.decode(""), new ScanExitListener(this))
				.create();

		if (Global.bBackgroundScan == 1) {
			Intent i = new Intent(BackgroundScanActivity.this,BackgroundScan.class);
			i.putExtra(DeviceIdStore.decode(""), scanSource);
			i.putExtra(StringKeys.decode(""), false);
			i.putExtra(DeviceIdStore.decode(""), showNotification);
			i.putExtra(StringKeys.decode(""), finishAfterScan);
			i.putExtra(DeviceIdStore.decode(""), showNotify);
			
			IntentUtil.startActivity(BackgroundScanActivity.this, i);
		} else {		
			if (!isFinishing() && resultDialog != null) {
				resultDialog.show();
			}
		}
	}
	
	/**
	 * Creates a new scanner, replacing any scanner prepareScan built, then picks the scan kind
	 * from runFromService, scanning and scanOnly.
	 */
	final void startScanner() {
		scanner = new SmartMedicScannerImpl(this);

		// The remote-control check comes before everything else: it posts code 200 and starts no
		// scan.
		if (checkRemoteControl && ManagerController.CheckRmControl(getApplicationContext()).size() > 0) {
			VLog.log(TAG, StringKeys.decode(""));
			handler.sendEmptyMessage(200);
			return;
		}
				
		scanner.setScanListener(new BackgroundScanListener(this));
		scanner.setScanOption(scanOption);
		
		// Code 5 finishes the activity when neither service mode nor quick-scan mode applies, and
		// then no scan method below is called.
		if(runFromService == false && scanOnly == false) {
			handler.sendEmptyMessage(5);
		}
		
		// In background mode the activity finishes before the scan is started; result 1000 is set
		// unless a result was already recorded.
		if(Global.bBackgroundScan==1) {
			if (scanFinished == false) {
				setResult(1000);
			}
			finish();
		}

		// runFromService and scanOnly are independent, so with both set a full or level scan and a
		// quick scan are both started.
		if(runFromService) {
			if (scanning) {
				scanner.setScanLevel(scanLevel);
				scanner.startLevelScan();
			} else {
				scanner.startScan();
			}
		}
		
		if(scanOnly) {
			scanner.startQuickScan();	
		}
	}
	
	/**
	 * With licenseCheck on, it reads the license file under the app files directory. If the
	 * license validates and its option list is non-empty but lacks one required token, rooting
	 * checks are turned off. Any failure is printed and leaves checkRooting unchanged.
	 */
	final void verifyLicense() {
		if (licenseCheck) {
			VLog.log(TAG, StringKeys.decode(""));

			try {
				String fullPath = this.getFilesDir().getAbsolutePath() + "" + Util.getLicenseDir()
						+ DeviceIdStore.decode("");

				File licenseFile = new File(fullPath);
				if (licenseFile.exists()) {
					RSLicenseChecker licenseChecker = RSLicenseChecker
							.getInstance(getApplicationContext());

					byte[] license = VaccineHelper.readFileBytes(licenseFile);

					if (licenseChecker.checkLicenseData(license) >= 0
							&& licenseChecker.doubleCheckLicense()) {
						String options = licenseChecker.getSchema_Options();

						VLog.log(TAG, StringKeys.decode("") + options);

						if (options != null && options.length() > 0 && checkRooting
								&& options.toUpperCase().contains(DeviceIdStore.decode(""))==false) {
							checkRooting = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills every result row through loadBaseInfo, builds a tap intent to ResultLogActivity that
	 * carries the current options, and replaces the ongoing notification with the result
	 * notification.
	 */
	void showScanResultDialogInternal() {
		
		if (Global.debug) {
			Log.d(TAG, StringKeys.decode(""));
		}

		String contentText = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
		String contentTitle = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
		String tickerText = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
		Intent i = new Intent(BackgroundScanActivity.this, ResultLogActivity.class);

		if (scanResultList != null) {
			for (int index=0;index<scanResultList.size();index++) {
				loadBaseInfo((Map) scanResultList.get(index));
			}
		}

		i.putExtra(DeviceIdStore.decode(""), scanSource);
		i.putExtra(StringKeys.decode(""), false);
		i.putExtra(DeviceIdStore.decode(""), scanAtStart);
		i.putExtra(StringKeys.decode(""), scanFiles);
		i.putExtra(DeviceIdStore.decode(""), scanRootingApps);
		i.putExtra(StringKeys.decode(""), checkRooting);
		i.putExtra(DeviceIdStore.decode(""), showIcon);
		i.putExtra(StringKeys.decode(""), runFromService);
		i.putExtra(DeviceIdStore.decode(""), scanOnly);
		i.putExtra(StringKeys.decode(""), showCloseButton);
		i.putExtra(DeviceIdStore.decode(""), isFromBackground);
		i.putExtra(StringKeys.decode(""), showProgress);
		i.putExtra(DeviceIdStore.decode(""), showRootingAlert);
		i.putExtra(StringKeys.decode(""), showWarningAlert);
		i.putExtra(DeviceIdStore.decode(""), showNotify);
		i.putExtra(StringKeys.decode(""), showNotification);
		i.putExtra(DeviceIdStore.decode(""), finishAfterScan);
		i.putExtra(StringKeys.decode(""), scanning);
		i.putExtra(DeviceIdStore.decode(""), backgroundScan);
		i.putExtra(StringKeys.decode(""), showNotify);
			
		// NEW_TASK is needed because the PendingIntent is started from outside any activity;
		// SINGLE_TOP with CLEAR_TOP reuses a ResultLogActivity that is already in the task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 is also used in startBackgroundService, but the target classes differ, so
		// the two PendingIntents stay distinct; recent Android versions require FLAG_IMMUTABLE or
		// FLAG_MUTABLE.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

		DeviceIdStore.decode("");
		String iconName = StringKeys.decode("");

		Notification notification = NotificationUtil.buildNotification(
				getApplicationContext(), pendingIntent, contentTitle, contentText,
				tickerText, getResourceId(DeviceIdStore.decode(""), iconName), showNotification, isFromBackground);

		notificationManager = (NotificationManager) getSystemService(StringKeys.decode(""));
		notificationManager.cancel(NOTIFICATION_ID_SCAN);
		notificationManager.notify(NOTIFICATION_ID_RESULT, notification);
	}
	
	/**
	 * Takes the type first and the name second, the reverse of getIdentifier's order. It returns 0
	 * when no resource matches, and getString or setContentView with 0 throws a resource-not-found
	 * exception.
	 */
	int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type,
				getPackageName());
	}

	/**
	 * Shows a custom centered toast only when none is pending; further calls do nothing until
	 * dismissToast clears the static field. An out-of-memory error while inflating is printed and
	 * skipped.
	 */
	private void showToastLayout(int layoutId,int duration) {
		if(Global.debug) {
			Log.d(TAG, StringKeys.decode("") + duration);
		}
		try {
			if(toast == null) {
				toast = new Toast(getApplicationContext());
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View layout = inflater.inflate(layoutId, null);
				toast.setView(layout);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ongoing notification, whose tap relaunches this activity with the current options
	 * plus one extra set to true. Nothing is posted when showNotify is off, but the delayed clear
	 * for finishAfterScan is still scheduled.
	 */
	private void startBackgroundService() {
		String contentText = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
		String contentTitle = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
		String tickerText = getString(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));

		Intent i = new Intent(BackgroundScanActivity.this, BackgroundScanActivity.class);
		i.putExtra(DeviceIdStore.decode(""), scanAtStart);
		i.putExtra(StringKeys.decode(""), scanFiles);
		i.putExtra(DeviceIdStore.decode(""), scanRootingApps);
		i.putExtra(StringKeys.decode(""), checkRooting);
		i.putExtra(DeviceIdStore.decode(""), showIcon);
		i.putExtra(StringKeys.decode(""), runFromService);
		i.putExtra(DeviceIdStore.decode(""), scanOnly);
		i.putExtra(StringKeys.decode(""), showCloseButton);
		i.putExtra(DeviceIdStore.decode(""), isFromBackground);
		i.putExtra(StringKeys.decode(""), showProgress);
		i.putExtra(DeviceIdStore.decode(""), showRootingAlert);
		i.putExtra(StringKeys.decode(""), showWarningAlert);
		i.putExtra(DeviceIdStore.decode(""), showNotify);
		i.putExtra(StringKeys.decode(""), backgroundScan);
		i.putExtra(DeviceIdStore.decode(""), scanning);
		i.putExtra(StringKeys.decode(""), showStartDialog);
		i.putExtra(DeviceIdStore.decode(""), useSmartMedic);
		i.putExtra(StringKeys.decode(""), showAbout);
		i.putExtra(DeviceIdStore.decode(""), true);
		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

		if (showNotify) {
			
			StringKeys.decode("");
			String iconName = DeviceIdStore.decode("");
			VLog.log(TAG, StringKeys.decode("") + Build.VERSION.SDK_INT);
			Notification notification = NotificationUtil.buildNotification(getApplicationContext(), contentIntent, contentTitle, contentText, tickerText, getResourceId(DeviceIdStore.decode(""), iconName), showNotification, isFromBackground);

			notificationManager = (NotificationManager) getSystemService(StringKeys.decode(""));
			notificationManager.notify(NOTIFICATION_ID_SCAN, notification);
			// Posting the scan notification also removes a result notification left from an
			// earlier run.
			notificationManager.cancel(NOTIFICATION_ID_RESULT);
		}

		// Code 20, two seconds later, removes both notifications again.
		if (finishAfterScan) {
			handler.sendEmptyMessageDelayed(20, 2000L);
		}
	}
	
	/**
	 * Returns the index after the stored one and wraps to 0 past the end: with 5 banners, a stored
	 * 2 gives 3 and a stored 4 gives 0.
	 */
	private int getBannerStartIndex(int bannerListSize){
		int start = DeviceIdStore.getBannerIndex(getApplicationContext()) + 1;
		if ((bannerListSize - 1) < start) {
			return 0;
		}
		return start;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Bitmaps are expected in the same order as Global.mainBtmBanners, and index i of each list
	 * describes the same banner.
	 */
	@Override
	public void onSetBannerImage(String tagName, List bitmap) {
		if (bitmap == null || bitmap.size() < 1 || !tagName.equals(DeviceIdStore.decode(""))) {
			return;
		}

		VLog.log(TAG, StringKeys.decode(""));

		int id = getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""));
		int id2 = getResourceId(DeviceIdStore.decode(""), StringKeys.decode(""));
		
		final LinearLayout recommendAppLayout = (LinearLayout) findViewById(id);
		final LinearLayout recommendTopLayout = (LinearLayout) findViewById(id2);
		recommendAppLayout.setVisibility(View.VISIBLE);
		recommendTopLayout.setVisibility(View.VISIBLE);
		
		// A zero banner count or a size mismatch returns with both layouts already made visible
		// and no items added.
		if (DeviceIdStore.getBannerCount(getApplicationContext()) < 1 || Global.mainBtmBanners.size() != bitmap.size()) {
			return;
		}

		int counter = 0;
		int first = getBannerStartIndex(bitmap.size());
		int start = first;

		// Walks the banners in a circle from the start index and adds an item for each banner
		// whose app is not installed. It stops when the configured count is reached or the walk is
		// back at the start. Example: 5 banners, start 3, count 2 visits 3, 4, 0 and stops after
		// the second item is added.
		do {
			if (!VaccineHelper.isUserAppPresent(getApplicationContext(),
					((BannerItem) Global.mainBtmBanners.get(start)).getPackageName())) {

				Bitmap m = (Bitmap) bitmap.get(start);
				final BannerItem bannerItem = (BannerItem) Global.mainBtmBanners.get(start);
				
				final LinearLayout mAppIconItemLayout = (LinearLayout) getLayoutInflater()
						.inflate(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")), null);
				TextView mAppName = (TextView) mAppIconItemLayout.findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				TextView mAppDesc = (TextView) mAppIconItemLayout.findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				ImageView mAppIcon = (ImageView) mAppIconItemLayout.findViewById(getResourceId(DeviceIdStore.decode(""), StringKeys.decode("")));
				mAppIcon.setClipToOutline(true);
				mAppName.setText(bannerItem.getTitle());
				mAppDesc.setText(bannerItem.getDescription());
				mAppIcon.setImageBitmap(m);

				counter++;
				mAppIconItemLayout.setOnClickListener(new ScanDetailClickListener(BackgroundScanActivity.this, bannerItem));
				recommendAppLayout.addView(mAppIconItemLayout);
			}
            
			// Runs on every pass while exactly one item has been added, so the stored index ends
			// at the last index visited before a second item is added; the next display starts one
			// past it.
			if (counter == 1) {
				DeviceIdStore.setBannerIndex(getApplicationContext(), start);
			}
			
			if (counter >= DeviceIdStore.getBannerCount(getApplicationContext())) {
				break;
			}
				
            start++;
            if (start >= bitmap.size()) {
            	start = 0;
            }
		} while (start != first);
		
		// When every banner's app is already installed, both layouts are hidden again.
		if (counter < 1) {
			recommendAppLayout.setVisibility(View.GONE);
			recommendTopLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clearing the field lets showToastLayout build a new toast next time.
	 */
	private void dismissToast(){
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
	
	/**
	 * Decodes a classpath resource of class c under a fixed prefix into a drawable and closes the
	 * stream afterwards. This BitmapDrawable constructor takes no Resources, so no screen density
	 * is applied.
	 */
	public static Drawable loadDrawable(Class<?> c, String name) {
		InputStream is = c.getResourceAsStream(DeviceIdStore.decode("") + name);
		Drawable drawable = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}
	
	@Override
	public void onExeBannerDownloadAsyncTask(String bannerType, String banner) {
		if (bannerCallback == null) {
			bannerCallback = this;
		}				
		VLog.log(TAG, DeviceIdStore.decode(""));
		
		// THREAD_POOL_EXECUTOR lets banner downloads run in parallel instead of waiting on
		// AsyncTask's default serial executor.
		BannerDownloadAsyncTask bannerDownloadAsyncTask = new BannerDownloadAsyncTask(getApplicationContext(), bannerType, bannerCallback);
		bannerDownloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, banner);
	}
	
	@Override
	public void onExeBannerDownloadAsyncTask(String bannerType, String[] banners) {
		VLog.log(TAG, StringKeys.decode(""));

		if (bannerCallback == null) {
			bannerCallback = this;
		}
		
		BannerDownloadAsyncTask bannerDownloadAsyncTask = new BannerDownloadAsyncTask(
				getApplicationContext(), bannerType, bannerCallback);
		bannerDownloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, banners);
	}
}
