/*
 * Extracts a zip archive entry by entry into a directory with java.util.zip, creating folders as
 * needed and returning false when reading or writing fails.
 */
package com.solrelia.smartmedic;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the zip archives that carry the engine and its update files.
 */
public final class CompressionUtil {

    /**
     * Extracts every entry of the archive into the given directory.
     * @return false when the archive could not be read
     */
    public static boolean decompress(String archivePath, String outDir) throws FileNotFoundException {
        // The archive is opened outside the try, so a missing file throws FileNotFoundException
        // instead of returning false.
        ZipInputStream zis = new ZipInputStream(new FileInputStream(archivePath));
        try {
            byte[] buf = new byte[4096];
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file's parent directories are created first, even when the archive lists its
                // folder entry later or not at all.
                target.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    // Reads stop at the end of the current entry, where read returns -1.
                    for (int len = zis.read(buf); len > 0; len = zis.read(buf)) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // Each output file is closed even when a write fails.
                    closeQuietly(out);
                }
            }
            return true;
        } catch (IOException e) {
            VLog.log("", e.getMessage());
            // Any read or write failure ends extraction, and the files written so far stay in
            // place.
            return false;
        } finally {
            closeQuietly(zis);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) try { closeable.close(); } catch (IOException e) { }
    }
}
