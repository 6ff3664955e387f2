/*
 * Sends one HTTP POST with a JSON body and parses the reply as a JSONObject. Callers start the
 * thread and read getResult() after it has ended. Any failure, whether connecting, an HTTP error
 * status (for which getInputStream throws) or a reply that is not a JSON object, is logged and
 * leaves result as an empty JSONObject.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.PackageManager;

import com.solrelia.smartmedic.VLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a JSON request to the package's servers on its own thread; getResult() is the answer (empty on failure). */
final class JsonRequestThread extends Thread {
    private final String url;
    private final String body;
    private final String packageName;
    /**
     * Written by this thread and read by the caller; the value is only dependable after join(),
     * which makes the write visible.
     */
    private JSONObject result = new JSONObject();

    JsonRequestThread(String url, String body) {
        this(url, body, null, null);
    }

    /** The request about one installed package (VaccineHelper.sendAppInfo). */
    JsonRequestThread(String url, String body, String packageName, PackageManager packageManager) {
        this.url = url;
        this.body = body;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 10 s to connect and 10 s for each read, so a server that stops answering ends the
            // thread instead of blocking it for good.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                // The whole body is decoded as UTF-8 and then parsed; a reply that is not a JSON
                // object throws here and keeps the empty result.
                result = new JSONObject(buffer.toString("UTF-8"));
            }
        } catch (Exception e) {
            VLog.log(VaccineHelper.TAG, e + (packageName == null ? "" : " " + packageName));
        } finally {
            if (connection != null) {
                // In finally, so the connection is released after failures as well.
                connection.disconnect();
            }
        }
    }

    JSONObject getResult() {
        return result;
    }
}
