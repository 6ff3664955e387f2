/*
 * Activity that reads its scan options from the launching Intent, initialises SmartMedic, and then
 * either shows the scanning fragment or finishes with result code 1000. onCreate inflates a layout
 * resolved by name and fills the public option fields. It then lets initState adjust those fields,
 * copy two of them into Global and possibly bind an IMvcIsolService through serviceConnection.
 * setFragment swaps one of three fragments into a container resolved by name, and onDestroy
 * unbinds the service when serviceBound is true. All resources are found by name at run time
 * through getResourceId, so a name that doesn't match yields id 0 rather than a build error.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanFinishFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanResultFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.VaccineHelper;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public final class UiScanActivity extends Activity {
    final String TAG = "";

    /**
     * These are the ids setFragment accepts. Any other value matches no case and leaves the screen
     * unchanged.
     */
    public static final int FRAGMENT_SCANNING = 9001;
    public static final int FRAGMENT_RESULT = 9002;
    public static final int FRAGMENT_FINISH = 9003;

    /**
     * The lock is static, so every instance of this activity in the process shares it.
     */
    public static ReentrantLock scanLock = new ReentrantLock();
    public boolean allowRetry;
    public boolean enableLog;
    public int retryCount = 1;
    public boolean forceRescan;
    public int flags;
    /**
     * These defaults matter only until onCreate overwrites them from the intent. isRunning and
     * lastMessage are never read from it, so they keep these values when logged.
     */
    public boolean isDeepScan = true;
    public boolean isQuickScan = false;
    public boolean isFailed = false;
    public boolean isRunning = false;
    public boolean isWarned = false;
    public String lastMessage = "";
    public boolean keepAlive;
    public boolean hasPendingResult = false;
    public int maxRetry = 1;
    public IMvcIsolService mvcService;
    public ImageView statusImage;
    public ImageView secondaryImage;
    public boolean needsUpdate = false;
    FragmentTransaction fragmentTransaction;
    public boolean finishAfter = false;
    public boolean resumeScan;
    public boolean showResult;
    public boolean showToast = true;
    public boolean showWarningFlag = true;

    /**
     * Called from onCreate after the extras are read, so it sees the intent values. It may
     * override isFailed, hasPendingResult and needsUpdate before they are logged.
     */
    private void initState() {
        // isDeepScan is copied into a SmartMedic static, which affects every later reader of that
        // field in the process.
        SmartMedic.integrityCheckEnabled = this.isDeepScan;

        boolean needsInit;
        // needsInit comes from isUpdateRequired when the native library is not extracted.
        // Otherwise it is whether a file exists at the found data-file path plus a suffix.
        if (!SmartMedic.isNativeLibraryExtracted(getApplicationContext())) {
            needsInit = SmartMedic.isUpdateRequired(getApplicationContext());
        } else {
            File dataFile = new File(VaccineHelper.findDataFile(getApplicationContext()) + DeviceIdStore.getValue(""));
            needsInit = dataFile.exists();
        }

        // A true needsInit clears isFailed even when the intent set it.
        if (needsInit) {
            this.isFailed = false;
            VLog.d(TAG, VaccineConfig.getValue(""));
        }

        // Example: isFailed, hasPendingResult and isWarned all true gives hasPendingResult false.
        // If needsInit had just cleared isFailed, hasPendingResult is kept.
        if (this.isFailed && this.hasPendingResult && this.isWarned) {
            this.hasPendingResult = false;
        }

        Global.bShowToast = this.showToast;
        Global.bShowWarning = this.showWarningFlag;
        // Example: resumeScan true with isQuickScan, needsUpdate and finishAfter all false turns
        // needsUpdate on. If any of those three is true, needsUpdate stays as it was passed.
        if (this.resumeScan && !this.isQuickScan && !this.needsUpdate && !this.finishAfter) {
            this.needsUpdate = true;
        }

        // pendingText has no initializer, so it is null until this line sets it to an empty
        // string.
        this.pendingText = "";
        // Binding needs resumeScan and the bit with value 2 in flags. For example, flags 3 binds
        // and flags 4 does not. This method does not set serviceBound.
        if (this.resumeScan && (this.flags & 2) == 2) {
            VaccineHelper.bindIsolService(getApplicationContext(), this.serviceConnection);
        }
    }

    public String pendingAction = "";
    /**
     * Field initializers run at construction, so the connection already exists when initState may
     * bind it.
     */
    public ServiceConnection serviceConnection = new UiScanServiceConnection(this);
    public boolean showNotice;
    public boolean showProgress;
    public boolean verbose;
    public boolean scanned;
    public boolean serviceBound;
    public int scanMode;
    public String extraData = "";
    DBManager dbManager;
    public boolean skipScan;
    public String pendingText;

    @Override
    public void onBackPressed() {
        // Back navigation is ignored on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawing system bar backgrounds is required for setStatusBarColor to take effect.
        // parseColor throws IllegalArgumentException for a value that is not a valid color string.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.getWindow().setStatusBarColor(Color.parseColor(VaccineConfig.getValue("")));

        // The layout and both image views are resolved by name. An unmatched name gives id 0, so
        // findViewById returns null and the later setOnClickListener call fails.
        this.setContentView(UiScanActivity.getResourceId(this.getApplicationContext(),
                DeviceIdStore.getValue(""),
                VaccineConfig.getValue("")));
        this.statusImage = (ImageView) this.findViewById(UiScanActivity.getResourceId(this.getApplicationContext(),
                DeviceIdStore.getValue(""),
                VaccineConfig.getValue("")));
        this.secondaryImage = (ImageView) this.findViewById(UiScanActivity.getResourceId(this.getApplicationContext(),
                DeviceIdStore.getValue(""),
                VaccineConfig.getValue("")));
        // Only statusImage gets a click listener.
        this.statusImage.setOnClickListener(new UiVersionInfoListener(this));

        this.dbManager = DBManager.getInstance(this.getApplicationContext(), DeviceIdStore.getValue(""), null, 2);
        // Each option is read from an extra whose key comes from a getValue call, and the second
        // argument is used when the extra is absent. getStringExtra has no default, so
        // pendingAction and extraData become null when their extras are missing.
        Intent intent = this.getIntent();
        this.isDeepScan = intent.getBooleanExtra(VaccineConfig.getValue(""), true);
        this.showNotice = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.verbose = intent.getBooleanExtra(VaccineConfig.getValue(""), true);
        this.allowRetry = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.resumeScan = intent.getBooleanExtra(VaccineConfig.getValue(""), true);
        this.flags = intent.getIntExtra(DeviceIdStore.getValue(""), 0);
        this.skipScan = intent.getBooleanExtra(VaccineConfig.getValue(""), false);
        this.scanned = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.showResult = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.forceRescan = intent.getBooleanExtra(VaccineConfig.getValue(""), false);
        this.isQuickScan = intent.getBooleanExtra(DeviceIdStore.getValue(""), false);
        this.needsUpdate = intent.getBooleanExtra(VaccineConfig.getValue(""), false);
        this.finishAfter = intent.getBooleanExtra(DeviceIdStore.getValue(""), false);
        this.enableLog = intent.getBooleanExtra(VaccineConfig.getValue(""), true);
        this.showProgress = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.showToast = intent.getBooleanExtra(VaccineConfig.getValue(""), true);
        this.showWarningFlag = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.isFailed = intent.getBooleanExtra(VaccineConfig.getValue(""), false);
        this.hasPendingResult = intent.getBooleanExtra(DeviceIdStore.getValue(""), false);
        this.keepAlive = intent.getBooleanExtra(VaccineConfig.getValue(""), true);
        this.isWarned = intent.getBooleanExtra(DeviceIdStore.getValue(""), true);
        this.pendingAction = intent.getStringExtra(VaccineConfig.getValue(""));
        this.retryCount = intent.getIntExtra(DeviceIdStore.getValue(""), 1);
        this.maxRetry = intent.getIntExtra(VaccineConfig.getValue(""), 1);
        this.scanMode = intent.getIntExtra(DeviceIdStore.getValue(""), 0);
        this.extraData = intent.getStringExtra(VaccineConfig.getValue(""));

        // This call must follow the extra reads, because initState reads and rewrites those
        // fields.
        this.initState();

        // Logging happens after initState, so these lines show the adjusted options rather than
        // the raw extras.
        VLog.d(TAG, DeviceIdStore.getValue("") + showNotice);
        VLog.d(TAG, VaccineConfig.getValue("") + verbose);
        VLog.d(TAG, DeviceIdStore.getValue("") + allowRetry);
        VLog.d(TAG, VaccineConfig.getValue("") + resumeScan);
        VLog.d(TAG, DeviceIdStore.getValue("") + flags);
        VLog.d(TAG, VaccineConfig.getValue("") + skipScan);
        VLog.d(TAG, DeviceIdStore.getValue("") + scanned);
        VLog.d(TAG, VaccineConfig.getValue("") + showResult);
        VLog.d(TAG, DeviceIdStore.getValue("") + forceRescan);
        VLog.d(TAG, VaccineConfig.getValue("") + enableLog);
        VLog.d(TAG, DeviceIdStore.getValue("") + showProgress);
        VLog.d(TAG, VaccineConfig.getValue("") + showToast);
        VLog.d(TAG, DeviceIdStore.getValue("") + showWarningFlag);
        VLog.d(TAG, VaccineConfig.getValue("") + isRunning);
        VLog.d(TAG, DeviceIdStore.getValue("") + lastMessage);
        VLog.d(TAG, VaccineConfig.getValue("") + isFailed);
        VLog.d(TAG, DeviceIdStore.getValue("") + hasPendingResult);
        VLog.d(TAG, VaccineConfig.getValue("") + isWarned);
        VLog.d(TAG, DeviceIdStore.getValue("") + isDeepScan);

        // An init failure is only printed. The loaded check below decides whether to continue.
        try {
            SmartMedic.init(this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        VLog.d(TAG, VaccineConfig.getValue(""));
        // If the native library is not loaded, the activity ends with result 1000 before any
        // fragment is shown.
        if (!SmartMedicJni.loaded) {
            this.setResult(1000);
            this.finish();
            return;
        }

        // When CommonUtil.isRunFromUiScanActivity is true, a toast is shown and the activity ends
        // with result 1000 without showing any fragment.
        if (CommonUtil.isRunFromUiScanActivity) {
            Toast.makeText(this, this.getString(UiScanActivity.getResourceId(this.getApplicationContext(),
                    DeviceIdStore.getValue(""),
                    VaccineConfig.getValue(""))), Toast.LENGTH_SHORT).show();
            this.setResult(1000);
            this.finish();
            return;
        }

        // Example: scanned defaults to true, so the else branch runs only when the scanned extra
        // is explicitly false and skipScan is false.
        if (this.skipScan || this.scanned) {
            this.setFragment(FRAGMENT_SCANNING, 0, null);
        } else {
            Global.ToastMessage(this.getApplicationContext(), 5);
            this.setResult(1000);
            this.finish();
        }
    }

    /**
     * resultCode and resultData reach only UiScanFinishFragment.newInstance, and the other two
     * cases ignore them. commitAllowingStateLoss lets the swap proceed even after state has been
     * saved, at the cost of the change being lost if the activity is restored.
     */
    public void setFragment(int fragmentId, int resultCode, int[] resultData) {
        switch (fragmentId) {
            case FRAGMENT_SCANNING: {
                // statusImage is hidden only while the scanning fragment is shown.
                this.statusImage.setVisibility(View.GONE);
                this.getFragmentManager().beginTransaction().replace(UiScanActivity.getResourceId(this.getApplicationContext(),
                        DeviceIdStore.getValue(""),
                        VaccineConfig.getValue("")), new UiScanningFragment()).commitAllowingStateLoss();
                break;
            }
            case FRAGMENT_RESULT: {
                this.statusImage.setVisibility(View.VISIBLE);
                this.getFragmentManager().beginTransaction().replace(UiScanActivity.getResourceId(this.getApplicationContext(),
                        DeviceIdStore.getValue(""),
                        VaccineConfig.getValue("")), new UiScanResultFragment()).commitAllowingStateLoss();
                break;
            }
            case FRAGMENT_FINISH: {
                this.statusImage.setVisibility(View.VISIBLE);
                this.getFragmentManager().beginTransaction().replace(UiScanActivity.getResourceId(this.getApplicationContext(),
                        DeviceIdStore.getValue(""),
                        VaccineConfig.getValue("")), UiScanFinishFragment.newInstance(resultCode, resultData)).commitAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This class never sets serviceBound, so unbinding depends on it being set elsewhere.
        if (this.serviceConnection != null && this.serviceBound) {
            this.getApplicationContext().unbindService(this.serviceConnection);
        }
    }

    /**
     * Looks up an id by name and type in this app's package, and getIdentifier returns 0 when
     * nothing matches. Note that the parameter order differs from getIdentifier: type comes before
     * name here.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * When the lookup returns 0, getString throws Resources.NotFoundException.
     */
    public static Spanned getHtmlString(Context context, String id) {
        int resId = UiScanActivity.getResourceId(context, DeviceIdStore.getValue(""), id);
        String htmlString = context.getString(resId);
        return UiScanActivity.fromHtml(htmlString);
    }

    public static Spanned fromHtml(String text) {
        // From API 24 the mode-taking overload is used with FROM_HTML_MODE_LEGACY. That gives the
        // same result as the single-argument form used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }
}
