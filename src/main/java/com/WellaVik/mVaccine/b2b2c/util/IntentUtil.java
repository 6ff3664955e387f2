package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Hands the scan's result on: as a broadcast to the host app, or by starting the next screen. */
public final class IntentUtil {
    /** Action and extra of the result broadcast (the action follows the host's package name). */
    public static final String RESULT_ACTION_SUFFIX = ".mvaccine.RESULT";
    public static final String EXTRA_RESULT_CODE = "resultCode";

    /** Broadcasts the result code inside the host app when the caller asked for broadcasts. */
    public static void broadcastResult(Context context, int resultCode) {
        if (!Global.useBroadcast) {
            return;
        }
        // For example, the package com.example.app gives the action
        // com.example.app.mvaccine.RESULT.
        Intent intent = new Intent(context.getPackageName() + RESULT_ACTION_SUFFIX);
        // Limited to this package, so only the app's own receivers get the result.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        context.sendBroadcast(intent);
    }

    /** Starts the screen from the application, in a new task, since the calling activity may be finishing. */
    public static void startActivity(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The application context needs FLAG_ACTIVITY_NEW_TASK, which the line above adds.
        activity.getApplicationContext().startActivity(intent);
    }

    private IntentUtil() {
    }
}
