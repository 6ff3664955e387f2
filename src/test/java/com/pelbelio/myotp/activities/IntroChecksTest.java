package com.pelbelio.myotp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.WellaVik.mVaccine.isol.activity.BackgroundScanActivity;
import com.dalleria.motplib.mOTPLib;
import com.pelbelio.AccountData;
import com.pelbelio.AppPreferences;
import com.pelbelio.HybridType;
import com.pelbelio.LoadingDialog;
import com.pelbelio.PopupDialog;
import com.pelbelio.ResultCallback;
import com.pelbelio.myotp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IntroActivity's start-up checks. The hidden strings are all "" here (see the README). */
@RunWith(RobolectricTestRunner.class)
public class IntroChecksTest {
    /**
     * The OTP library keys its files by package name, so cleanup uses the same name.
     */
    private final String packageName = RuntimeEnvironment.getApplication().getPackageName();

    @After
    public void removeOtpState() {
        // Clears the OTP files after every test, so one test's PIN or key can't reach the next.
        Screens.removeOtpState(packageName);
    }

    /**
     * On Android 13+ onResume reads "permission asked" as a boolean from the one preference onCreate stored the
     * device id in (a String), and stops. The permission's answer leads on: the splash, then the info request, which
     * can't be encrypted here (hidden key), so ReportSender reports a transport error and the code's popup exits.
     */
    @Test
    public void permissionAnswerLeadsToTheInfoRequestAndItsFailurePopup() throws Exception {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create().start();
        // The test then carries on with the activity the controller already created and started.
        assertThrows(ClassCastException.class, controller::resume);
        IntroActivity intro = controller.get();

        // A granted answer for the notification permission.
        intro.onRequestPermissionsResult(1, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Advances the looper clock by one second, running messages posted with delays up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupDialog popup = Screens.awaitPopup();
        // The loading dialog for the request was shown on the way to the popup.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog));
        // Confirming this popup locks the app and finishes the screen.
        assertSame(intro.retryCallback, Screens.callbackOf(popup));
        popup.findViewById(R.id.btn_popup_confirm).performClick();
        assertTrue(intro.app.isLocked());
        assertTrue(intro.isFinishing());
    }

    /**
     * The checks after the info answer, each from the step that leads to it: AppIron (the stand-in refuses:
     * popup and report), SmartMedic and the scan for 777, whose 1000 leads through the version check to the home page;
     * a store version stops the version check at its hidden delimiter; with no network, the popup that exits.
     */
    @Test
    public void checksAfterTheInfoAnswerLeadToTheHomePage() throws Throwable {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().start().get();
        ShadowActivity screen = shadowOf(intro);
        // Private members read by reflection, so each step can be driven directly.
        ResultCallback infoAnswer = Screens.get(intro, "resultCallback");
        PopupDialog errorDialog = Screens.get(intro, "errorDialog");

        // a decrypted answer, as ReportSender hands it on: with the delimiter hidden, each character is a field;
        // the network is up, AppIron refuses (1100): its popup, and the report to the server, whose failure shows another
        infoAnswer.onResponse("abcdefg", "", null);
        // Two popups: the refusal's and the one for the failed report.
        Screens.idleUntil(() -> Screens.popupsShowing() == 2);
        assertTrue(errorDialog.isShowing());
        // On confirm, the default callback locks the app and restarts IntroActivity.
        assertSame(intro.defaultCallback, Screens.callbackOf(errorDialog));
        errorDialog.findViewById(R.id.btn_popup_confirm).performClick();
        assertTrue(intro.app.isLocked());
        assertEquals(IntroActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        // the step that follows AppIron's pass: SmartMedic, then the scan, whose result comes back for 777
        Screens.call(intro, "initSmartMedic");
        ShadowActivity.IntentForResult scan = screen.peekNextStartedActivityForResult();
        assertEquals(IntroActivity.BACKGROUND_SCAN_REQUEST, scan.requestCode);
        // The scanner is only created, to read the result code it has set by then. The result is
        // then fed back by hand.
        BackgroundScanActivity scanner = Robolectric.buildActivity(BackgroundScanActivity.class, scan.intent).create().get();
        // Clears the scan intent, so the next started activity is the one the result leads to.
        screen.clearNextStartedActivities();
        screen.receiveResult(scan.intent, shadowOf(scanner).getResultCode(), null);
        // 1000: the version check; no store version here (its page's address is hidden), so the home page opens
        Intent home = screen.getNextStartedActivity();
        assertEquals(HybridWebActivity.class.getName(), home.getComponent().getClassName());
        // A -1 default, so a missing extra fails the comparison instead of matching.
        assertEquals(HybridType.HOME.getCode(), home.getIntExtra(AccountData.decode(""), -1));

        // a store version: the check splits the versions on their hidden delimiter, and "" is no number
        intro.app.setCurrentVersion("1.0.0");
        intro.app.setLatestVersion("1.0.1");
        assertThrows(NumberFormatException.class, () -> Screens.call(intro, "checkAppVersion"));

        // no network: the popup that exits
        ConnectivityManager connectivity = intro.getSystemService(ConnectivityManager.class);
        // Empty capabilities make the active network count as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // The same answer as before. Only the network differs, and with it the popup's listener.
        infoAnswer.onResponse("abcdefg", "", null);
        Screens.idleUntil(errorDialog::isShowing);
        // The exit listener, not the default callback used for the refusal.
        assertSame(Screens.get(intro, "exitListener"), Screens.callbackOf(errorDialog));
    }

    /**
     * The server-ordered reset (resetAppData): a transport error shows the code's popup; the answer wipes the
     * preferences and the OTP library, unlocks, and returns to the start (1000).
     */
    @Test
    public void serverOrderedResetWipesTheOtpAndReturnsToTheStart() throws Throwable {
        // The OTP folder exists and is empty before the library stores a PIN and key.
        Screens.freshOtpState(packageName);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().start().get();
        // A PIN and key are set up so the reset has something to wipe. The app is locked so the
        // unlock can be seen.
        intro.initOtpLib();
        intro.app.getOtpLib().SetPassword(Screens.PIN);
        intro.app.getOtpLib().SaveKey(Screens.PIN, Screens.AUTH_CODE);
        intro.app.setLocked(true);

        Screens.call(intro, "resetAppData");
        assertSame(intro.retryCallback, Screens.callbackOf(Screens.awaitPopup()));

        // the reset's answer, through the handler resetAppData hands to sendRequest
        Screens.requestCallbackOf(intro, "resetAppData").onResponse("", "", null);
        // A fresh library instance reads the files themselves, since the app's own is now null.
        assertFalse(new mOTPLib(packageName).IsSetKey());
        assertNull(intro.app.getOtpLib());
        assertFalse(intro.app.isLocked());
        assertTrue(intro.app.isEnabled());
        assertEquals("", AppPreferences.getInstance().getEmail(intro));
        assertEquals(IntroActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
