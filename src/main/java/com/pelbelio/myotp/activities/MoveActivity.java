/*
 * Maps numeric screen codes to activity launches: each known code builds an intent with CLEAR_TOP
 * and SINGLE_TOP, adds an extra where the target needs one, then starts it with the transition
 * animation turned off. The second method covers codes whose target takes the caller's data
 * string.
 */
package com.pelbelio.myotp.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbelio.AccountData;
import com.pelbelio.HybridType;
import com.pelbelio.SessionData;

public class MoveActivity extends AppCompatActivity {
    public void openScreenByCode(int screenId) {
        Intent intent = null;

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, removing the
        // activities above it, and delivers the intent through onNewIntent instead of creating a
        // new instance.
        switch(screenId) {
            case 1000:
                intent = new Intent(this, IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case 1007:
                intent = new Intent(this, VerificationCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(SessionData.decode(""), "");
                break;
            case 1013:
                // Codes 1013 and 1020 both open HybridWebActivity and differ only in the
                // HybridType value passed in the extra, e.g. 1020 sends
                // HybridType.SCREEN_1020.getValue().
                intent = new Intent(this, HybridWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(AccountData.decode(""), HybridType.SCREEN_1013.getValue());
                break;
            case 1014:
                intent = new Intent(this, SettingOTPInfoActivity.class);
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                break;
            case 1020:
                intent = new Intent(this, HybridWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(AccountData.decode(""), HybridType.SCREEN_1020.getValue());
                break;
            default:
                break;
        }

        startActivity(intent);
        // Zero for both animation resources turns off the enter and exit transition.
        overridePendingTransition(0, 0);
    }

    public void openScreenByCodeWithData(int screenId, String data) {
        Intent intent = null;

        switch(screenId) {
            case 1007:
                intent = new Intent(this, VerificationCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Code 1007 here stores data under a key from AccountData, whereas
                // openScreenByCode uses a key from SessionData with an empty value.
                intent.putExtra(AccountData.decode(""), data);
                break;

            case 1008:
                intent = new Intent(this, WebviewMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(SessionData.decode(""), data);
                break;

            default:
                break;
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
