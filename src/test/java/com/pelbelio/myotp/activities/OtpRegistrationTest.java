package com.pelbelio.myotp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalleria.motplib.mOTPLib;
import com.pelbelio.AccountData;
import com.pelbelio.AppPreferences;
import com.pelbelio.HybridType;
import com.pelbelio.MessageListener;
import com.pelbelio.PasswordSetup;
import com.pelbelio.myotp.R;
import com.pelbelio.myotp.compose.web.WebViewKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OtpInitializeActivity, the OTP registration. The hidden strings are all "" here (see the README). */
@RunWith(RobolectricTestRunner.class)
public class OtpRegistrationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keeps the first exception any thread fails with. Later ones are dropped, so the first cause
     * survives.
     */
    private final AtomicReference<Throwable> stop = new AtomicReference<>();
    private Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void freshOtpState() {
        Screens.freshOtpState(context.getPackageName());
        // Saved and put back in @After, so crashes in other tests are reported as before.
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Background failures land here instead of ending the run, so the test can assert where
        // the app stopped.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> stop.compareAndSet(null, e));
    }

    @After
    public void removeOtpState() {
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        Screens.removeOtpState(context.getPackageName());
    }

    /**
     * The registration page's bridge opens the screen with the phone number and carrier. With nothing installed it
     * wipes the OTP library and sends the install request, which fails here (hidden key): the code's popup. Each later
     * step from its own entry: the OTP task sets the PIN and stops at SaveKey (the stored serial can't be decrypted); its
     * result stores the install state and opens the code screen (1007); the install answer (UserSession, saveUserInfo)
     * starts the OTP task, whose wait stops at the one preference (a boolean where it reads a String).
     */
    @Test
    public void registrationFromTheBridgeToTheCodeScreen() throws Throwable {
        ActivityController<HybridWebActivity> registerPage = Robolectric.buildActivity(HybridWebActivity.class,
                new Intent().putExtra(AccountData.decode(""), HybridType.OTP_REGISTER.getCode())).create();
        HybridWebActivity page = registerPage.get();
        // Called on a new bridge, since the page is only created, never shown.
        new WebAppInterface(page, new WebView(page)).startOtpRegistration("01012345678", "SKT");
        Intent open = shadowOf(page).getNextStartedActivity();
        registerPage.destroy();
        assertEquals(OtpInitializeActivity.class.getName(), open.getComponent().getClassName());

        // a PIN left from an earlier install: the screen wipes it, then sends the install request
        mOTPLib lib = new mOTPLib(context.getPackageName());
        lib.SetPassword(Screens.PIN);
        OtpInitializeActivity screen = Robolectric.buildActivity(OtpInitializeActivity.class, open).setup().get();
        assertSame(screen.retryCallback, Screens.callbackOf(Screens.awaitPopup()));
        // The progress title names the running job: install here, check for an installed device.
        assertEquals(screen.getString(R.string.otp_job_install_title), ((TextView) screen.findViewById(R.id.progress_job_title)).getText());
        assertFalse(lib.IsSetPasssword());

        // the OTP task (PasswordSetup's verify) and its result, handed to the screen's otpListener
        MessageListener otpListener = Screens.get(screen, "otpListener");
        // The task gets the screen's own listener, so its result reaches the screen as in the app.
        PasswordSetup task = new PasswordSetup(screen, otpListener);
        // The throw must come from inside mOTPLib. The PIN is then set, and SaveKey is where it
        // stops.
        Screens.assertStopped(assertThrows(NullPointerException.class, () -> task.verify(Screens.PIN)),
                NullPointerException.class, "com.dalleria.motplib.mOTPLib");
        assertTrue(lib.IsSetPasssword());
        assertFalse(lib.IsSetKey());
        // An empty result message, after which the screen moves on to the code screen.
        otpListener.onMessage("");
        assertEquals(VerificationCodeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the install answer, as ReportSender hands it on: each character a field (the delimiter is hidden)
        Screens.requestCallbackOf(screen, "sendInstallInfo").onResponse("abcdef", "", null);
        // The failure happens on a background thread and reaches stop through the default handler.
        Screens.idleUntil(() -> stop.get() != null);
        Screens.assertStopped(stop.get(), ClassCastException.class, "com.pelbelio.PollingCoroutine");
    }

    /**
     * A device already installed (its install state stored): the check runs through RequestFacade, AsyncRunner
     * and FetchRequestCoroutine, which can't build its request without the decrypted serial (hidden key). The error's
     * code is the same hidden "" as the success code, so the screen goes on to the OTP task, whose LoadInfoCoroutine
     * can't decrypt the stored user id and ends with no result (the app doesn't stop). The stored random, which the
     * check keeps as the device password, is not written to the log.
     */
    @Test
    public void installedDeviceCheckEndsAtTheStoredUserId() throws Throwable {
        // A stored install state makes the screen check instead of install.
        AppPreferences.getInstance().saveInstallState(context, "k7m2p9x4q8w3");
        // The phone number, under the extra key the web side uses.
        Intent open = new Intent(context, OtpInitializeActivity.class).putExtra(WebViewKt.decodeWebText(""), "01012345678");
        OtpInitializeActivity screen = Robolectric.buildActivity(OtpInitializeActivity.class, open).setup().get();
        TextView percent = screen.findViewById(R.id.progress_percent_label);
        Screens.idleUntil(() -> "100".equals(percent.getText().toString()));
        // Up to 50 rounds of 20 ms, about one second, for late background work to fail. It stops
        // early once a thread fails.
        for (int i = 0; i < 50 && stop.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(stop.get());
        assertEquals(screen.getString(R.string.otp_job_check_title), ((TextView) screen.findViewById(R.id.progress_job_title)).getText());
        // Every log line is checked, and the failure message shows the line that held the random.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("k7m2p9x4q8w3"));
    }
}
