/*
 * Hosts a Compose screen with a header and a WebView whose start page, header and back behaviour
 * depend on an integer intent extra. onCreate registers this instance with the application object,
 * a companion static and the push notification manager, styles the status bar and sets
 * HybridWebContent as content; onDestroy undoes those registrations. Inside the content, a custom
 * WebViewClient runs a script read from assets after every page load and turns URLs with a given
 * prefix into started intents carrying a URL-decoded extra. Back presses walk WebView history
 * first, then either exit the app on a double press (home type) or finish the activity.
 */
package com.pelbelio.myotp.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.pelbelio.AccountData
import com.pelbelio.AppLog
import com.pelbelio.BrowserWebViewClient
import com.pelbelio.HybridType
import com.pelbelio.StringDecoder
import com.pelbelio.TextDecoder
import com.pelbelio.WebChromeClientImpl
import com.pelbelio.WebPageUrls
import com.pelbelio.myotp.R
import com.pelbelio.myotp.compose.header.Header
import com.pelbelio.myotp.compose.header.SettingHeader
import com.pelbelio.myotp.compose.header.decodeString
import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.ComposeWebView
import com.pelbelio.myotp.compose.web.LoadState
import com.pelbelio.myotp.compose.web.decodeWebString
import com.pelbelio.myotp.compose.web.decodeWebViewString
import com.pelbelio.myotp.compose.web.rememberWebViewNavigator
import com.pelbelio.myotp.compose.web.rememberWebViewState
import com.pelbelio.myotp.notification.PushNotificationManager
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLDecoder
import java.util.Calendar
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Extends ComponentActivity so setContent and the Compose BackHandler can be used.
 */
class HybridWebActivity : ComponentActivity() {

    companion object {
        /**
         * Volatile so a read through getInstance on any thread sees the latest write from onCreate
         * or onDestroy; it is null before the first onCreate and after the matching onDestroy.
         */
        @Volatile
        private var currentInstance: HybridWebActivity? = null

        /**
         * Returns the most recently created instance not yet destroyed, or null, so callers must
         * handle null.
         */
        fun getInstance(): HybridWebActivity? {
            return currentInstance
        }
    }

    // Intent에서 받은 타입
    private val hybridType: HybridType by lazy {
        // The default is HOME's code, so a missing extra and any unrecognised code both resolve to
        // HOME; lazy so the intent is read only after the activity is attached.
        when (intent.getIntExtra(AccountData.decode(""), HybridType.HOME.code)) {
            HybridType.HOME.code -> HybridType.HOME
            HybridType.OTP_HELPER.code -> HybridType.OTP_HELPER
            HybridType.OTP_REGISTER.code -> HybridType.OTP_REGISTER
            else -> HybridType.HOME
        }
    }

    /**
     * Each access builds a fresh map from WebPageUrls and looks up one key; the !! throws
     * NullPointerException on first use if that key is absent.
     */
    private val initialUrl: String by lazy {
        when(hybridType) {
            HybridType.HOME -> WebPageUrls().buildUrlMap()[decodeWebString("")]!!
            HybridType.OTP_HELPER -> WebPageUrls().buildUrlMap()[decrypt("")]!!
            HybridType.OTP_REGISTER -> WebPageUrls().buildUrlMap()[decodeWebString("")]!!
        }
    }

    /**
     * HOME gets an empty string because its Header takes no title; the other two types show their
     * resource string in SettingHeader.
     */
    private val title: String by lazy {
        when(hybridType) {
            HybridType.HOME -> ""
            HybridType.OTP_HELPER -> resources.getString(R.string.opt_title_setting_otp_helper_activity)
            HybridType.OTP_REGISTER -> resources.getString(R.string.opt_title_setting_otp_reg_activity)
        }
    }

    /**
     * readLine strips line terminators, so a separator is appended after every line to rebuild the
     * text; an empty asset yields an empty string, and assets.open throws IOException when the
     * file is missing.
     */
    private fun readAsset(filename: String): String {
        val inputStream: InputStream = assets.open(filename)
        val reader = BufferedReader(InputStreamReader(inputStream))
        val response = StringBuilder()
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            response.append(line).append(com.pelbelio.myotp.compose.header.decodeString(""))
        }
        inputStream.close()
        return response.toString()
    }


    /**
     * Builds the whole screen; all state below is remembered, so it survives recomposition but not
     * recreation of the activity.
     */
    @Composable
    private fun HybridWebContent() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ){
            // HybridType에 따른 초기 URL 설정
            val webViewState = rememberWebViewState(initialUrl)

            // The navigator drives loads and back navigation on the same WebView that webViewState
            // describes.
            val navigator = rememberWebViewNavigator()

            // --- 뒤로가기(종료) 관련 상태 정의 ---
            var backPressedOnce by remember { mutableStateOf(false) }
            // Set to the first press time and reset to 0 together with backPressedOnce by the
            // timer.
            var firstBackPressTime by remember { mutableLongStateOf(0L) }
            // Holds the two-second reset timer so a second press can cancel it before exiting.
            var backPressJob by remember { mutableStateOf<Job?>(null) }

            // --- 헤더 관련 상태 ---
            val isHeaderVisible by remember { mutableStateOf(true) }

            // Reloads initialUrl in the existing WebView through the navigator instead of
            // recreating the state.
            val homeBtnClick = {
                AppLog.logger.logDebug(decodeWebViewString(""))
                navigator.loadUrl(initialUrl)
            }

            // --- WebViewClient 정의 ---
            val webClient = remember {
                // Created once inside remember, so the same client instance stays attached across
                // recompositions; each override calls super before its own work.
                object : BrowserWebViewClient() {


                    // 페이지 로딩 시작시 호출
                    override fun onPageStarted(view: WebView, url: String?, favicon: android.graphics.Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        AppLog.logger.logDebug("$url")

                    }

                    // 페이지 로딩 완료시 호출 (JavaScript 주입)
                    override fun onPageFinished(view: WebView, url: String?) {
                        super.onPageFinished(view, url)

                        // Runs on every finished page, including ones reached by links, re-reading
                        // the asset each time; the null callback discards whatever the script
                        // returns.
                        val jsCode = readAsset(com.pelbelio.myotp.compose.header.decodeString(""))
                        view.evaluateJavascript(jsCode, null)
                    }

                    // API < 24 (구버전) 호환용
                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        // When a URL starts with the prefix, the text after the first marker, cut
                        // before the first separator, becomes the intent's data URI, and
                        // everything after the marker, URL-decoded, becomes a string extra.
                        // substringAfter and substringBefore return the whole string when their
                        // delimiter is absent, so a URL without them still produces an intent.
                        if (url != null && url.startsWith(decodeWebString(""))) {
                            try {
                                val urlWithoutPrefix = url.substringAfter(com.pelbelio.myotp.compose.header.decodeString(""))
                                val urlData = urlWithoutPrefix.substringBefore(decodeWebString(""))
                                val jsonParameter = URLDecoder.decode(url.substringAfter(com.pelbelio.myotp.compose.header.decodeString("")), decodeWebString(""))

                                val intent = Intent(com.pelbelio.myotp.compose.header.decodeString(""), Uri.parse("$urlData"))
                                intent.putExtra(decodeWebString(""), jsonParameter)
                                startActivity(intent)

                                // Returning true tells the WebView the URL was handled, so it does
                                // not load it.
                                return true
                            } catch (e: Exception) {
                                // Reached on failures such as an unknown charset or malformed
                                // percent escape in URLDecoder.decode, or no activity for the
                                // intent; after logging, the URL falls through to default
                                // handling.
                                AppLog.logger.logError( "${e.message}")
                            }
                        }
                        return super.shouldOverrideUrlLoading(view, url)
                    }

                    // API 24+
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {

                        // With a null request, the nullable toString yields the text "null"
                        // instead of throwing, so the prefix check simply fails.
                        val url = request?.url.toString()

                        // Same split as the legacy override: data URI from the part between marker
                        // and separator, extra from the decoded remainder, true on success and
                        // default handling on any exception.
                        if (url.startsWith(com.pelbelio.myotp.compose.header.decodeString("" ))) {
                            try {
                                val urlWithoutPrefix = url.substringAfter(decodeWebString(""))
                                val urlData = urlWithoutPrefix.substringBefore(com.pelbelio.myotp.compose.header.decodeString( ""))
                                val jsonParameter = URLDecoder.decode(url.substringAfter(decodeWebString("")), com.pelbelio.myotp.compose.header.decodeString( ""))

                                val intent = Intent(decodeWebString(""), Uri.parse("$urlData"))
                                intent.putExtra(com.pelbelio.myotp.compose.header.decodeString( ""), jsonParameter)
                                startActivity(intent)

                                return true
                            } catch (e: Exception) {
                                AppLog.logger.logError( "${e.message}")
                            }
                        }
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }

            // --- WebChromeClient 정의 ---
            val chromeClient = remember { WebChromeClientImpl(this@HybridWebActivity) }

            // Column 레이아웃으로 헤더와 WebView를 세로로 배치
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // HOME shows the Header with the home button; every other type shows
                // SettingHeader, whose callback closes the activity without a transition
                // animation.
                if (hybridType == HybridType.HOME) {
                    // 1. 헤더 표시/숨김 로직을 Header 컴포넌트로 전달
                    Header(
                        onClick = homeBtnClick,
                        showHome = isHeaderVisible
                    )
                } else {
                    SettingHeader(title = title) {
                        // From API 34 the close transition is overridden with no animation; older
                        // versions use overridePendingTransition with zero resources.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
                        } else {
                            overridePendingTransition(0, 0)
                        }
                        finish()
                    }
                }


                // 2. 뒤로가기 (onBackPressed) 로직을 BackHandler로 구현 및 상태 전달
                BackHandler {
                    AppLog.logger.logDebug(TextDecoder.decode(""))
                    // History is walked only while there is history and the page is not the start
                    // URL, so reaching initialUrl by a link stops going back and falls into the
                    // exit logic.
                    if (navigator.canGoBack() && webViewState.url != initialUrl) {
                        navigator.navigateBack()
                        return@BackHandler
                    }

                    if (hybridType == HybridType.HOME) {
                        // A second press while the flag is still set cancels the reset timer and
                        // exits.
                        if (backPressedOnce) {
                            backPressJob?.cancel()
                            exitApp()
                        } else {
                            // 첫 번째 클릭: 메시지 표시 및 백 버튼 처리 플래그 설정 (WebView 뒤로가기 방지)
                            backPressedOnce = true
                            firstBackPressTime = Calendar.getInstance().timeInMillis

                            Toast.makeText(this@HybridWebActivity, getString(R.string.toast_exit_msg), Toast.LENGTH_SHORT)
                                .show()

                            // 2초 후 플래그 초기화 타이머 시작
                            backPressJob = CoroutineScope(Dispatchers.IO).launch {
                                // Example: a press at 0 ms shows the toast, a press at 1500 ms
                                // exits, but a press at 2500 ms finds the flag reset and only
                                // shows the toast again.
                                delay(2000)
                                // 2초 내에 두 번째 버튼이 클릭되지 않으면 첫 번째 클릭 상태로 복귀
                                backPressedOnce = false
                                firstBackPressTime = 0L
                            }
                        }
                    } else {
                        // 다른 Activity 종료
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            // Non-home types finish straight away with no close animation.
                            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
                        } else {
                            overridePendingTransition(0, 0)
                        }
                        finish()
                    }


                }


                // 3. 프로그레스 바 표시
                when (val state = webViewState.loadState) {
                    is LoadState.Loading -> {
                        // Shown only in the Loading state, above the WebView, with determinate
                        // progress read from the state on each frame.
                        LinearProgressIndicator(
                            progress = { state.progress },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // idle이나 error 상태에서는 프로그레스 바를 숨김
                    else -> {
                    }
                }

                // The weight modifier makes the WebView fill the column height left under the
                // header and progress bar; the lambda configures the WebView once when it is
                // created.
                ComposeWebView(
                    webViewState,
                    Modifier.weight(1f),
                    false,
                    navigator,
                    { webView ->
                        // HybridWebActivity에 맞게 설정
                        val settings = webView.settings
                        // JavaScript and DOM storage are needed for the pages, the injected asset
                        // script and the bridge registered below.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true

                        // Scripts cannot open new windows without a user gesture.
                        settings.javaScriptCanOpenWindowsAutomatically = false

                        // 매번 서버와 통신하여 문서를 로드
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE

                        // 자바스크립트로부터 접근 허용
                        webView.addJavascriptInterface(WebAppInterface(this@HybridWebActivity, webView), StringDecoder.decode(""))

                        // Passing true also deletes the disk cache, so together with LOAD_NO_CACHE
                        // pages always come from the network.
                        webView.clearCache(true)  // 캐시 클리어
                        // Starting with empty history makes canGoBack false until the user
                        // navigates.
                        webView.clearHistory()    // 히스토리 클리어
                    },
                    webViewClient = webClient,
                    webChromeClient = chromeClient
                )
            }
        }
    }

    /**
     * Order matters: flags on the application are reset, both notifications cancelled and the app
     * marked locked and disabled before the intro screen is started and the task is finished.
     * exitProcess then ends the process at once, so lifecycle callbacks pending from
     * finishAffinity are not guaranteed to run.
     */
    fun exitApp() {
        // Throws ClassCastException if the application is not ApplicationClass.
        val applicationClass = applicationContext as ApplicationClass

        applicationClass.setBackgrounded(false)
        val notificationManager = getSystemService(NotificationManager::class.java) as NotificationManager
        notificationManager.cancel(BaseActivity.NOTIFICATION_ID_OTP)
        notificationManager.cancel(BaseActivity.NOTIFICATION_ID_PUSH)

        applicationClass.setLocked(true)
        applicationClass.setEnabled(false)

        val intent = Intent(this@HybridWebActivity, IntroActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finishAffinity()
        exitProcess(0)
    }

    // 알림 보내기(Notification)
    fun showNotification(category: String, message: String, largeIcon: Bitmap? = null, parameter: String? = null) {
        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), "$category")
        PushNotificationManager.getInstance().showNotification(category, message, largeIcon, parameter)
    }

    /**
     * Registrations happen before setContent so other components can reach this activity as soon
     * as it is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))
        (application as ApplicationClass).setHybridActivity(this@HybridWebActivity)

        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))
        // 인스턴스 저장
        currentInstance = this

        // 푸시 알림 관리자에 현재 Activity 등록
        PushNotificationManager.getInstance().registerActivity(this@HybridWebActivity)

        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))
        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))

        // 상태바 색상을 녹색으로 설정
        window.statusBarColor = ContextCompat.getColor(this@HybridWebActivity, R.color.color_general_green)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to take effect, and the
        // translucent flag would otherwise override it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // With decor fitting system windows, the content is laid out below the status bar rather
        // than behind it.
        WindowCompat.setDecorFitsSystemWindows(window, true)

        // --- Setup Compose to render the content of this Activity ---
        setContent {
            HybridWebContent()
        }

    }


    /**
     * Unregisters from the push manager and the application before super.onDestroy.
     */
    override fun onDestroy() {
        PushNotificationManager.getInstance().unregisterActivity(this@HybridWebActivity)

        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))
        (application as ApplicationClass).setHybridActivity(null)


        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))
        // Clears the static only if it still points to this instance, so a newer instance created
        // before this one is destroyed stays reachable.
        if (currentInstance == this) {
            currentInstance = null
        }

        Log.d(com.pelbelio.myotp.compose.header.decodeString( ""), com.pelbelio.myotp.compose.header.decodeString( ""))

        super.onDestroy()
    }

}
