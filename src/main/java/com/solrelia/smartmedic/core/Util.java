package com.solrelia.smartmedic.core;

import android.content.Context;

import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * File and version helpers of the integrity checker.
 */
public final class Util {

    /**
     * The licence is checked by the native engine with {@link Constants#license_key} and {@link Constants#site_id}:
     * without the engine it does not pass.
     */
    public static boolean checkLicense(Context context, boolean log) {
        // Short-circuits, so neither constant is read while the library is not loaded; an empty
        // key or site id fails the same as null.
        boolean valid = SmartMedicJni.loaded && isValid(Constants.license_key) && isValid(Constants.site_id);
        if (log) VLog.log(AutoConnections.decode(""), AutoConnections.decode("") + valid);
        return valid;
    }

    /** engine version last read from the config store */
    public static String getEngineVersion() {
        // Gives an empty string, not null, when the key is absent.
        return ConfigDao.properties.getProperty(AutoConnections.decode(""), "");
    }

    /** directory of the licence file, under the files directory */
    public static String getLicenseDir() {
        return AutoConnections.decode("");
    }

    public static String getLibDir(Context context) {
        // Directory where Android placed this app's native libraries.
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * @return the value stored under key in the version file, "0" when the file or the key is missing
     */
    public static String readVersionFile(Context context, String path, String key) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so it also yields "0";
            // an unparsable file makes load return null, which version turns into "0".
            return version(load(new FileInputStream(path)), key);
        } catch (IOException e) {
            return "0";
        }
    }

    /**
     * @return the value stored under key in the version file bundled as a resource, "0" when missing
     */
    public static String readResourceVersion(Context context, String name, String key) {
        // The name resolves against SmartMedicScannerImpl's package unless it starts with '/'.
        InputStream in = SmartMedicScannerImpl.class.getResourceAsStream(name);
        return in == null ? "0" : version(load(in), key);
    }

    private static String version(Properties properties, String key) {
        return properties == null ? "0" : properties.getProperty(key, "0");
    }

    private static Properties load(InputStream in) {
        Properties properties = new Properties();
        try {
            properties.load(in);
            return properties;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        } finally {
            CompressionUtil.closeQuietly(in);
        }
    }

    public static void moveFile(File from, File to) {
        // renameTo returns false, for example across mount points; the fallback copies and then
        // removes the source.
        if (!from.renameTo(to)) {
            SmartMedic.copyFile(from.getAbsolutePath(), to.getAbsolutePath());
            from.delete();
        }
    }

    /** deletes the downloaded updates left from an earlier version */
    public static void deleteOldFiles(Context context) {
        // updateDir is appended with no separator, so it must start with one; listFiles gives null
        // when the directory is missing.
        File[] files = new File(context.getFilesDir().getAbsolutePath() + Constants.updateDir).listFiles();
        if (files == null) return;
        for (File file : files) {
            // Deletes only the direct entries; a non-empty subdirectory stays, since File.delete
            // fails on it.
            file.delete();
        }
    }

    public static String separator() {
        return File.separator;
    }

    /**
     * @return the first of the given files that exists in dir (under the files directory), or null
     */
    public static File findFile(Context context, String dir, String... names) {
        for (String name : names) {
            // dir and name are joined as given, so dir must begin and end with a separator;
            // earlier names win.
            File file = new File(context.getFilesDir().getAbsolutePath() + dir + name);
            if (file.isFile()) return file;
        }
        return null;
    }

    /**
     * @return the entries of the given file in the update directory, or null when it can't be read
     */
    public static Map loadMap(Context context, String fileName) {
        File file = new File(context.getFilesDir().getAbsolutePath() + Constants.updateDir + separator() + fileName);
        // A missing path or a directory both give null, so callers can tell "no file" from an
        // empty one.
        if (!file.isFile()) return null;
        try {
            return load(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An empty string counts as not set.
     */
    public static boolean isValid(String value) {
        return value != null && value.length() > 0;
    }
}
