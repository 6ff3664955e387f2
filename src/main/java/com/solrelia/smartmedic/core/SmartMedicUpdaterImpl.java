/*
 * Keeps the engine and its pattern files current. updateEngine chains the steps: checkUpdate
 * compares the server's version with the installed one, and downloadUpdate writes the file to
 * updateFile(). verifySignature then checks it, and either applyUpdate hands it to UpdateDao or
 * rollbackUpdate restores the backup and deletes the download. updateDualEngine feeds a local file
 * into the same apply step. The version getters reread the config store on every call and fall
 * back to defaults on any failure. patterns holds the last loaded info, which checkAppPatterns
 * tests.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.os.Handler;

import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/**
 * Updates the engine and its patterns from the update server: checks the latest version, downloads it into
 * {@link Constants#updateDir}, verifies its signature, then applies it through {@link UpdateDao} or rolls it back.
 * The installed versions are kept in the config store ({@link ConfigDao}).
 */
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater {

    private final Context context;
    private String certPath;
    private String installPath;
    private String updateOption;
    private String source;
    private String message;
    private Handler handler;
    /**
     * Null until applyUpdate extracts info or loadPatterns loads it; a failed prepareUpdate leaves
     * the previous value in place.
     */
    private Map patterns;

    public SmartMedicUpdaterImpl(Context context) {
        this.context = context;
    }

    /**
     * Loads the whole config store on each call; any exception, including an unreadable store,
     * yields defaultValue.
     */
    private String config(String key, String defaultValue) {
        try {
            return new ConfigDao().loadConfig(context).getProperty(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getVersion() { return config(AutoConnections.decode(""), "0"); }

    public String getBuildVersion() { return config(AutoConnections.decode(""), "0"); }

    public String getPatternVersion() { return config(AutoConnections.decode(""), "0"); }

    public String getDate() { return config(AutoConnections.decode(""), ""); }

    /**
     * Reports only whether the native library is loaded, as "true" or "false".
     */
    public String getStatus() { return String.valueOf(SmartMedicJni.loaded); }

    public void setCertPath(String path) { this.certPath = path; }

    public void setInstallPath(String path) { this.installPath = path; }

    public void setUpdateOption(String option) { this.updateOption = option; }

    public void setHandler(Handler handler) { this.handler = handler; }

    public void setSource(String source) { this.source = source; }

    /**
     * Stored as its decimal string in the same field the String setter uses.
     */
    public void setSource(int source) { this.source = String.valueOf(source); }

    public void setMessage(String message) { this.message = message; }

    public boolean isNetworkReady() {
        try {
            // A RuntimeException from the connectivity check counts as not ready instead of
            // reaching the caller.
            return new AutoConnections(context).isNetworkConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Both no connectivity and a failed open surface as NetworkNotAvailableException, so callers
     * handle one type; the IOException's message is carried over.
     */
    private InputStream open(String url) throws NetworkNotAvailableException {
        if (!isNetworkReady()) throw new NetworkNotAvailableException(AutoConnections.decode(""));
        try {
            return new URL(url).openStream();
        } catch (IOException e) {
            throw new NetworkNotAvailableException(e.getMessage());
        }
    }

    private String updateFile() {
        // The path is the files directory, then Constants.updateDir ("/update" unless changed), a
        // separator and the update file's name. Download, verify, copy and rollback all use this
        // same path.
        return context.getFilesDir().getAbsolutePath() + Constants.updateDir + Util.separator() + AutoConnections.decode("");
    }

    /**
     * @return true when the server offers a newer version than the installed one
     */
    public boolean checkUpdate() throws NetworkNotAvailableException {
        InputStream in = open(AutoConnections.decode(""));
        try {
            Properties latest = new Properties();
            latest.load(in);
            // Non-digits are stripped and "0" is prefixed so an empty value parses as 0. Example:
            // server "2.0.1" becomes 201 and installed "1.9.9" becomes 199, so 201 > 199 returns
            // true.
            String version = latest.getProperty(AutoConnections.decode(""), "0").replaceAll("\\D", "");
            return Long.parseLong("0" + version) > Long.parseLong("0" + getVersion().replaceAll("\\D", ""));
        } catch (IOException e) {
            // A read failure mid-stream is reported like a connection failure; the finally block
            // closes the stream either way.
            throw new NetworkNotAvailableException(e.getMessage());
        } finally {
            CompressionUtil.closeQuietly(in);
        }
    }

    public void downloadUpdate() throws NetworkNotAvailableException {
        InputStream in = open(AutoConnections.decode(""));
        try {
            File target = new File(updateFile());
            // Creates the update directory on the first download.
            target.getParentFile().mkdirs();
            SmartMedic.copyStream(in, new FileOutputStream(target));
        } catch (IOException e) {
            throw new NetworkNotAvailableException(e.getMessage());
        } finally {
            CompressionUtil.closeQuietly(in);
        }
    }

    public void applyUpdate() {
        UpdateDao dao = new UpdateDao();
        // Info is extracted only when UpdateDao accepts the prepared update.
        if (dao.prepareUpdate(context)) {
            patterns = dao.extractUpdateInfo(context);
        }
    }

    public boolean verifySignature() {
        // A path set with setCertPath replaces the default signature file, which sits next to the
        // update file.
        String signature = certPath != null ? certPath : updateFile() + AutoConnections.decode("");
        return CheckIntegrity.verifyFile(context, updateFile(), signature);
    }

    public void rollbackUpdate() {
        String dir = context.getFilesDir().getAbsolutePath() + Util.separator();
        File backup = new File(dir + AutoConnections.decode(""));
        File installed = new File(dir + AutoConnections.decode(""));
        // With a backup present, the installed file is deleted and the backup moved into its
        // place. Util.moveFile copies and deletes when rename fails. Without a backup the
        // installed file is left alone, but the download is deleted in both cases.
        if (backup.isFile()) {
            installed.delete();
            Util.moveFile(backup, installed);
        }
        new File(updateFile()).delete();
    }

    public void loadPatterns() {
        patterns = new UpdateDao().loadUpdateInfo(context);
    }

    public void initEngine() {
        // Builds a separate engine object with no callback just to reload it; it shares nothing
        // with a scanner's engine.
        new SmartMedicJni(context, null, Constants.license_key, Constants.site_id).reload();
    }

    /** @return true when the installed engine passes the integrity check */
    public boolean checkFilePatterns() {
        return SmartMedic.verifyIntegrity(context, SmartMedic.integrityCheckEnabled);
    }

    /** @return true when the pattern list is loaded */
    public boolean checkAppPatterns() {
        return patterns != null;
    }

    public void updateEngine() throws NetworkNotAvailableException {
        // Nothing is downloaded unless the server's version is newer. A
        // NetworkNotAvailableException from either network step propagates and stops the chain
        // before apply or rollback.
        if (checkUpdate()) {
            downloadUpdate();
            if (verifySignature()) applyUpdate();
            else rollbackUpdate();
        }
    }

    /** installs an update file copied from the install path */
    public void updateDualEngine() {
        // Returns silently when no install path is set or it is not a regular file. Otherwise the
        // copy overwrites the update file and is applied just like a download.
        if (installPath == null || !new File(installPath).isFile()) return;
        new File(updateFile()).getParentFile().mkdirs();
        SmartMedic.copyFile(installPath, updateFile());
        applyUpdate();
    }
}
