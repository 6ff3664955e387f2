/*
 * Installs, checks and loads a native engine library in the app's files directory, and hands out
 * scanner and updater objects. init picks prepareSecureLibraries or installLibraries by
 * secureMode, runs CheckIntegrity.verifyComponent when integrityCheckEnabled, and loads the
 * versioned library through SmartMedicJni. On failure it retries with a forced reinstall, then
 * with unpackResource followed by extractArchive, and throws when that last verification fails.
 * Every file name comes from TextDecoder or StringDecoder calls, and the versioned library name
 * embeds the updater's getVersion(). The static ReentrantLock serializes init and initPreload, and
 * Constants.IS_PRELOAD sends init to initPreload instead.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dalleria.mvaccine.crypto.StringDecoder;
import com.dalleria.mvaccine.crypto.TextDecoder;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedic
{
    /**
     * Prefix joined to a resource name for the classpath lookup in extractResource.
     */
    static String assetPrefix = "";

    /**
     * Prefix joined to a resource name both for the classpath lookup in unpackResource and for
     * reading the bundled version with Util.readResourceVersion.
     */
    static String resourcePrefix = "";

    /**
     * Appended directly to the files-directory path, with no separator added, to form the
     * directory that extractResource and unpackResource write into.
     */
    static String subDir = "";

    /**
     * Chooses prepareSecureLibraries over installLibraries in init, and is passed through to every
     * verifyComponent call.
     */
    public static boolean secureMode = true;

    public static boolean unpacked = false;

    public static boolean pendingReload = false;

    /**
     * When false, init and initPreload skip verifyComponent and keep their verified flag at its
     * initial true, so only a failed library load can trigger their retries.
     */
    public static boolean integrityCheckEnabled = true;

    /**
     * Held for the whole of init and initPreload; every exit path releases it behind an
     * isHeldByCurrentThread check, so the catch blocks never unlock a second time after an
     * explicit unlock before a throw.
     */
    static ReentrantLock lock = new ReentrantLock();

    public static String placeholder = "";

    /** path of the loaded native engine, empty until one is loaded */
    public static String libraryPath = "";

    public static boolean useSmartMedic = true;

    public static boolean licenseCheck = true;

    /**
     * Builds a new scanner on every call; nothing is cached here.
     */
    public static SmartMedicScanner getScanner(Context paramContext)
    {
      return new SmartMedicScannerImpl(paramContext);
    }

    /**
     * Builds a new updater on every call, so each getVersion() lookup in this class goes through a
     * fresh SmartMedicUpdaterImpl.
     */
    public static SmartMedicUpdater getUpdater(Context paramContext)
    {
      return new SmartMedicUpdaterImpl(paramContext);
    }

    /**
     * Copies until read returns -1, then flushes and closes both streams itself, so the
     * closeQuietly calls the callers make afterwards act on streams that are already closed.
     */
    public static void copyStream(InputStream paramInputStream, OutputStream paramOutputStream)
      throws IOException
    {
      // the callers go on to copy after a file failed to open: report that as the I/O failure they catch
      if (paramInputStream == null || paramOutputStream == null)
        throw new FileNotFoundException();
      // 40960-byte buffer; each pass writes exactly the i bytes just read, so a short final read
      // is copied without padding.
      byte[] buffer = new byte[40960];
      while (true)
      {
        int i = paramInputStream.read(buffer);
        if (i == -1) {
          break;
        }
        paramOutputStream.write(buffer, 0, i);
      }
      paramOutputStream.flush();
      paramOutputStream.close();
      paramInputStream.close();
    }

    /**
     * When the installer extracted native libraries (FLAG_EXTRACT_NATIVE_LIBS set), migrateFiles
     * pulls the files out of the lib directory; otherwise validateSecureModeFiles checks the files
     * directory and re-extracts the bundled archive if something is missing or outdated.
     */
    public static void prepareSecureLibraries(Context paramContext, boolean forced)
    {
      if (isNativeLibraryExtracted(paramContext))
        migrateFiles(paramContext, forced);
      else
        validateSecureModeFiles(paramContext);

      // Same shape of versioned path that init loads: files directory, separator, a decoded
      // prefix, getVersion(), a decoded suffix. If the file is absent nothing is loaded, and init
      // sees that through SmartMedicJni.loaded.
      File file = new File(new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append(File.separator).append(TextDecoder.decodeString("")).append(getUpdater(paramContext).getVersion()).append(StringDecoder.decodeString("")).toString());
      if (file.exists())
      {
        SmartMedicJni.loadLibrary(file.getAbsolutePath());
      }
    }

    /**
     * Copies seven files plus the versioned engine library from the app's lib directory into the
     * files directory, and falls back to the bundled archive when a file exists in neither place.
     * With forced set, every destination is deleted first, so each one is recopied whenever its
     * source exists.
     */
    public static void installLibraries(Context c, boolean forced)
    {
      // Set when a destination and its source are both missing; the only way to get that file is
      // then the bundled archive.
      boolean libraryExtractionNeeded = false;
      // Build.CPU_ABI is the device's primary ABI; the contains test picks an ABI-specific piece
      // of the sixth file name and of the versioned library's source name.
      String abi = Build.CPU_ABI;
      if (abi.contains(TextDecoder.decodeString("")))
        abi = StringDecoder.decodeString("");
      else
        abi = "";
      // fileSource and arrayFiles are parallel: entry i of one is copied to entry i of the other,
      // and the loop below runs over a fixed seven indexes, so both arrays need at least seven
      // entries.
      String[] fileSource = { TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(abi).append(TextDecoder.decodeString("")).toString(), StringDecoder.decodeString("") };
      String[] arrayFiles = { TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(abi).append(TextDecoder.decodeString("")).toString(), StringDecoder.decodeString("") };

      // Base path for every destination name built in this method.
      String prefix = new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append("").toString();

      // a bundled library newer than the installed one forces a reinstall
      if (new File(new StringBuilder().insert(0, prefix).append(arrayFiles[0]).toString()).exists())
      {
        VLog.log("", TextDecoder.decodeString(""));
        // The installed version is stripped with replaceAll before parseInt; a string that is not
        // a plain integer after stripping makes parseInt throw NumberFormatException, which this
        // method does not catch, so it reaches init's catch.
        String versionFile = getUpdater(c).getVersion().replaceAll(StringDecoder.decodeString(""), "");
        if (new File(new StringBuilder().insert(0, Util.getLibDir(c)).append(TextDecoder.decodeString("")).toString()).exists())
        {
          String newVersion = Util.readVersionFile(c, new StringBuilder().insert(0, Util.getLibDir(c)).append(StringDecoder.decodeString("")).toString(), TextDecoder.decodeString("")).replaceAll(StringDecoder.decodeString(""), "");
          VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(newVersion).append(StringDecoder.decodeString("")).append(versionFile).toString());
          // Only a strictly greater lib-directory version forces a reinstall: 105 against an
          // installed 104 sets forced, while 104 against 104 leaves the installed files alone.
          if (Integer.parseInt(newVersion) > Integer.parseInt(versionFile)) {
            forced = true;
          }
        }
      }

      // Creates the files directory if it is missing so the FileOutputStream calls below have a
      // parent directory.
      File filesDir = new File(c.getFilesDir().getAbsolutePath());
      if (!filesDir.exists())
      {
        filesDir.mkdirs();
      }

      for (int index = 0; index < 7; index++) {
        File from = new File(new StringBuilder().insert(0, Util.getLibDir(c)).append(fileSource[index]).toString());
        File file = new File(new StringBuilder().insert(0, prefix).append(arrayFiles[index]).toString());

        if (forced) {
          file.delete();
        }

        // A destination that exists is kept unless forced deleted it above; a copy only happens
        // when the destination is missing and the source exists.
        if ((!file.exists()) && (from.exists()))
        {
          FileInputStream in = null;
          FileOutputStream out;
          try {
            in = new FileInputStream(from);
            // The destination was just found absent, so append mode still starts writing into an
            // empty file.
            out = new FileOutputStream(file, true);
          } catch (IOException e) {
            out = null;
          }
          try {
            copyStream(in, out);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            CompressionUtil.closeQuietly(in);
            CompressionUtil.closeQuietly(out);
          }
        }
        else if ((!file.exists()) && (!from.exists()))
        {
          libraryExtractionNeeded = true;
        }
      }

      // Versioned library: the source is an ABI-specific name in the lib directory, and the
      // destination name embeds getVersion() so a new engine version gets a new file.
      File from = new File(new StringBuilder().insert(0, Util.getLibDir(c)).append(TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).toString());
      File file = new File(new StringBuilder().insert(0, prefix).append(TextDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(StringDecoder.decodeString("")).toString());

      if (forced) {
        file.delete();
      }

      if ((!file.exists()) && (from.exists()))
      {
        FileInputStream in = null;
        FileOutputStream out;
        try {
          in = new FileInputStream(from);
          // Opened in overwrite mode, unlike the append mode used in the loop above.
          out = new FileOutputStream(file, false);
        } catch (IOException e) {
          out = null;
        }
        try {
          copyStream(in, out);
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          CompressionUtil.closeQuietly(in);
          CompressionUtil.closeQuietly(out);
        }
      }
      else if ((!file.exists()) && (!from.exists()))
      {
        libraryExtractionNeeded = true;
      }

      // unpackResource runs before extractArchive; extractArchive decompresses an archive file in
      // the files directory and then deletes it.
      if (libraryExtractionNeeded) {
        unpackResource(c, TextDecoder.decodeString(""));
        extractArchive(c);
      }

      // Loads only when no library is loaded yet, so a second call after a successful load does
      // not load the library again.
      if ((!SmartMedicJni.loaded) && (file.exists())) {
        SmartMedicJni.loadLibrary(file.getAbsolutePath());
      }
    }

    /**
     * Decompresses an archive from the files directory into the files directory, deletes the
     * archive, then copies an ABI-specific library under the versioned name. On devices whose ABI
     * fails the later check while isLibraryPresent is true, it also copies a second library file.
     * Every failure is printed or logged, never thrown.
     */
    public static void extractArchive(Context paramContext)
    {
        VLog.log("", TextDecoder.decodeString(""));

        String dir = new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append("").toString();
        String abi = Build.CPU_ABI;
        // isLibraryPresent overrides the ABI choice made by the contains test, so on such devices
        // the ABI piece comes from that branch whatever the contains test chose.
        if (abi.contains(StringDecoder.decodeString(""))){
          abi = TextDecoder.decodeString("");
        }else
          abi = "";
        if (isLibraryPresent(paramContext)){
          abi = StringDecoder.decodeString("");
        }
        File file = new File(new StringBuilder().insert(0, dir).append(TextDecoder.decodeString("")).toString());
        if (Constants.debug){
          Log.d("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(dir).append(TextDecoder.decodeString("")).toString());
        }
        if (Constants.debug){
          Log.d("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(file.exists()).toString());
        }
        VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(file.exists()).toString());

        File outDir = new File(paramContext.getFilesDir().getAbsolutePath());
        FileInputStream fIn = null;

        try {
          // fIn is never read; opening it makes a missing archive throw FileNotFoundException, so
          // decompress is skipped and the catch prints the trace.
          fIn = new FileInputStream(file);
          CompressionUtil.decompress(file.getAbsolutePath(), outDir.getAbsolutePath());
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }finally{
          CompressionUtil.closeQuietly(fIn);
        }

        // The archive is deleted whether or not decompression worked, so a failed extraction needs
        // a fresh unpackResource before the next try.
        file.delete();
        getUpdater(paramContext).getVersion();

        File source = new File(new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).append(abi).append(TextDecoder.decodeString("")).toString());
        File target = new File(new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).append(getUpdater(paramContext).getVersion()).append(TextDecoder.decodeString("")).toString());

        // The versioned target is always deleted first, so the copy below depends only on whether
        // the extracted source exists.
        if (target.exists())
          target.delete();
        if ((!target.exists()) && (source.exists())){
          FileInputStream in = null;
          FileOutputStream out = null;

          try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target, false);
          } catch (IOException e) {
          }
          try{
            copyStream(in, out);
          }
          catch (IOException e) {
            e.printStackTrace();
          }finally{
            CompressionUtil.closeQuietly(in);
            CompressionUtil.closeQuietly(out);
          }
          if (Constants.debug)
          {
            Log.d("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(dir).append(TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).append(source.exists()).toString());
          }
        }

        // The source name is rebuilt from different decoder calls around abi for the second,
        // conditional copy.
        source = new File(new StringBuilder().insert(0, dir).append(TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).toString());
        // This second copy runs only when the primary ABI fails the contains test and
        // isLibraryPresent reports the library as present.
        if (!Build.CPU_ABI.contains(TextDecoder.decodeString("")) && isLibraryPresent(paramContext)){
          target = new File(new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).toString());

          if (Constants.debug)
          {
            Log.d("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(dir).append(StringDecoder.decodeString("")).append(target.exists()).toString());
          }
          // The target is deleted so the following copy always rewrites it from the extracted
          // source.
          if (target.exists())
            target.delete();

          if (Constants.debug)
          {
            Log.d("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(dir).append(StringDecoder.decodeString("")).append(target.exists()).toString());
          }
          if (Constants.debug)
          {
            Log.d("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(dir).append(StringDecoder.decodeString("")).append(source.exists()).toString());
          }
          if ((!target.exists()) && (source.exists())){
            FileInputStream in = null;
            FileOutputStream out = null;

            try {
              in = new FileInputStream(source);
              out = new FileOutputStream(target, false);
            } catch (IOException e) {
            }
            try{
              copyStream(in, out);
            }
            catch (IOException e) {
              e.printStackTrace();
            }finally{
              CompressionUtil.closeQuietly(in);
              CompressionUtil.closeQuietly(out);
            }
            if (Constants.debug)
            {
              Log.d("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(dir).append(StringDecoder.decodeString("")).append(getUpdater(paramContext).getVersion()).append(TextDecoder.decodeString("")).append(target.exists()).toString());
            }
          }
          VLog.log("", StringDecoder.decodeString(""));
        }
    }

    /**
     * Overwrites target with source. The target is deleted before the source is opened, so a
     * missing source leaves no target at all. Errors are printed, not thrown.
     */
    public static void copyFile(String source, String target)
    {
        File src = new File(source);
        File dst = new File(target);
        FileOutputStream out = null;
        FileInputStream in = null;
        try {
          dst.delete();
          in = new FileInputStream(src);
          out = new FileOutputStream(dst, false);
          copyStream(in, out);
        } catch (IOException e) {
          e.printStackTrace();
        }finally{

          CompressionUtil.closeQuietly(in);
          CompressionUtil.closeQuietly(out);

        }
    }


    /**
     * Same flow as installLibraries, but each pair goes to Util.moveFile rather than copyStream.
     * The version comparison only runs when the first destination and a file in the lib directory
     * both exist. A null installed version forces every file to be replaced.
     */
    private static void migrateFiles(Context c, boolean forced)
    {
        VLog.log("", TextDecoder.decodeString(""));

        boolean libraryExtractionNeeded = false;
        String abi = Build.CPU_ABI;
        if (abi.contains(StringDecoder.decodeString("")))
          abi = TextDecoder.decodeString("");
        else
          abi = "";
        String[] fileSource = { StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), new StringBuilder().insert(0, TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).toString(), TextDecoder.decodeString("") };
        String[] arrayFiles = { StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), new StringBuilder().insert(0, TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).toString(), TextDecoder.decodeString("") };

        String prefix = new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append("").toString();
        File file = new File(new StringBuilder().insert(0, prefix).append(arrayFiles[0]).toString());
        File from = new File(new StringBuilder().insert(0, Util.getLibDir(c)).append(StringDecoder.decodeString("")).toString());


        if ((file.exists()) && (from.exists())) {
          VLog.log("", TextDecoder.decodeString(""));
          String version1 = getUpdater(c).getVersion();
          // getVersion() returning null cannot be compared, so it is treated as outdated and
          // forces a full replacement.
          if (version1 != null)
          {
            version1 = version1.replaceAll(StringDecoder.decodeString(""), "");
            String versionPath = new StringBuilder().insert(0, Util.getLibDir(c)).append(TextDecoder.decodeString("")).toString();
            String newVersion = Util.readVersionFile(c, versionPath, StringDecoder.decodeString(""));
            newVersion = newVersion.replaceAll(TextDecoder.decodeString(""), "");

            VLog.log("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(newVersion).append(TextDecoder.decodeString("")).append(version1).toString());

            // A strictly greater lib-directory version forces replacement: 7 against 6 sets
            // forced, while 6 against 6 only logs.
            if (Integer.parseInt(newVersion) > Integer.parseInt(version1)) {
              VLog.log("", StringDecoder.decodeString(""));
              forced = true;
            } else {
              VLog.log("", TextDecoder.decodeString(""));
            }
          }
          else
          {
            forced = true;
          }
        }

        File filesDir = new File(c.getFilesDir().getAbsolutePath());
        if (!filesDir.exists())
        {
          filesDir.mkdirs();
        }

        for (int index = 0; index < 7; index++) {
          from = new File(new StringBuilder().insert(0, Util.getLibDir(c)).append(fileSource[index]).toString());
          file = new File(new StringBuilder().insert(0, prefix).append(arrayFiles[index]).toString());

          if (forced) {
            file.delete();
          }

          if ((!file.exists()) && (from.exists()))
          {
            // index + 1 makes the logged file number run from 1 to 7.
            VLog.log("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(index + 1).toString());
            Util.moveFile(from, file);
          }
          else if ((!file.exists()) && (!from.exists()))
          {
            VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(index + 1).append(StringDecoder.decodeString("")).toString());
            // Neither the destination nor the lib-directory source exists, so only the bundled
            // archive can supply this file.
            libraryExtractionNeeded = true;
          }
        }

        from = new File(new StringBuilder().insert(0, Util.getLibDir(c)).append(TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).toString());
        file = new File(new StringBuilder().insert(0, prefix).append(TextDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(StringDecoder.decodeString("")).toString());

        VLog.log("", new StringBuilder().insert(0, prefix).append(TextDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(StringDecoder.decodeString("")).append(file.exists()).toString());

        // forced deletes the versioned library too, so it is moved again from the lib directory
        // when the source exists there.
        if (forced) {
          file.delete();
        }

        if ((!file.exists()) && (from.exists()))
        {
          Util.moveFile(from, file);
        }
        else if ((!file.exists()) && (!from.exists()))
        {
          VLog.log("", TextDecoder.decodeString(""));
          libraryExtractionNeeded = true;
        }

        // Falls back to the bundled archive only when at least one file could be found in neither
        // location.
        if (libraryExtractionNeeded) {
          unpackResource(c, StringDecoder.decodeString(""));
          extractArchive(c);
        }

        VLog.log("", TextDecoder.decodeString(""));
    }

    /**
     * Decompresses a bundle file into a temporary subdirectory of the files directory, copies two
     * extracted files up into the files directory with copyFile, removes the temporary directory,
     * and deletes the bundle. The log lines report whether the two results exist.
     */
    public static void unpackBundle(Context paramContext)
    {
        String dir = new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append("").toString();
        File check = new File(new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).toString());

        VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(dir).append(StringDecoder.decodeString("")).toString());
        VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(check.exists()).toString());

        String cacheDir = new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoder.decodeString("")).toString();

        File cacheFile = new File(cacheDir);
        if (!cacheFile.exists()) {
          // mkdir rather than mkdirs: only the last level is created, and the files directory
          // above it is expected to exist.
          cacheFile.mkdir();
        }

        FileInputStream fIn = null;

        try {
          // Opening fIn makes a missing bundle throw FileNotFoundException before decompress runs;
          // the stream itself is never read.
          fIn = new FileInputStream(check);
          CompressionUtil.decompress(check.getAbsolutePath(), cacheFile.getAbsolutePath());

          copyFile( new StringBuilder().insert(0, cacheDir).append(File.separator).append(TextDecoder.decodeString("")).toString(), new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoder.decodeString("")).toString() );
          copyFile( new StringBuilder().insert(0, cacheDir).append(File.separator).append(TextDecoder.decodeString("")).toString(), new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoder.decodeString("")).toString() );

          // Deletes each direct child and then the directory; File.delete leaves a directory in
          // place while it still has entries.
          for (File file : cacheFile.listFiles())
          {
            file.delete();
          }
          cacheFile.delete();

        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }finally{

          CompressionUtil.closeQuietly(fIn);
        }

        // The bundle is deleted on success and on failure alike.
        check.delete();
        VLog.log("", TextDecoder.decodeString("") + new File(new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).toString()).exists());
        VLog.log("", TextDecoder.decodeString("") + new File(new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).toString()).exists());
    }

    /**
     * Reads FLAG_EXTRACT_NATIVE_LIBS from this app's own ApplicationInfo; when set, the package
     * installer has extracted native libraries into the lib directory, which migrateFiles and
     * isLibraryPresent rely on.
     */
    public static boolean isNativeLibraryExtracted(Context c)
    {
      VLog.log("", TextDecoder.decodeString(""));
      try
      {
        PackageManager pm = c.getPackageManager();
        String pkg = c.getPackageName();
        PackageInfo pi = pm.getPackageInfo(pkg, 0);
        int flags = pi.applicationInfo.flags;
        if ((flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS)!=0)
        {
          VLog.log("", TextDecoder.decodeString(""));
          return true;
        }
        else
        {
          VLog.log("", StringDecoder.decodeString(""));
          return false;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return true;// any failure counts as extracted
    }

    /**
     * Refreshes the bundled resource, then compares the version and build read from files in the
     * files directory with the updater's getVersion() and getBuildVersion(). A greater packaged
     * version returns true. Otherwise a greater packaged build alone decides, so packaged 3/10
     * against installed 4/9 still returns true. When the checked files are missing, the answer is
     * true.
     */
    public static boolean isUpdateRequired(Context paramContext)
    {
      unpackResource(paramContext, StringDecoder.decodeString(""));
      String dir = new StringBuilder().insert(0, paramContext.getFilesDir().getAbsolutePath()).append("").toString();

      if (new File(new StringBuilder().insert(0, dir).append(TextDecoder.decodeString("")).toString()).exists())
      {
        VLog.log("", StringDecoder.decodeString(""));

        if (new File(new StringBuilder().insert(0, dir).append(TextDecoder.decodeString("")).toString()).exists())
        {
          String version = getUpdater(paramContext).getVersion().replaceAll(StringDecoder.decodeString(""), "");
          String buildVersion = getUpdater(paramContext).getBuildVersion().replaceAll(TextDecoder.decodeString(""), "");

          String packagedVersion = Util.readVersionFile(paramContext, new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).toString(), TextDecoder.decodeString(""));
          String packagedBuild = Util.readVersionFile(paramContext, new StringBuilder().insert(0, dir).append(StringDecoder.decodeString("")).toString(), TextDecoder.decodeString(""));
          packagedVersion = packagedVersion.replaceAll(StringDecoder.decodeString(""), "");
          packagedBuild = packagedBuild.replaceAll(TextDecoder.decodeString(""), "");

          VLog.log("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(packagedVersion).append(TextDecoder.decodeString("")).append(version).toString());
          VLog.log("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(packagedBuild).append(TextDecoder.decodeString("")).append(buildVersion).toString());

          // Both sides are stripped with replaceAll first; a value that is not a plain integer
          // afterwards makes parseInt throw, and this method does not catch it.
          if (Integer.parseInt(packagedVersion) > Integer.parseInt(version))
            return true;
          return Integer.parseInt(packagedBuild) > Integer.parseInt(buildVersion);
        }
      }

      return true;
    }

  /**
   * Returns true without checking when checkEnabled is false. Otherwise it verifies once, and on
   * failure re-extracts the bundled archive and returns the result of one more verification.
   */
  public static boolean verifyIntegrity(Context paramContext, boolean checkEnabled)
  {
      if (checkEnabled)
      {
      boolean verified = CheckIntegrity.verifyComponent(paramContext, getUpdater(paramContext).getVersion(), secureMode);

      VLog.log(StringDecoder.decodeString(""), new StringBuilder().insert(0, TextDecoder.decodeString("")).append(verified).toString());

      if (!verified)
      {
          VLog.log(StringDecoder.decodeString(""), TextDecoder.decodeString(""));

          unpackResource(paramContext, StringDecoder.decodeString(""));
          extractArchive(paramContext);

          boolean retried = CheckIntegrity.verifyComponent(paramContext, getUpdater(paramContext).getVersion(), secureMode);

          VLog.log(TextDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(retried).toString());
          return retried;
      }
      return verified;
      }
      return true;
  }

  public static void init(Context c)throws Exception
  {
      // The preload path returns before the lock is taken; initPreload takes the lock itself.
      if(Constants.IS_PRELOAD){
        initPreload(c);
        return;
      }

    try {
      lock.lock();
      if (Constants.debug)
      {
        Log.d("", new StringBuilder().insert(0, StringDecoder.decodeString(""))
                .append(secureMode)
                .append(TextDecoder.decodeString(""))
                .toString());
      }
      // First stage: install without forcing, so files already in place are reused.
      if (secureMode)
      {
        prepareSecureLibraries(c, false);
      }
      else
      {
        installLibraries(c, false);
      }
      // Starts true so that, with integrity checks off, loading depends only on the library file
      // existing.
      boolean verified = true;
      if (integrityCheckEnabled)
      {
        if (Constants.debug)
          Log.d("", StringDecoder.decodeString(""));
        verified = CheckIntegrity.verifyComponent(c, getUpdater(c).getVersion(), secureMode);
        if (Constants.debug)
          Log.d("", TextDecoder.decodeString(""));
      }
      if (verified)
      {
        VLog.log("", StringDecoder.decodeString(""));
        File file = new File(new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append(TextDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(StringDecoder.decodeString("")).toString());

        if (file.exists())
        {
          SmartMedicJni.loadLibrary(file.getAbsolutePath());
        }

      }

      // Second stage runs when verification failed or no library got loaded; it repeats the
      // install with forced set so every file is replaced.
      if ((!verified) || (!SmartMedicJni.loaded))
      {
         VLog.log("", TextDecoder.decodeString(""));
         VLog.log("", StringDecoder.decodeString(""));
         if (secureMode)
           prepareSecureLibraries(c, true);
         else
           installLibraries(c, true);

         if (integrityCheckEnabled)
           verified = CheckIntegrity.verifyComponent(c, getUpdater(c).getVersion(), secureMode);

         if (verified) {
           VLog.log("", TextDecoder.decodeString(""));
           File file = new File(new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append(StringDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(TextDecoder.decodeString("")).toString());

           if (file.exists())
           {
              SmartMedicJni.loadLibrary(file.getAbsolutePath());
           }

         }

         // Third stage: re-extract from the bundled archive, the same fallback the install methods
         // use when files are missing everywhere.
         if ((!verified) || (!SmartMedicJni.loaded))
         {
            VLog.log("", StringDecoder.decodeString(""));
            VLog.log("", TextDecoder.decodeString(""));
            unpackResource(c, StringDecoder.decodeString(""));
            extractArchive(c);

            // With checks enabled a fresh verification decides; with checks off, verified is still
            // its initial true here, so this stage can only throw when integrity checking is on.
            if (integrityCheckEnabled ? !CheckIntegrity.verifyComponent(c, getUpdater(c).getVersion(), secureMode) : !verified)
            {
              File file = new File(new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append(TextDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(StringDecoder.decodeString("")).toString());
              if (file.exists()) {
                SmartMedicJni.loadLibrary(file.getAbsolutePath());
              }
              // Unlocks before throwing; the catch below then finds the lock no longer held by
              // this thread and does not unlock again.
              if (lock.isHeldByCurrentThread()) {
                lock.unlock();
              }
              throw new Exception(TextDecoder.decodeString(""));
            }

            File file = new File(new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append(TextDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(StringDecoder.decodeString("")).toString());
            if (file.exists()) {
              SmartMedicJni.loadLibrary(file.getAbsolutePath());
            }
         }
      }
      if (Constants.debug)
        Log.d("", StringDecoder.decodeString(""));
    } catch (Exception e) {
        if (lock.isHeldByCurrentThread()) {
        lock.unlock();
      }
        e.printStackTrace();
      throw e;
    }
    // Success path: the lock is released last, after all loading steps.
    Log.d("", TextDecoder.decodeString(""));
    if (lock.isHeldByCurrentThread()) {
      lock.unlock();
    }
  }

  /**
   * Writes the classpath resource assetPrefix + name to a versioned file under the files directory
   * plus subDir, only when that file is absent. It then loads the file whether it was just written
   * or already present. A null resource stream makes is.read throw; the exception is printed and
   * rethrown.
   */
  public static void extractResource(Context context, String name) throws Exception
  {
    String fileName = new StringBuilder()
            .insert(0, context.getFilesDir().getAbsolutePath()).append(subDir).toString();
    String targetPath = new StringBuilder().insert(0, fileName).append(name).append(TextDecoder.decodeString("")).append(getUpdater(context).getVersion()).append(StringDecoder.decodeString("")).toString();
    File targetFile = new File(targetPath);
    if (!targetFile.exists())
    {
      InputStream is = null;
      FileOutputStream fos = null;
      try
      {
        is = SmartMedicScannerImpl.class.getResourceAsStream(new StringBuilder()
                .insert(0, assetPrefix).append(name).toString());
        fos = new FileOutputStream(targetFile);

        byte[] buf = new byte[4096];
        int len = is.read(buf, 0, buf.length);
        // The loop stops at the first read that returns 0 or -1; InputStream.read with a non-empty
        // buffer only returns 0 bytes at end of stream, as -1.
        while (len > 0)
        {
          fos.write(buf, 0, len);
          len = is.read(buf, 0, buf.length);
        }
        fos.flush();
      }
      catch (Exception e)
      {
        e.printStackTrace(System.out);
        throw e;
      }
      finally
      {
        try
        {
          if (is != null)
            is.close();
          if (fos != null)
            fos.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    if (Constants.debug)
      System.out.println(new StringBuilder().insert(0, TextDecoder.decodeString("")).append(targetFile.exists()).toString());
    SmartMedicJni.loadLibrary(targetFile.getAbsolutePath());
  }

  /**
   * Without installer extraction the answer comes only from the lower-cased primary ABI name; with
   * extraction it is whether a named file exists in the lib directory.
   */
  public static boolean isLibraryPresent(Context paramContext)
  {
    if (!isNativeLibraryExtracted(paramContext))
    {
      return Build.CPU_ABI.toLowerCase().contains(StringDecoder.decodeString(""));
    }
    File localFile = new File(Util.getLibDir(paramContext) + TextDecoder.decodeString("") );
    return localFile.exists();
  }

  /**
   * Preload variant of init. It takes the lock outside the try, re-extracts the bundled archive
   * when isUpdateRequired says so, then verifies and loads the versioned library. A single
   * re-extract retry follows a failure. After the try it always loads a second library by a name
   * built only from decoder output and the ABI piece.
   */
  public static void initPreload(Context paramContext)
    throws Exception
  {
    lock.lock();
    try
    {
      if (Constants.debug)
        Log.d("", TextDecoder.decodeString("") + secureMode);
      if (isUpdateRequired(paramContext))
      {
        if (Constants.debug)
          Log.d("", StringDecoder.decodeString(""));
        unpackResource(paramContext, TextDecoder.decodeString(""));
        extractArchive(paramContext);
      }
      boolean verified = true;
      if (integrityCheckEnabled)
      {
        if (Constants.debug)
          Log.d("", StringDecoder.decodeString(""));
        verified = CheckIntegrity.verifyComponent(paramContext, getUpdater(paramContext).getVersion(), secureMode);
        if (Constants.debug)
          Log.d("", TextDecoder.decodeString(""));
      }

      File localFile = new File(paramContext.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decodeString("") + getUpdater(paramContext).getVersion() + TextDecoder.decodeString(""));

      if (localFile.exists()) {
        SmartMedicJni.loadLibrary(localFile.getAbsolutePath());
      }
      // With checks off, verified stays true, so this retry runs only when the library did not
      // load, and the throw below is reached only through a failed verification.
      if (!verified || !SmartMedicJni.loaded) {
        if (Constants.debug)
          Log.d("", StringDecoder.decodeString(""));
        unpackResource(paramContext, TextDecoder.decodeString(""));
        extractArchive(paramContext);
        verified = (integrityCheckEnabled) ? CheckIntegrity.verifyComponent(paramContext, getUpdater(paramContext).getVersion(), secureMode) : verified;

        if (!verified) {
          if (lock.isHeldByCurrentThread()) {
            lock.unlock();
          }
          throw new Exception(StringDecoder.decodeString(""));
        }
      }
      if (Constants.debug) {
        Log.d("", TextDecoder.decodeString(""));
      }
    }
    catch (Exception localException) {
      if (lock.isHeldByCurrentThread()) {
        lock.unlock();
      }
      localException.printStackTrace();
      throw localException;
    }
    // abi stays empty unless the primary ABI passes the contains test, and only then adds an
    // ABI-specific piece to the library name.
    String abi = "";
    if (Build.CPU_ABI.contains(StringDecoder.decodeString("")))
      abi = TextDecoder.decodeString("");
    String library = new StringBuilder().insert(0, StringDecoder.decodeString("")).append(abi).append(TextDecoder.decodeString("")).toString();
    SmartMedicJni.loadLibrary(library);

    if (lock.isHeldByCurrentThread())
      lock.unlock();
  }

  /**
   * Copies the classpath resource resourcePrefix + name into the files directory plus subDir. It
   * copies when the target is missing, or when the bundled version or build read from the resource
   * is greater than the installed one. A missing resource is logged and skipped, and copy failures
   * are logged, never thrown.
   */
  public static void unpackResource(Context context, String name)
  {
    VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(name).toString());
    String dirPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(subDir).toString();
    File dir = new File(dirPath);
    if (!dir.exists())
    {
      dir.mkdirs();
    }
    if (Constants.debug)
      Log.d("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(context.getFilesDir().getAbsolutePath()).append(subDir).append(TextDecoder.decodeString("")).append(dir.exists()).toString());

    String targetPath = new StringBuilder().insert(0, dirPath).append(name).toString();
    File targetFile = new File(targetPath);
    Log.d("", new StringBuilder().insert(0, name).append(StringDecoder.decodeString("")).append(targetFile.exists()).toString());
    Log.d("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(resourcePrefix).append(name).toString());

    // the bundled resource replaces the unpacked copy only when its version or build is newer
    boolean newer;
    // Either counter alone marks the bundle newer: bundled 2/6 against installed 2/5 copies, and
    // so does bundled 1/9 against installed 2/5, because the build counter is compared on its own.
    if (targetFile.exists())
    {
      String installedVersion = Util.readVersionFile(context, targetPath, StringDecoder.decodeString("")).replaceAll(TextDecoder.decodeString(""), "");
      String installedBuild = Util.readVersionFile(context, targetPath, StringDecoder.decodeString("")).replaceAll(TextDecoder.decodeString(""), "");
      String bundledVersion = Util.readResourceVersion(context, new StringBuilder().insert(0, resourcePrefix).append(name).toString(), StringDecoder.decodeString("")).replaceAll(TextDecoder.decodeString(""), "");
      String bundledBuild = Util.readResourceVersion(context, new StringBuilder().insert(0, resourcePrefix).append(name).toString(), StringDecoder.decodeString("")).replaceAll(TextDecoder.decodeString(""), "");
      newer = Integer.parseInt(bundledVersion) > Integer.parseInt(installedVersion);
      if (Integer.parseInt(bundledBuild) > Integer.parseInt(installedBuild))
        newer = true;
    }
    else
    {
      // With no target file there is nothing to compare, and the exists test below still lets the
      // copy run.
      newer = false;
    }
    if (targetFile.exists() && !newer)
      return;

    InputStream is = SmartMedicScannerImpl.class.getResourceAsStream(new StringBuilder().insert(0, resourcePrefix).append(name).toString());
    // getResourceAsStream returns null when no resource has that name; the method then returns
    // without creating the target file.
    if (is == null)
    {
      Log.d("", StringDecoder.decodeString(""));
      VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(name).toString());
      return;
    }

    FileOutputStream fos = null;
    boolean copied = false;
    try
    {
      try
      {
        // FileOutputStream truncates an existing target, so a newer bundle fully replaces the old
        // copy.
        fos = new FileOutputStream(targetFile);
        byte[] buf = new byte[4096];
        for (int len = is.read(buf, 0, 4096); len > 0; len = is.read(buf, 0, 4096))
        {
          fos.write(buf, 0, len);
        }
        fos.flush();
        // Set only after the whole resource was written and flushed; the finally block uses it to
        // choose between the success and failure logging.
        copied = true;
      }
      catch (Exception e)
      {
        Log.d("", StringDecoder.decodeString(""));
        e.printStackTrace();
      }
    }
    finally
    {
      if (copied)
      {
        try
        {
          if (is != null)
            is.close();
          // fos is non-null here because copied is only set after it was opened.
          fos.close();
          Log.d("", new StringBuilder().insert(0, name).append(StringDecoder.decodeString("")).append(targetFile.exists()).toString());
          Log.d("", new StringBuilder().insert(0, name).append(TextDecoder.decodeString("")).append(targetFile.length()).toString());
        }
        catch (IOException e)
        {
          e.printStackTrace();
          Log.d("", StringDecoder.decodeString(""));
        }
        VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(name).toString());
      }
      else
      {
        try
        {
          if (is != null)
            is.close();
          // On failure fos may be null if opening it threw, so it is closed only when present; a
          // partly written target is left in place.
          if (fos != null)
            fos.close();
          Log.d("", new StringBuilder().insert(0, name).append(TextDecoder.decodeString("")).append(targetFile.exists()).toString());
          Log.d("", new StringBuilder().insert(0, name).append(StringDecoder.decodeString("")).append(targetFile.length()).toString());
        }
        catch (IOException e)
        {
          e.printStackTrace();
          Log.d("", TextDecoder.decodeString(""));
        }
        VLog.log("", new StringBuilder().insert(0, StringDecoder.decodeString("")).append(name).toString());
      }
    }
  }

  /**
   * Marks a re-extraction as needed when isUpdateRequired is true or when any of eight expected
   * files is missing from the files directory. In that case it calls Util.deleteOldFiles, then
   * unpacks and extracts the bundled archive. isUpdateRequired itself refreshes the bundled
   * resource first.
   */
  private static void validateSecureModeFiles(Context c)
  {
    VLog.log("", StringDecoder.decodeString(""));
    boolean libraryExtractionNeeded = false;
    if (isUpdateRequired(c))
    {
      VLog.log("", TextDecoder.decodeString(""));
      libraryExtractionNeeded = true;
    }

    String abi = Build.CPU_ABI;
    if (abi.contains(StringDecoder.decodeString("")))
      abi = TextDecoder.decodeString("");
    else
      abi = "";
    // The eighth expected file is the versioned library, whose name embeds getVersion().
    String fileVersion = new StringBuilder().insert(0, StringDecoder.decodeString("")).append(getUpdater(c).getVersion()).append(TextDecoder.decodeString("")).toString();
    String[] arrayFiles = { StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), TextDecoder.decodeString(""), StringDecoder.decodeString(""), new StringBuilder().insert(0, TextDecoder.decodeString("")).append(abi).append(StringDecoder.decodeString("")).toString(), TextDecoder.decodeString(""), fileVersion };
    // The count comes from the array length, so all eight names are checked, unlike the fixed
    // seven-pass loops in installLibraries and migrateFiles.
    int count = arrayFiles.length;
    for (int i = 0; i < count; i++)
    {
      String fileName = arrayFiles[i];
      File file = new File(new StringBuilder().insert(0, c.getFilesDir().getAbsolutePath()).append(File.separator).append(fileName).toString());

      if (!file.exists())
      {
        VLog.log("", new StringBuilder().insert(0, fileName).append(StringDecoder.decodeString("")).toString());
        libraryExtractionNeeded = true;
      }
    }
    VLog.log("", new StringBuilder().insert(0, TextDecoder.decodeString("")).append(libraryExtractionNeeded).toString());

    if (libraryExtractionNeeded)
    {
      // Util.deleteOldFiles runs before the new files are unpacked and extracted.
      Util.deleteOldFiles(c);
      unpackResource(c, StringDecoder.decodeString(""));
      extractArchive(c);
    }
  }

}
