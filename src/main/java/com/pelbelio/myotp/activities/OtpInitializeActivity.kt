/*
 * Runs the OTP setup screen. A stored preference decides the path: with no stored value it does a
 * fresh install, otherwise it checks the existing device registration with the server. Progress
 * appears as a percent label and as a view whose height follows that percent of a background
 * image's height, animated by one cancellable coroutine job. The check path sends a
 * DeviceInfoRequest and then either goes on to password setup, wipes the OTP library and falls
 * into the install path, or passes the code to onValidate. The install path sends one delimited
 * request string, guarded by a shared companion flag, saves the parsed session and runs
 * PasswordSetup, whose listener finishes or retries once.
 */
package com.pelbelio.myotp.activities

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelbelio.AppLog
import com.pelbelio.AppPreferences
import com.pelbelio.AppUtils
import com.pelbelio.Crypto
import com.pelbelio.DeviceInfoRequest
import com.pelbelio.InstallTextDecoder
import com.pelbelio.MessageListener
import com.pelbelio.PasswordSetup
import com.pelbelio.PopupDialog
import com.pelbelio.RequestFacade
import com.pelbelio.ResultCallback
import com.pelbelio.RetryTextDecoder
import com.pelbelio.UserSession
import com.pelbelio.myotp.R
import com.pelbelio.myotp.compose.header.SettingsHeaderDecoder
import com.pelbelio.myotp.compose.web.decodeWebText
import com.dalleria.motplib.mOTPLib
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * Step order matters: the OTP library is reset with initOtpLib before DelAll, then dropped and
 * initialised again, so each `!!` on app.otpLib relies on the most recent initOtpLib call.
 */
class OtpInitializeActivity : BaseActivity() {

    /**
     * Null when the intent has no such extra; it is then skipped for the Crashlytics user id but
     * still passed as null to DeviceInfoRequest and appended to the install string.
     */
    private val phoneNo by lazy {
        intent.getStringExtra(decodeWebText(""))
    }
    private val carrierName by lazy {
        intent.getStringExtra(decodeWebText(""))
    }

    /**
     * Stays false in this file; it is written through setSoundEnabled before each password setup
     * on the install path.
     */
    private var useUsim: Boolean = false
    /**
     * Counts failed results from otpListener; a retry happens only while it is below 2, so only
     * the first failure gets a second attempt.
     */
    private var retryCount: Int = 0

    private var dialog: PopupDialog? = null

    private val serviceId = SettingsHeaderDecoder.decode("")
    private val requestTag = decodeWebText("")
    private val deviceTag = SettingsHeaderDecoder.decode("")

    /**
     * Held in the companion object, so the flag is shared by every instance of this activity and
     * outlives any single screen.
     */
    companion object {
        private var installing: Boolean = false
        @JvmStatic
        fun getInstalling(): Boolean {
            return Companion.installing
        }
        @JvmStatic
        fun setInstalling(value: Boolean) { Companion.installing = value }
    }

    private val jobTitle: TextView by lazy {
        findViewById<TextView>(R.id.progress_job_title)!!
    }

    private val percentLabel: TextView by lazy {
        findViewById<TextView>(R.id.progress_percent_label)!!
    }

    private val bgImage: ImageView by lazy {
        findViewById<ImageView>(R.id.progress_bg_image)!!
    }

    private val stateView: View by lazy {
        findViewById<View>(R.id.progress_state_view)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_initiailze)
        setExitOnBack(true)
        setFinishOnDestroy(false)
        dialog = PopupDialog(this)

        CoroutineScope(Dispatchers.Main).launch {
            runCheck()
        }
    }

    /**
     * Only one animation runs at a time: animateProgress, setProgressPercent and cancelProgress
     * all cancel this job first.
     */
    private var progressJob: Job? = null

    // Raises the percent label in steps of [step] up to [target], waiting a random multiple of [interval] between steps.
    private fun animateProgress(target: Int, step: Int, interval: Int = 500) {
        progressJob?.cancel()
        progressJob = CoroutineScope(Dispatchers.Main).launch {

            // The starting value is read back from the label after the regex strips characters, so
            // toInt needs the remainder to be all digits or it throws.
            val percentText = percentLabel.text.toString().replace(Regex(decodeWebText("")), "").toInt()
            // Integer division sets the step count, e.g. label 20, target 70, step 10 gives 5
            // steps; a label already at or past the target gives zero or fewer, and repeat then
            // does nothing.
            val steps = (target - percentText) / step
            repeat(steps) {
                // Waits either one or two intervals, e.g. 500 ms or 1000 ms when interval is 500.
                delay((interval * (1..2).random()).toLong())
                // Re-read on every step so each increment builds on the value actually displayed;
                // the sum is capped at 100.
                val percentValue = percentLabel.text.toString().replace(Regex(decodeWebText("")), "").toInt()
                val percent = (percentValue + step).coerceAtMost(100)
                percentLabel.text = percent.toString()

                // The bar height is that share of the image height, e.g. an image 300 px tall at
                // 45 percent gives 135; the cap keeps it within the image.
                val targetHeight = ceil(bgImage.height / 100f * percent).toInt()
                stateView.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = targetHeight.coerceAtMost(bgImage.height)
                }
            }
        }
    }

    private fun setProgressPercent(value: Int) {
        progressJob?.cancel()
        // Posted to the main looper so this can be called from request callbacks; the job is
        // cancelled at once, but the label change happens later, when the post runs.
        Handler(Looper.getMainLooper()).post {
            val percent = value.coerceAtMost(100)
            percentLabel.text = percent.toString()

            val targetHeight = ceil(bgImage.height / 100f * percent).toInt()
            stateView.updateLayoutParams<ViewGroup.LayoutParams> {
                height = targetHeight.coerceAtMost(bgImage.height)
            }
        }
    }

    private fun cancelProgress() {
        progressJob?.cancel()
    }

    /**
     * Applied to the phone number before it becomes the Crashlytics user id.
     */
    private fun removeSeparators(text: String): String {
        return text.replace(decodeWebText("").toRegex(), SettingsHeaderDecoder.decode(""))
    }

    private fun runCheck() {
        phoneNo?.let {
            val userId = removeSeparators(it)
            FirebaseCrashlytics.getInstance().setUserId(userId)
            AppLog.logger.logDebug("" + userId)
        }

        val randomStr = AppPreferences.getInstance().getStringValue(this, decodeWebText(""))
        AppLog.logger.logDebug("" + (randomStr != null))
        percentLabel.text = SettingsHeaderDecoder.decode("")
        // Absence of the stored value is what selects a fresh install over a check of the existing
        // registration.
        if (randomStr == null) {
            startInstall()
        } else {
            startDeviceCheck()
        }
    }

    private fun startDeviceCheck() {
        jobTitle.setText(R.string.otp_job_check_title)

        animateProgress(20, 10, 500)

        // Both the os and sv arguments are passed as empty strings from this call.
        requestDeviceInfo("""""", """""")
    }

    private fun requestDeviceInfo(os: String, sv: String) {
        // Jumps to 20 and restarts the animation, so the slower animation started in
        // startDeviceCheck is cut short.
        setProgressPercent(20)

        animateProgress(70, 10, 200)

        var str: String?

        val pref = AppPreferences.getInstance()
        val random: String = pref.getStringValue(this, decodeWebText(""))
        // A stored value exactly 12 characters long is also saved as the password; other lengths
        // are left alone.
        if (random.length == 12) {
            pref.savePassword(this, random)
        }
        val encrypted = pref.getStringValue(this, decodeWebText(""))
        str = pref.getNotifyToken(this)

        val version = AppUtils.getVersionName(this)
        // The decrypted value may be null; only whether it is present is logged.
        val password = Crypto.decrypt(encrypted)
        AppLog.logger.logDebug("" + (password != null))

        val request = DeviceInfoRequest(phoneNo, password, carrierName, os, sv, null, str, null, null, version)
        RequestFacade.request(request) { result ->
            AppLog.logger.logDebug("" + result.getCodeValue() + """""" + result.getMessageValue())

            // The server result code picks one of three branches: continue, reset and reinstall,
            // or hand off to onValidate.
            when (result.getCodeValue()) {
                InstallTextDecoder.decode("") -> {
                    AppLog.logger.logDebug(InstallTextDecoder.decode(""))
                    setProgressPercent(70)
                    animateProgress(90, 10, 100)

                    initOtpLib()

                    val phone = result.getOtpSnValue()
                    // The serial/code pair is saved only when the returned serial is exactly 12
                    // characters; otherwise nothing is stored.
                    if (phone != null && phone.length == 12) {
                        AppPreferences.getInstance().saveCredentialPair(this, result.getOtpSnValue(), result.getOtpCodeValue())
                    }

                    setProgressPercent(100)
                    app.otpLib!!.SetUseUSIM(false, 1)
                    PasswordSetup(this@OtpInitializeActivity, otpListenerForCheck).startSetup("")
                }

                // Any of these five codes wipes all OTP data, deletes the stored file, clears the
                // library reference and sets the application flags, then starts a fresh install
                // that recreates the library.
                InstallTextDecoder.decode(""), InstallTextDecoder.decode(""), InstallTextDecoder.decode(""), InstallTextDecoder.decode(""), InstallTextDecoder.decode("") -> {
                    AppLog.logger.logDebug(InstallTextDecoder.decode(""))

                    val appApplication = application as ApplicationClass
                    if (appApplication.otpLib == null) {
                        appApplication.otpLib = mOTPLib(packageName)
                    }

                    appApplication.isLocked = false

                    appApplication.otpLib!!.DelAll()

                    AppUtils.deleteFile(applicationContext, InstallTextDecoder.decode(""))

                    appApplication.otpLib = null
                    appApplication.isEnabled = true
                    appApplication.isLoggedIn = true

                    startInstall()
                }

                else -> {
                    // Any other code stops the animation and leaves handling to onValidate with
                    // the service id.
                    cancelProgress()
                    onValidate(result.getCodeValue(), serviceId, """""")
                }
            }
        }
    }

    /**
     * Resets the screen, clears the saved username and OTP state, then sends the install request.
     */
    private fun startInstall() {
        jobTitle.setText(R.string.otp_job_install_title)

        setProgressPercent(0)
        // Clearing the shared flag here is what lets sendInstallInfo send a request; in this file
        // it is the only place the flag goes back to false.
        setInstalling(false)

        AppPreferences.getInstance().saveUsername(this, null)

        initOtpLib()

        app.isLocked = false
        // DelAll needs a live library, so initOtpLib runs first; the reference is then dropped and
        // created again, so a fresh instance is used.
        app.otpLib!!.DelAll()
        AppUtils.deleteFile(applicationContext, SettingsHeaderDecoder.decode(""))
        app.otpLib = null
        initOtpLib()
        carrierName

        animateProgress(70, 5, 500)
        sendInstallInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Used after a successful device check; null results are ignored, so the screen stays in
     * place.
     */
    private val otpListenerForCheck = object : MessageListener {
        override fun onMessage(result: String?) {
            if (null != result) {
                AppLog.logger.logDebug("" + result)
                AppPreferences.getInstance().saveUsername(this@OtpInitializeActivity, result)
                openScreenByCodeWithData(1007, decodeWebText(""))
            }
        }
    }

    /**
     * Marks the install state and session key in preferences, then opens screen 1007; the bar is
     * set to 100 first.
     */
    private fun completeSuccess() {
        setProgressPercent(100)

        val pref = AppPreferences.getInstance()
        pref.saveInstallState(this, decodeWebText(""))
        pref.saveSessionKey(this, SettingsHeaderDecoder.decode(""))

        openScreenByCode(1007)
    }

    /**
     * The result is compared with one expected value; a match saves it and completes, anything
     * else counts as a failure.
     */
    private val otpListener = object : MessageListener {
        override fun onMessage(result: String?) {
            AppLog.logger.logDebug("" + result)

            if (decodeWebText("") == result) {
                AppPreferences.getInstance().saveUsername(this@OtpInitializeActivity, result)
                completeSuccess()

            } else {
                retryCount++

                // Resets the OTP library and tries the installation once more.
                if (retryCount < 2) {
                    app.otpLib!!.DelAll()
                    app.otpLib = null
                    initOtpLib()
                    app.otpLib!!.SetUseUSIM(false, 1)
                    val value = useUsim
                    val pref = AppPreferences.getInstance()
                    pref.setSoundEnabled(this@OtpInitializeActivity, value)

                    AppLog.logger.logDebug(RetryTextDecoder.decode(""))

                    PasswordSetup(this@OtpInitializeActivity, object : MessageListener {
                        override fun onMessage(result: String?) {
                            AppLog.logger.logDebug("" + result)
                            if (decodeWebText("") == result) {
                                AppPreferences.getInstance().saveUsername(this@OtpInitializeActivity, result)
                                completeSuccess()
                            } else {
                                AppLog.logger.logError(decodeWebText(""))
                                BaseActivity.showPopupSafely(this@OtpInitializeActivity, decodeWebText(""), decodeWebText(""), dialog, defaultCallback)
                            }
                        }
                    }).startSetup(decodeWebText(""))
                }
            }
        }
    }

    private fun sendInstallInfo() {
        setProgressPercent(70)

        animateProgress(95, 5, 500)
        AppLog.logger.logDebug("" + getInstalling())

        // The flag is set before sending, so a second call while it is true sends nothing.
        if (!getInstalling()) {
            setInstalling(true)
            val pref = AppPreferences.getInstance()
            val vib = pref.isVibrationEnabled(this)
            // The body alternates separators with values: phone, carrier, model, serial, device
            // tag, notification token, a vibration marker, device info, version name and random
            // digits.
            val sb = StringBuffer().apply {
                append(decodeWebText("")).append(SettingsHeaderDecoder.decode("")).append(decodeWebText(""))
                .append(SettingsHeaderDecoder.decode("")).append(decodeWebText(""))
                .append(SettingsHeaderDecoder.decode("")).append(phoneNo).append(decodeWebText("")).append(carrierName)
                .append(SettingsHeaderDecoder.decode("")).append(Build.MODEL).append(decodeWebText(""))
                .append(Build.SERIAL).append(SettingsHeaderDecoder.decode("")).append("")
                .append(decodeWebText("")).append("").append(SettingsHeaderDecoder.decode("")).append(deviceTag)
                .append(decodeWebText("")).append(AppPreferences.getInstance().getNotifyToken(this@OtpInitializeActivity)).append(SettingsHeaderDecoder.decode(""))
                .append(if (vib) decodeWebText("") else SettingsHeaderDecoder.decode(""))
                .append(decodeWebText("")).append(app.getDeviceInfo()).append(SettingsHeaderDecoder.decode(""))
                .append(AppUtils.getVersionName(this@OtpInitializeActivity)).append(decodeWebText("")).append(AppUtils.generateRandomDigits())
            }

            sendRequest(
                this,
                object : ResultCallback {
                    override fun onError(error: String?, tag: String?, extra: String?) {
                        try {
                            // If showing the error popup throws, the error details and exception
                            // are logged and a fallback popup is shown.
                            showMessagePopup(error, tag, serviceId)
                        } catch (exception: Exception) {
                            AppLog.logger.logError("" + error + "" + tag + "" + extra + "" + serviceId)
                            AppLog.logger.logException(exception)
                            showMessagePopup(decodeWebText(""), "", "")
                        }
                    }

                    override fun onResponse(response: Any?, tag: String?, extra: String?) {
                        if (null != response) {
                            // The cast throws if the response is not a String; the split fields
                            // are read by position below.
                            val parts: Array<String> = (response as String).split(decodeWebText("")).toTypedArray()
                            // Responses with any other tag are ignored.
                            if (tag == requestTag) {
                                // The first field selects success; any other value picks one of
                                // two error popups.
                                if (parts[0] == decodeWebText("")) {
                                    // parseResult reads fields 0 to 5, so a success response with
                                    // fewer than six fields throws an index error.
                                    val session = parseResult(parts, requestTag)

                                    val pref = AppPreferences.getInstance()
                                    pref.saveUserInfo(this@OtpInitializeActivity, session)

                                    val value = useUsim
                                    pref.setSoundEnabled(this@OtpInitializeActivity, value)
                                    PasswordSetup(this@OtpInitializeActivity, otpListener).startSetup(decodeWebText(""))
                                } else {
                                    if (parts[0] == decodeWebText("")) {
                                        BaseActivity.showPopupSafely(this@OtpInitializeActivity, decodeWebText(""), decodeWebText(""), dialog, defaultCallback)
                                    } else {
                                        BaseActivity.showPopupSafely(this@OtpInitializeActivity, decodeWebText(""), decodeWebText(""), dialog, defaultCallback)
                                    }
                                }
                            }
                        } else {
                            // A null response reaches the same popup path as an error, with no
                            // message.
                            showMessagePopup(null, tag, serviceId)
                        }
                    }
                },
                requestTag,
                sb.toString(),
                null
            )
        }
    }

    // Builds the user session from the response fields of the install request.
    private fun parseResult(fields: Array<String>, tag: String): UserSession? {
        // Returns null when the tag is not the install request tag; saveUserInfo then receives
        // null.
        var session: UserSession? = null
        if (tag == requestTag) {
            session = UserSession().apply {
                // Field order is fixed: token, user name, phone number, serial number, device id,
                // session key.
                setToken(fields[0])
                setUserName(fields[1])
                setPhoneNumber(fields[2])
                setSerialNumber(fields[3])
                setDeviceId(fields[4])
                setSessionKey(fields[5])
            }
        }
        return session
    }

}
