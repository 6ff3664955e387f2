/*
 * Feeds a failed HTTP response straight into ReportResponseCallback and records which of the
 * caller's two callbacks runs.
 */
package com.pelbelio;

import android.os.Looper;

import com.pelbelio.myotp.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportResponseCallbackTest {
    /** A server's failed HTTP status reaches the caller as an error (onError), not as an empty answer. */
    @Test
    public void failedStatusIsReportedAsAnError() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ReportSender sender = new ReportSender(screen, new ResultCallback() {
            @Override public void onError(String error, String tag, String extra) { calls.add("error " + error + tag); }
            @Override public void onResponse(Object response, String tag, String extra) { calls.add("answer " + response + tag); }
        }, "t", null);
        // The call is built only so there is a Call to pass; it is never executed, so no request
        // reaches localhost.
        Call<String> call = new Retrofit.Builder().baseUrl("http://localhost/").addConverterFactory(ScalarsConverterFactory.create())
                .build().create(InfoService.class).fetchAppInfo("");
        // A status of 500 with an empty body.
        new ReportResponseCallback(sender).onResponse(call, Response.error(500, ResponseBody.create(null, "")));
        // Runs whatever the callback posted to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry, from onError; onResponse must not run at all.
        assertEquals(List.of("error t"), calls);
    }
}
