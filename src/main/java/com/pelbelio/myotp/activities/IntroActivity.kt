/*
 * Runs the launch sequence of the OTP app: it checks permissions, fetches account info from a
 * server, runs integrity and security checks, checks the app version and then opens the main web
 * screen. onResume or a permission result calls proceedToNext, which posts splashRunnable; that
 * sends the first request, tagged infoKey. Every server reply comes back to resultCallback, which
 * uses the tag to pick the next step: authenticateServer, then the AppIron check, the SmartMedic
 * scan, checkAppVersion and openMainScreen. Shared state includes the authInfo parsed from the
 * first reply, the app-level flags on app, and two PopupDialog fields that the error and
 * permission paths reuse.
 */
package com.pelbelio.myotp.activities

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.WellaVik.mVaccine.isol.activity.BackgroundScanActivity
import com.WellaVik.mVaccine.b2b2c.util.Global
import com.barun.appiron.android.AppIron
import com.barun.appiron.android.AppIronException
import com.barun.appiron.android.AppIronResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.pelbelio.AccountData
import com.pelbelio.AccountInfo
import com.pelbelio.AppConfig
import com.pelbelio.AppLog
import com.pelbelio.AppPreferences
import com.pelbelio.AppUtils
import com.pelbelio.Crypto
import com.pelbelio.Decoder
import com.pelbelio.Factory
import com.pelbelio.HybridType
import com.pelbelio.NetworkCheckFacade
import com.pelbelio.PermissionDialog
import com.pelbelio.PermissionPopupCallback
import com.pelbelio.PopupCallback
import com.pelbelio.PopupDialog
import com.pelbelio.ResultCallback
import com.pelbelio.myotp.R
import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.header.decodeString as decodeSettingsString
import com.pelbelio.myotp.compose.web.decodeWebContent
import com.pelbelio.myotp.compose.web.decodeWebView
import com.pelbelio.myotp.compose.web.decodeWebViewNavigator
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.core.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

class IntroActivity : BaseActivity() {

    /**
     * Each of these keys is passed to sendRequest as the request tag, and resultCallback compares
     * the reply tag against them to decide which branch of the flow handles the reply.
     */
    private val authKey = decodeWebContent(
        "")

    private val infoKey = Factory.xor(
        "")

    private val resetKey = decodeWebContent(
        "")

    private val serverKey = Factory.xor(
        "")

    private val noticeKey = decodeWebContent(
        "")

    /**
     * Shared by every showPopupSafely call on the error paths, so a single dialog instance shows
     * network, AppIron and scan failures.
     */
    private var errorDialog: PopupDialog? = null

    /**
     * Holds the permission prompt that onRequestPermissionsResult reconfigures; onResume declares
     * a local PermissionDialog with the same name that hides this field.
     */
    private var permissionDialog: PopupDialog? = null

    /**
     * Declared lateinit and assigned in onCreate, so onCreate must finish before the AppIron
     * exception path dismisses it.
     */
    private lateinit var progressDialog: AlertDialog

    /**
     * Stays null until scheduleIntroSplash posts the splash runnable; onDestroy uses it to cancel
     * a pending post.
     */
    private var splashHandler: Handler? = null

    /**
     * Filled from the infoKey reply by parseResponse; authenticateWithAppIron and initSmartMedic
     * read it with !!, so they may only run after that reply has been parsed.
     */
    private var authInfo: AccountInfo? = null

    /**
     * Runs on the main looper one second after scheduleIntroSplash. It shows the loading indicator
     * and sends the first request, which carries the device info and random digits, with tag
     * infoKey and a null extra.
     */
    private val splashRunnable = Runnable {
        showLoading()
        val reqInfo = StringBuffer().append(Factory.xor("")).append(decodeWebContent(""))
            .append(Factory.xor("")).append(decodeWebContent("")).append(Factory.xor("")).append(decodeWebContent(""))
            .append(AppUtils.getDeviceInfo(this)).append(Factory.xor("")).append(AppUtils.generateRandomDigits())
        sendRequest(this, resultCallback, infoKey, reqInfo.toString(), null)
    }

    /**
     * Routes every reply by its tag. An infoKey reply leads to server authentication. A serverKey
     * reply leads to a follow-up authKey request. An authKey reply leads to a reset or lock popup,
     * chosen by the reply's status or, when the reply is not a success, by the extra passed with
     * the request.
     */
    private val resultCallback: ResultCallback = object : ResultCallback {
        override fun onResponse(data: Any?, tag: String?, extra: String?) {
            AppLog.logger.logDebug(decrypt(""))
            hideLoading()
            // When data or tag is null, control skips every branch and falls to the generic
            // message popup at the end; a non-null reply always returns before that popup.
            if (data != null && tag != null) {
                val response = data as String
                // The first field of the split reply is compared with a decoded success marker in
                // every branch; parseResponse then reads the fields by position.
                val responseData: Array<String>? = response.split(decrypt("")).toTypedArray()
                if (tag == infoKey) {
                    // If the first field is not the success marker, onValidate gets the raw reply
                    // and the flow stops here.
                    if (responseData == null || responseData[0] != decrypt("")) {
                        onValidate(response, noticeKey, extra)
                        return
                    }
                    authInfo = parseResponse(responseData, infoKey) as AccountInfo?
                    if (authInfo != null) {
                        authenticateServer()
                        return
                    }
                } else if (tag == serverKey) {
                    // A successful serverKey reply, which follows a 11xx AppIron error, sends a
                    // further authKey request with a decoded extra; the authKey branch uses that
                    // extra only if this second reply fails.
                    if (responseData != null && responseData[0] == decrypt("")) {
                        val reqInfo = StringBuffer().append(decrypt(""))
                            .append(decrypt("")).append(decrypt(""))
                            .append(decrypt("")).append(decrypt(""))
                            .append(decrypt("")).append(AppUtils.generateRandomDigits())
                        sendRequest(this@IntroActivity, this, authKey, reqInfo.toString(), decrypt(""))
                        return
                    }
                    onValidate(response, noticeKey, extra)
                    return
                } else if (tag == authKey) {
                    if (responseData != null && responseData[0] == decrypt("")) {
                        val notice = parseResponse(responseData, authKey) as AccountData?
                        val spanned = Html.fromHtml(notice!!.pin)
                        // One status value leads to a popup whose confirm runs resetAppData; two
                        // other status values lock the app and open screen 1000. Any other status
                        // returns without a popup.
                        if (notice.status == decrypt("")) {
                            val listener = object : PopupCallback {
                                override fun onConfirm() {
                                    resetAppData()
                                }

                                override fun onCancel() {}
                            }
                            createPopup(this@IntroActivity, notice.ownerName, spanned.toString(),
                                decrypt(""), listener).show()
                            return
                        }
                        if (notice.status == decrypt("") || notice.status == decrypt("")) {
                            val listener = object : PopupCallback {
                                override fun onConfirm() {
                                    app.isLocked = true
                                    openScreenByCode(1000)
                                }

                                override fun onCancel() {}
                            }
                            createPopup(this@IntroActivity, notice.ownerName, spanned.toString(),
                                decrypt(""), listener).show()
                            return
                        }
                    } else {
                        // On failure, the extra given when the request was sent decides the popup:
                        // one value offers a data reset, and another locks and disables the app
                        // before it opens screen 1000.
                        if (extra == decrypt("")) {
                            val listener = object : PopupCallback {
                                override fun onConfirm() {
                                    resetAppData()
                                }

                                override fun onCancel() {}
                            }
                            createPopup(this@IntroActivity, decrypt(""), decrypt(""),
                                decrypt(""), listener).show()
                            return
                        }
                        if (extra == decrypt("")) {
                            val listener = object : PopupCallback {
                                override fun onConfirm() {
                                    app.isLocked = true
                                    app.isEnabled = false
                                    openScreenByCode(1000)
                                }

                                override fun onCancel() {}
                            }
                            createPopup(this@IntroActivity, decrypt(""), decrypt(""),
                                decrypt(""), listener).show()
                        }
                    }
                }
                return
            }
            showMessagePopup(null, tag, noticeKey)
        }

        override fun onError(error: String, tag: String, extra: String?) {
            showMessagePopup(error, tag, noticeKey)
        }
    }

    /**
     * Confirming exits the app. It sets DialogActivity.isAppClosing first so other screens can see
     * the app is closing. On API 29 and above it removes the task and kills the process; on older
     * versions it only sends the task to the back and finishes.
     */
    private val exitListener: PopupCallback = object : PopupCallback {
        override fun onConfirm() {
            DialogActivity.isAppClosing = true
            if (Build.VERSION.SDK_INT >= 29) {
                moveTaskToBack(true)
                finishAndRemoveTask()
                Process.killProcess(Process.myPid())
                return
            }
            moveTaskToBack(true)
            finish()
        }

        override fun onCancel() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores a fixed decoded device id on every create; onResume compares the stored id with a
        // decoded value to decide whether to show the permission dialog.
        AppPreferences.getInstance().saveDeviceId(this,
            Factory.xor(""))
        permissionDialog = PopupDialog(this)
        errorDialog = PopupDialog(this)

        // When this activity is not the root of its task and the intent has a particular decoded
        // category and action, it finishes at once instead of starting a second launch sequence on
        // top of the running task.
        if (!isTaskRoot) {
            val intent: Intent = getIntent()
            val action: String? = intent.getAction()
            if (intent.hasCategory(decodeWebContent("")) && action != null && action == Factory.xor("")) {
                finish()
                return
            }
        }
        setContentView(R.layout.activity_intro)
        setExitOnBack(true)
        setFinishOnDestroy(true)
        val dialogView: View =
            LayoutInflater.from(this).inflate(R.layout.progress_appiron, null)
        // The progress dialog cannot be cancelled, so only code can dismiss it.
        progressDialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create()
        // The push token is fetched asynchronously and saved only if the task succeeds; a failure
        // is just logged and does not block the launch.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
            OnCompleteListener<String> { task ->
                if (!task.isSuccessful()) {
                    AppLog.logger.logWarning("${task.exception}")
                    return@OnCompleteListener
                }
                AppLog.logger.logDebug("${task.result}")
                AppPreferences.getInstance().saveNotifyToken(this, task.result)
            }
        )
        AppUtils.cancelNotification(this)
        handleNotificationIntent(getIntent())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that scheduleIntroSplash, which reads an extra from
        // intent, sees the newest launch intent.
        setIntent(intent)
    }

    fun proceedToNext() {
        scheduleIntroSplash()
    }

    /**
     * Posts the splash runnable in only two cases: app.isEnabled is true, and is then cleared so a
     * later call does not post again, or the current intent carries a decoded boolean extra.
     * Otherwise nothing happens and the flow waits.
     */
    fun scheduleIntroSplash() {
        AppLog.logger.logDebug("${app.isEnabled}")
        if (app.isEnabled) {
            app.isEnabled = false
            splashHandler = Handler(Looper.getMainLooper())
            splashHandler!!.postDelayed(splashRunnable, 1000)
        } else if (intent.getBooleanExtra(
                decodeWebContent(""), false
            )
        ) {
            splashHandler = Handler(Looper.getMainLooper())
            splashHandler!!.postDelayed(splashRunnable, 1000)
        }
    }

    override fun onDestroy() {
        // Removes a pending splash post, so the runnable cannot send a request after the activity
        // is destroyed.
        if (splashHandler != null) {
            splashHandler!!.removeCallbacks(splashRunnable)
            splashHandler = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A user who is not logged in must also have no pending rationale and must have been
        // prompted before. Because isLoggedIn is reset to false right after, every later resume
        // uses this stricter test.
        var permissionGranted = AppUtils.isContextReady(this)
        if (!app.isLoggedIn) {
            permissionGranted = permissionGranted && !AppUtils.shouldShowPermissionRationale(this) && AppPreferences.getInstance().isPermissionPrompted(this)
        }
        AppLog.logger.logDebug("$permissionGranted")
        app.isLoggedIn = false
        if (!permissionGranted) {
            val permissionDialog = PermissionDialog(this)
            permissionDialog.cancelable = false
            permissionDialog.setCallback(object : PermissionPopupCallback {
                override fun onConfirm() {
                    // Overwrites the stored device id with a decoded value before the permissions
                    // are requested.
                    AppPreferences.getInstance().saveDeviceId(
                        this@IntroActivity, decodeWebView(""))
                    // Qualified with this@IntroActivity because the local dialog shadows the
                    // field; this reads the showing state of the PopupDialog field, not of the
                    // PermissionDialog built here.
                    val permissionsRequested = AppUtils.requestPermissionsForSdk(this@IntroActivity, 1, this@IntroActivity.permissionDialog!!.isShowing)
                    if (permissionsRequested) {
                        proceedToNext()
                    }
                }

                override fun onCancel() {}
            })

            // The dialog is shown only while the stored device id equals a decoded value;
            // otherwise a missing permission leaves the screen waiting with no prompt.
            if (AppPreferences.getInstance().getDeviceId(this) ==
                Factory.xor("")) {
                AppLog.logger.logDebug("${AppPreferences.getInstance().getDeviceId(this)}")
                // Showing a dialog on a finishing or destroyed activity would fail because its
                // window is gone, so that case is only logged.
                if (isFinishing || isDestroyed) {
                    AppLog.logger.logDebug(Factory.xor(""))
                } else {
                    try {
                        // The dialog is registered with the base activity while it is shown and
                        // unregistered when it is dismissed; the try block catches any failure
                        // while showing it.
                        registerDialog(permissionDialog)
                        permissionDialog.setOnDismissListener { unregisterDialog(permissionDialog) }
                        permissionDialog.window!!.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        permissionDialog.show()
                        AppLog.logger.logDebug(decodeWebContent(""))
                    } catch (e: Exception) {
                        AppLog.logger.logDebug("${e.message}")
                    }
                }
            }
        } else {
            proceedToNext()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AppLog.logger.logDebug(Factory.xor(""))
        // Only request code 1, used by both permission request calls in this file, is handled; any
        // other code is logged as an error.
        when (requestCode) {
            1 -> {
                // Records that the user has been prompted; onResume checks this flag for users who
                // are not logged in.
                AppPreferences.getInstance().markPermissionPrompted(this)
                // The flow continues when all permissions are granted or when isActivityValid
                // allows it. Otherwise the PopupDialog field is reused for one of two prompts, set
                // up only if it is not already showing.
                if (AppUtils.allGranted(grantResults)) {
                    proceedToNext()
                } else if (AppUtils.isActivityValid(this)) {
                    proceedToNext()
                } else if (AppUtils.isActivityReady(this)) {
                    if (!permissionDialog!!.isShowing) {
                        val title = decodeWebContent("")
                        val message = Factory.xor("")
                        permissionDialog!!.backEnabled = false
                        permissionDialog!!.hideButton(1)
                        permissionDialog!!.showTitleAndMessage(title, message)
                        permissionDialog!!.setCallback(object : PopupCallback {
                            override fun onConfirm() {
                                // Confirming asks for the permissions again with the same request
                                // code 1, so the result comes back to this method.
                                AppUtils.requestLegacyPermissions(this@IntroActivity, 1, permissionDialog!!.isShowing)
                            }

                            override fun onCancel() {
                            }
                        })
                        permissionDialog!!.show()
                    }
                } else if (!permissionDialog!!.isShowing) {
                    val title = decodeWebContent("")
                    val message = Factory.xor("")
                    permissionDialog!!.backEnabled = false
                    permissionDialog!!.hideButton(1)
                    permissionDialog!!.showTitleAndMessage(title, message)
                    // This branch uses settingsCallback, defined elsewhere in the class hierarchy,
                    // in place of a re-request.
                    permissionDialog!!.setCallback(settingsCallback)
                    permissionDialog!!.show()
                }
                return
            } else -> AppLog.logger.logError("$requestCode")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the result of BackgroundScanActivity, started by initSmartMedic with the same
        // request code.
        if (requestCode == BACKGROUND_SCAN_REQUEST) {
            // Codes 1000 and 1010 continue to the version check. Code 1100 sends an authKey
            // request with a decoded extra. Codes 1200 and 1210 close this screen. Any other
            // result code does nothing and leaves the screen open.
            if (resultCode == 1000 || resultCode == 1010) {
                checkAppVersion()
            } else if (resultCode == 1100) {
                val reqInfo = StringBuffer().append(Factory.xor("")).append(decodeWebContent("")).append(Factory.xor("")).append(decodeWebContent("")).append(
                    Factory.xor("")).append(decodeWebContent("")).append(AppUtils.generateRandomDigits()).toString()
                sendRequest(this, resultCallback, authKey, reqInfo, Factory.xor(""))
            } else if (resultCode == 1200 || resultCode == 1210) {
                finish()
            }
        }
    }

    /**
     * Picks the next step in a fixed order: the network check first, then the release-build
     * AppIron check, then SmartMedic if crash reporting is enabled, and otherwise the version
     * check. With no network it shows a popup whose confirm exits the app.
     */
    private fun authenticateServer() {
        if (!NetworkCheckFacade.isNetworkAvailable(this)) {
            showPopupSafely(this, decodeWebContent(""), Factory.xor(""), errorDialog, exitListener)
        } else if (AppConfig.IS_RELEASE_BUILD) {
            authenticateWithAppIron()
        } else if (AppConfig.IS_CRASH_REPORTING_ENABLED) {
            initSmartMedic()
        } else {
            checkAppVersion()
        }
    }

    private fun authenticateWithAppIron() {
        // If the session id in authInfo equals a decoded marker, AppIron is skipped and the flow
        // goes on as if authentication had succeeded.
        if (authInfo!!.sessionId == decodeWebContent("")) {
            if (AppConfig.IS_CRASH_REPORTING_ENABLED) {
                initSmartMedic()
                return
            }
            checkAppVersion()
            return
        }
        try {
            // Runs on the main thread with either a result or an exception. A result moves the
            // flow on. An exception is routed by its code. A call with neither, or with an
            // unmatched code, ends at the generic error popup at the bottom.
            val callback  = fun(result: AppIronResult?, exception: AppIronException?) {
                if (result != null) {
                    if (AppConfig.IS_CRASH_REPORTING_ENABLED) {
                    initSmartMedic()
                    return
                    }
                    checkAppVersion()
                    return
                } else if (exception != null) {
                    val errorCode = exception.errorCode.toString()
                    // Integer division groups the codes 1100 to 1199; for example 1105 / 100 = 11.
                    // For these codes a popup is shown and a serverKey request is sent that
                    // includes the stored value, decrypted, when one exists.
                    if (exception.errorCode/100 == 11) {
                        showPopupSafely(this, Decoder.decode(""),
                            Factory.xor(""), errorDialog, defaultCallback)
                        val value = AppPreferences.getInstance().getStringValue(
                            this,
                            Decoder.decode(""))
                        val info = AppPreferences.getInstance().getSecureValue(this)
                        val iLog = StringBuffer()
                        iLog.append(Factory.xor(""))
                        iLog.append(Decoder.decode(""))
                        iLog.append(Factory.xor(""))
                        iLog.append(Decoder.decode(""))
                        // The request records whether both the stored string and the secure value
                        // are present.
                        if(value != null && info != null) {
                            iLog.append(Factory.xor(""))
                        } else {
                            iLog.append(Decoder.decode(""))
                        }
                        iLog.append(Factory.xor("")).append(Decoder.decode("")).append(Factory.xor(""))
                            .append("").append(Decoder.decode("")).append(if (value != null) Crypto.decrypt(value) else "")
                            .append(Factory.xor("")).append(AppUtils.generateRandomDigits())
                        sendRequest(this, resultCallback, serverKey, iLog.toString(), null)
                        return
                    }
                    // Codes equal to either of two decoded values skip this block and get the
                    // generic popup. Listed codes send an authKey request, with an extra that
                    // tells resultCallback which failure popup to show.
                    if (errorCode != Decoder.decode("") && errorCode != Factory.xor("")) {
                        val iLog = StringBuffer()
                        iLog.append(Decoder.decode("")).append(Factory.xor("")).append(Decoder.decode("")).append(Factory.xor(""))
                        when (errorCode) {
                            Factory.xor(""), Decoder.decode(""), Decoder.decode(""), Decoder.decode(""), Factory.xor("") -> {
                                val extra = Factory.xor("")
                                iLog.append(Decoder.decode("")).append(Factory.xor("")).append(AppUtils.generateRandomDigits())
                                if(errorCode.isNotEmpty()) {
                                    sendRequest(this, resultCallback, authKey, iLog.toString(), extra)
                                }
                                return
                            }
                            Factory.xor("") -> {
                                val extra = Decoder.decode("")
                                iLog.append(Factory.xor("")).append(Decoder.decode(""))
                                    .append(AppUtils.generateRandomDigits())
                                if(errorCode.isNotEmpty()) {
                                    sendRequest(this, resultCallback, authKey, iLog.toString(), extra)
                                }
                                return
                            }
                        }
                    }
                }
                showPopupSafely(this, Decoder.decode(""),
                    Factory.xor(""), errorDialog, defaultCallback)
            }

            // The AppIron call runs on the IO dispatcher; both its result and its exception are
            // passed back to the callback on the main dispatcher, since the callback shows
            // dialogs.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val appIron = AppIron.getInstance(this@IntroActivity)
                    val result = appIron.authenticateApp(authInfo!!.phoneNumber, 30000)
                    withContext(Dispatchers.Main) {
                        callback.invoke(result, null)
                    }
                } catch (e: AppIronException) {
                    e.printStackTrace()
                    val errorLog = StringBuffer()
                    // The same 11xx grouping chooses the prefix of the error log message.
                    if (e.errorCode/100 == 11) {
                        errorLog.append(decodeWebViewNavigator("")).append("${e.errorCode}${e.errorMessage}")
                        AppLog.logger.logError(errorLog.toString())
                    } else {
                        errorLog.append(decodeWebView("")).append("${e.errorCode}${e.errorMessage}")
                        AppLog.logger.logError(errorLog.toString())
                    }
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        callback.invoke(null, e)
                    }
                } catch (e: UnsatisfiedLinkError) {
                    showPopupSafely(this@IntroActivity, decodeWebContent(""),
                        Factory.xor(""), errorDialog, defaultCallback)
                    e.printStackTrace()
                    AppLog.logger.logError(e.stackTraceToString())
                } catch (e: Exception) {
                    showPopupSafely(this@IntroActivity, decodeWebContent(""),
                        Factory.xor(""), errorDialog, defaultCallback)
                    e.printStackTrace()
                    AppLog.logger.logError(e.stackTraceToString())
                }
            }
        } catch (e: UnsatisfiedLinkError) {
            showPopupSafely(this, decodeWebContent(""),
                Factory.xor(""), errorDialog, defaultCallback)
            e.printStackTrace()
            AppLog.logger.logError(e.stackTraceToString())
        } catch (e: Exception) {
            showPopupSafely(this, decodeWebContent(""),
                Factory.xor(""), errorDialog, defaultCallback)
            e.printStackTrace()
            AppLog.logger.logError(e.stackTraceToString())
        }
    }

    private fun initSmartMedic() {
        // A server URL equal to a decoded marker skips the scan and goes straight to the version
        // check.
        if (authInfo!!.serverUrl == decodeWebContent("")) {
            checkAppVersion()
            return
        }
        // The scan is started only while the app is in the foreground; otherwise the flow
        // continues with the version check.
        if (!app.isBackgrounded) {
            Constants.site_id = Factory.xor("")
            Constants.license_key = decodeWebContent(
                "")
            // Debug logging for both the scan library and its helper follows the test-build flag.
            Constants.debug = AppConfig.IS_TEST_BUILD
            Global.debug = AppConfig.IS_TEST_BUILD
            try {
                // A failure in SmartMedic.init is only printed, and the scan activity is still
                // started.
                SmartMedic.init(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The ten boolean extras configure BackgroundScanActivity; its result code is handled
            // in onActivityResult.
            startActivityForResult(Intent(this, BackgroundScanActivity::class.java).apply {
                putExtra(Factory.xor(""), true)
                putExtra(decodeWebContent(""), true)
                putExtra(Factory.xor(""), true)
                putExtra(decodeWebContent(""), true)
                putExtra(Factory.xor(""), true)
                putExtra(decodeWebContent(""), true)
                putExtra(Factory.xor(""), false)
                putExtra(decodeWebContent(""), false)
                putExtra(Factory.xor(""), true)
                putExtra(decodeWebContent(""), false)
            }, BACKGROUND_SCAN_REQUEST)
        } else {
            checkAppVersion()
        }
    }

    private fun checkAppVersion() {
        // If either version is unknown, the update check is skipped.
        if (app.currentVersion == null || app.latestVersion == null) {
            openMainScreen()
            return
        }
        val currentVer = app.currentVersion!!.split(Factory.xor("")).toTypedArray()
        val latestVer = app.latestVersion!!.split(decodeWebContent("")).toTypedArray()
        var currentScore = 0
        var latestScore = 0
        // Turns the version parts into a score, with the first part times 1000000, the second
        // times 1000 and the third added as is; parts after the third are ignored. For example,
        // parts 1,9,0 give 1009000 and 1,10,0 give 1010000, so the second counts as newer. Each
        // part must parse as an Int, or toInt throws.
        for (i in currentVer.indices) {
            if (i == 0) {
                currentScore += currentVer[i].toInt() * 1000000
            } else if (i == 1) {
                currentScore += currentVer[i].toInt() * 1000
            } else if (i == 2) {
                currentScore += currentVer[i].toInt()
            }
        }
        for (i in latestVer.indices) {
            if (i == 0) {
                latestScore += latestVer[i].toInt() * 1000000
            } else if (i == 1) {
                latestScore += latestVer[i].toInt() * 1000
            } else if (i == 2) {
                latestScore += latestVer[i].toInt()
            }
        }
        AppLog.logger.logDebug("$currentScore$latestScore")
        // Only a strictly higher latest score shows the update popup; equal or lower scores open
        // the main screen.
        if (latestScore > currentScore) {
            val popup = createPopup(this, Factory.xor(""),
                "${app.latestVersion}", decodeWebContent(""), object : PopupCallback {
                override fun onCancel() {
                    openMainScreen()
                }

                // Confirming opens the market, marks the app inactive, cancels both notifications,
                // locks and disables the app, then finishes all activities and ends the process.
                override fun onConfirm() {
                    goToMarket()
                    val applicationClass = applicationContext as ApplicationClass
                    applicationClass.isActive = false
                    val manager = getSystemService(NotificationManager::class.java) as NotificationManager
                    manager.cancel(BaseActivity.NOTIFICATION_ID_OTP)
                    manager.cancel(BaseActivity.NOTIFICATION_ID_PUSH)
                    applicationClass.isLocked = true
                    applicationClass.isEnabled = false
                    finishAffinity()
                    exitProcess(0)
                }
            })
            popup.show()
            return
        }
        openMainScreen()
    }

    private fun openMainScreen() {
        // The logging flag chooses the menu web screen over the hybrid web screen. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance instead of stacking a new one, and the zero
        // transition removes the animation.
        if (AppConfig.IS_LOGGING_ENABLED) {
            val intent = Intent(this, WebviewMenuActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            val intent = Intent(this, HybridWebActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(AccountData.decode(""), HybridType.defaultType())
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Maps reply fields by position. An infoKey reply needs at least seven fields and an authKey
     * reply at least six, or the indexing throws; field 0 is the success marker that
     * resultCallback already checked. Any other request type returns null.
     */
    private fun parseResponse(responseData: Array<String>, requestType: String): Any? {
        if (requestType == infoKey) {
            val accountInfo = AccountInfo()
            accountInfo.userName = responseData[0]
            accountInfo.token = responseData[1]
            accountInfo.email = responseData[2]
            accountInfo.sessionId = responseData[3]
            accountInfo.serverUrl = responseData[4]
            accountInfo.phoneNumber = responseData[5]
            accountInfo.pin = responseData[6]
            return accountInfo
        } else if (requestType == authKey) {
            val userInfo = AccountData()
            userInfo.accountId = responseData[0]
            userInfo.ownerName = responseData[1]
            userInfo.pin = responseData[2]
            userInfo.status = responseData[3]
            userInfo.region = responseData[4]
            userInfo.serverUrl = responseData[5]
            return userInfo
        }
        return null
    }

    private fun resetAppData() {
        // With no session the user id stays empty and is still passed to Crypto.decrypt.
        var userId = ""
        if (hasSession()) {
            userId = AppPreferences.getInstance().getStringValue(this, Factory.xor(""))
        }
        showLoading()
        val resetInfo = StringBuffer()
        resetInfo.append(decodeWebContent("")).append(Factory.xor("")).append(decodeWebContent(""))
        resetInfo.append(Factory.xor("")).append(Crypto.decrypt(userId)).append(decodeWebContent(""))
        resetInfo.append(Factory.xor("")).append(decodeWebContent("")).append(AppUtils.generateRandomDigits())
        // The reset request has its own callback instead of resultCallback. A reply with non-null
        // data and tag wipes local state; a null data or tag only hides the loading indicator.
        sendRequest(this, object : ResultCallback {
            override fun onError(error: String, tag: String, extra: String?) {
                showMessagePopup(error, tag, noticeKey)
            }

            override fun onResponse(data: Any?, tag: String?, extra: String?) {
                AppLog.logger.logDebug(decrypt(""), decodeWebViewNavigator(""))
                hideLoading()
                if (data != null && tag != null) {
                    // Preferences are cleared first. initOtpLib is called before otpLib is
                    // dereferenced with !!, and otpLib is set to null only after DelAll and the
                    // file delete have run. The app is then unlocked, enabled, given a decoded
                    // email value and sent to screen 1000.
                    AppPreferences.getInstance().clearAll(this@IntroActivity)
                    initOtpLib()
                    app.isLocked = false
                    app.otpLib!!.DelAll()
                    AppUtils.deleteFile(applicationContext, decrypt(""))
                    app.otpLib = null
                    app.isEnabled = true
                    AppPreferences.getInstance().saveEmail(this@IntroActivity, decodeWebViewNavigator(""))
                    openScreenByCode(1000)
                }
            }
        }, resetKey, resetInfo.toString(), null)
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // Only when the intent has the decoded boolean flag are the notification title and body
        // read, and they are only logged.
        if (intent != null && intent.getBooleanExtra(Factory.xor(""), false)) {
            val title = intent.getStringExtra(decodeWebContent(""))
            val body = intent.getStringExtra(Factory.xor(""))
            AppLog.logger.logDebug(decodeWebContent(""), Factory.xor(""))
            AppLog.logger.logDebug(decodeWebContent(""), "$title$body")
        }
    }

    companion object {
        /**
         * Request code shared by startActivityForResult in initSmartMedic and the check in
         * onActivityResult.
         */
        const val BACKGROUND_SCAN_REQUEST = 777
    }
}
