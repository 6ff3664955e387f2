package com.pelbelio.myotp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.motplib.mOTPLib;
import com.pelbelio.AppPreferences;
import com.pelbelio.PopupDialog;
import com.pelbelio.ResultCallback;
import com.pelbelio.SessionData;
import com.pelbelio.myotp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VerificationCodeActivity, the code screen. The hidden strings are all "" here (see the README). */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** as openScreenByCode(1007) opens it */
    private final Intent open = new Intent(context, VerificationCodeActivity.class).putExtra(SessionData.decode(""), "");
    private Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void freshOtpState() {
        Screens.freshOtpState(context.getPackageName());
        // Saved so the After step can restore it; otherwise later tests in this JVM would lose
        // their failures silently.
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { }); // the settings drawer reads the one preference too
    }

    @After
    public void removeOtpState() {
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        Screens.removeOtpState(context.getPackageName());
    }

    /**
     * The code screen, and its reset: the code the library makes from the PIN and key shows digit by digit
     * with its 90-second countdown. The install result arrives: the stored secret (under the one preference, "" here)
     * can't be decrypted, so the popup whose confirm resets the app. Reload erases the code and asks for a new one,
     * which stops the same way. The reset wipes the OTP library and opens the start (1000).
     */
    @Test
    public void codeShowsAndResetsWhenTheSecretCannotBeRead() throws Throwable {
        ActivityController<VerificationCodeActivity> controller = Robolectric.buildActivity(VerificationCodeActivity.class, open).setup();
        VerificationCodeActivity screen = controller.get();
        mOTPLib lib = screen.app.getOtpLib();
        lib.SetPassword(Screens.PIN);
        lib.SaveKey(Screens.PIN, Screens.AUTH_CODE);

        // the code, as OTPNumberThread hands it to the screen once it has read it
        String code = lib.GetOTPValue(Screens.PIN, 6);
        LinearLayout digits = screen.findViewById(R.id.layout_otp_value);
        // The loading view is removed so that the digit row holds only digits, which the loop
        // below joins in child order.
        digits.removeView(screen.findViewById(R.id.tv_loading));
        Screens.set(screen, "otpValue", code);
        Screens.call(screen, "startOtpAnimation");
        // The digits appear through posted steps, and 1400 ms of looper time has to cover all of
        // them before the compare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.getChildCount(); i++) shown.append((String) Screens.get(digits.getChildAt(i), "text"));
        assertEquals(code, shown.toString());
        TextView count = screen.findViewById(R.id.tv_otp_number_count);
        int seconds = Integer.parseInt(count.getText().toString());
        // A second boundary may pass between the start and the read, so 89 is accepted as well as
        // 90.
        assertTrue(seconds == 90 || seconds == 89);
        Thread.sleep(1000); // the countdown reads the wall clock
        // Once a real second has passed, idling lets the posted tick redraw the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(Integer.parseInt(count.getText().toString()) < seconds);

        // the install result arrives (OtpInitializeActivity stores it): the screen's wait reads the stored secret
        AppPreferences.getInstance().saveUsername(screen, "");
        // The wait runs on the screen's own threads, and joining them lets the popup come up
        // before it is awaited.
        Screens.joinThreadsOf(VerificationCodeActivity.class);
        PopupDialog popup = Screens.awaitPopup();
        // Identity, not equality: the popup must carry this screen's reset callback.
        assertSame(Screens.get(screen, "resetCallback"), Screens.callbackOf(popup));

        // reload: the digits go, and a new code is asked for
        screen.findViewById(R.id.ibtn_reload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, digits.getChildCount());
        Screens.joinThreadsOf(VerificationCodeActivity.class);
        // This clears earlier starts, so the read below gives only what the confirm started.
        shadowOf(screen).clearNextStartedActivities();
        popup.findViewById(R.id.btn_popup_confirm).performClick();
        // A fresh library instance reads the persisted state, so this checks that the wipe reached
        // storage.
        assertFalse(new mOTPLib(context.getPackageName()).IsSetPasssword());
        assertNull(screen.app.getOtpLib());
        assertEquals(IntroActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Destroying the screen and idling keep its posted work from running into the next test.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With the install result there, the screen asks for its record badges through ReportSender. The request
     * fails here (hidden key), and as the badge and push-switch requests share one hidden tag, the code takes the
     * switch's failure branch: push receiving goes off and the popup shows. An answer whose first field is the OK
     * code (hidden: "" here) keeps it on.
     */
    @Test
    public void badgeRequestFailureTurnsPushReceivingOff() throws Throwable {
        AppPreferences.getInstance().saveUsername(context, "");
        ActivityController<VerificationCodeActivity> controller = Robolectric.buildActivity(VerificationCodeActivity.class, open).create();
        VerificationCodeActivity screen = controller.get();
        Screens.joinThreadsOf(VerificationCodeActivity.class);
        PopupDialog popup = Screens.awaitPopup();
        // No callback, so this popup only informs; confirming it does not reset.
        assertNull(Screens.callbackOf(popup));
        // Push receiving is kept under the vibration flag, which the failure branch turned off.
        assertFalse(AppPreferences.getInstance().isVibrationEnabled(screen));

        // The flag is set on first, so the check below shows that the OK answer keeps it on.
        AppPreferences.getInstance().setVibrationEnabled(screen, true);
        ((ResultCallback) Screens.get(screen, "resultCallback")).onResponse("", "", null);
        assertTrue(AppPreferences.getInstance().isVibrationEnabled(screen));
        assertFalse((Boolean) Screens.get(screen, "hasSavedOtp"));
        // the drawer's reload is a Compose state write: its dispatch must run before the looper is reset
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
