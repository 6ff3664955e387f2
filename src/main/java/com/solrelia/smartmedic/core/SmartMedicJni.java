package com.solrelia.smartmedic.core;

import android.content.Context;

import com.dalleria.mvaccine.crypto.DhSessionCipher;
import com.dalleria.mvaccine.crypto.MultiPrecisionMath;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {

    Callback callback;
    ApkInfoCallback apkinfoCallback;
    boolean initialized;
    boolean eventsStopped;
    private ReentrantLock lock = new ReentrantLock();
    Context context;

    /*
     * This section contains event codes that are generated when the root detection progresses.
     */
    public static int CB_START = 0;           /**< Start event of rooting detection */
    public static int CB_FILE_START = 1;      /**< Start event of detecting specific file */
    public static int CB_FILE_END = 2;        /**< End event of detecting specific file */
    public static int CB_END = 3;             /**< End event of rooting detection */

    public static int RT_EXIT_PROC = 1;
    public static int checkSUFile =0;
    public static int rooting_DelayExit = 0;

    public static boolean loaded = false;

    public static StringBuilder ElfCheckFile;

    public static SmartMedicJni smartMedicJni;

    public SmartMedicJni(Context context, Callback callback) {
        this(context, callback, "", "");
        ElfCheckFile = new StringBuilder(MultiPrecisionMath.decode(""));
    }

    /**
     * <p> Initialize %SmartMedicJni
     * <p> Passes the database paths to the native engine; if the native call is not linked,
     * loads the library from {@link SmartMedic#libraryPath} and retries once.
     */
    public SmartMedicJni(Context context, Callback callback, String licenseKey, String siteId) {

        this.context = context;
        this.callback = callback;

        ElfCheckFile = new StringBuilder(DhSessionCipher.decode(""));

        String dbCertPath;
        String libCertPath;

        if(SmartMedic.secureMode) {
            dbCertPath = context.getFilesDir().getAbsolutePath() + MultiPrecisionMath.decode("");
        } else {
            dbCertPath = context.getFilesDir().getAbsolutePath() + "";
        }
        libCertPath = context.getFilesDir().getAbsolutePath() +  "";

        lock.lock();

        try {
            nativeSetDbPathReload(context, dbCertPath, libCertPath);
        } catch(UnsatisfiedLinkError e)
        {
            VLog.log(null, e.getMessage());
            loaded = false;

            if (SmartMedic.libraryPath.length() > 0) {
                SmartMedicJni.loadLibrary(SmartMedic.libraryPath);
            }

            try {
                nativeSetDbPathReload(context, dbCertPath, libCertPath);
            } catch(UnsatisfiedLinkError e2)
            {
                VLog.log(null, e.getMessage());
                loaded = false;
            }
        }


        lock.unlock();

    }

    public SmartMedicJni(Context context, Callback callback, ApkInfoCallback apkinfoCallback) {
        this.context = context;
        this.callback = callback;
        this.apkinfoCallback = apkinfoCallback;
    }

    /* define native functions */
    native void nativeStrOptionSetup(Context context, String cert, String sId, String value);
    native void nativeReload();
    native void nativeOptionSetup(Context context, int op1, int op2, int op3);
    native int nativeGetPkgInfo(Context context);
    native String nativeGetInstRtApps(Context context);
    native String nativeGetDetectedPkgInfo(Context context);
    native String nativeLastDbLog();

    native int nativeIsWhiteEmDevice(Context context);
    native void nativeCheckCancel(Context context);
    native void nativeSetDbPathReload(Context context, String fileDbPath, String clientCertPath);

    /* native methods that export to other package. */
    native String nativeCheckFilePath(Context context, String filesDir, String sCert);
    native String nativeCheckRootAndReturnPackage(Context context, boolean procCheck, String[] pkgs);

    native String nativeCheckFile(Context context, String sCert);
    native String nativeCheckRoot();
    native String nativeCheckRoot1(Context context, boolean useSuWhitePkg);
    native int nativeCheckAll(Context context, boolean useSuWhitePkg, boolean filesOnly);
    native String nativeGetSpecialPkgInfo(Context context);
    native String nativeCheckRmAllPkg(Context context);

    /* helper methods */
    public static boolean loadLibrary(String libraryPath) {
        try {
            System.load(libraryPath);
            loaded = true;
            SmartMedic.libraryPath = libraryPath;
            VLog.log(DhSessionCipher.decode(""), MultiPrecisionMath.decode(""));
            return true;
        } catch (Exception e) {
            VLog.log(DhSessionCipher.decode(""), e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            VLog.log(MultiPrecisionMath.decode(""), e.getMessage());
        }
        return false;
    }

    /* callback handlers */
    /**
     * Callback method that appends an ELF check entry to {@link #ElfCheckFile}.
     * @param msg      				entry reported by the native engine.
     */
    public int callbackElfCheckList(String msg) {
        ElfCheckFile.append(DhSessionCipher.decode("") + msg);
        return 1;
    }

    /**
     * Callback method that splits the reported package information and passes it to the ApkInfoCallback.
     * @param msg      				detected package information.
     */
    public int dispatchApkInfo(String msg) {
        List<String> list = new ArrayList<String>();

        String[] spPkgInfo = msg.split(DhSessionCipher.decode(""));
        for(int i=0; i<spPkgInfo.length; i++) {
            list.add(spPkgInfo[i]);
        }

        apkinfoCallback.onApkInfo(list);
        return 1;
    }

    /**
     * Callback method that receives an event while root detection is in progress.
     * @param code      			callback codes.
     * @param index      			event index.
     * @param msg      				detected package information.
     */
    public int callbackEvent(int code, int index, String msg) {
        if(eventsStopped) return 0;
        callback.onEvent(index, msg);
        return 1;
    }

    /**
     * Callback method that receives a root event while root detection is in progress.
     * @param code      			callback codes.
     * @param index      			index # being detected.
     * @param msg      				detected package information.
     */
    public int rootCallbackEvent(int code, int index, String msg) {
        if(eventsStopped) return 0;
        callback.onRootEvent(index, msg);
        return 1;
    }

    /* public api methods */
    /**
     * Requests package information from the native engine
     */
    public void callNativeGetPkgInfo() {
        lock.lock();
        try {
            nativeGetPkgInfo(context);
        } catch(UnsatisfiedLinkError e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks the given file
     * @param securedFileName  file name to be checked
     * @return Result of the native check, empty if the library is not linked
     */
    public String checkFile(String securedFileName) {
        lock.lock();
        String result = "";
        try {
            result = nativeCheckFile(context, securedFileName);
        } catch(UnsatisfiedLinkError e) {}
        lock.unlock();
        return result;
    }

    /**
     * Checks the given file
     * @param filesDir    Path of the file
     * @param securedFileName  file name to be checked
     * @return Result of the native check, empty if the library is not linked
     */
    public String checkFilePath(String filesDir, String securedFileName) {
        String result = "";
        try {
            result = nativeCheckFilePath(context, filesDir, securedFileName);
        } catch(UnsatisfiedLinkError e) {}
        return result;
    }

    /**
     * Executes root detection algorithm.
     * @return Contain Structure. @see Structure %ChkRoot
     */
    public String checkRoot() {
        String result = MultiPrecisionMath.decode("");

        try {
            if(!lock.tryLock(60000L, TimeUnit.MILLISECONDS)) return result;
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
            return result;
        }

        try {
            result = nativeCheckRoot();
        } catch(Exception | UnsatisfiedLinkError e) {
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Executes root detection algorithm.
     * @param context    application context
     * @param procCheck  option passed to the native check
     * @return Containing structure string. @see Structure %ChkRoot
     */
    public String checkRoot1(Context context, boolean procCheck) {
        String result = MultiPrecisionMath.decode("");
        try {
            if(!lock.tryLock(60000L, TimeUnit.MILLISECONDS)) return result;
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
            return result;
        }

        try {
            result = nativeCheckRoot1(context, procCheck);
        } catch(Exception | UnsatisfiedLinkError e) {
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Executes root detection algorithm, falling back to nativeCheckRoot1 if the native call is not linked.
     * @param context    application context
     * @param procCheck  option passed to the native check
     * @param pkgs       packages passed to the native check
     * @return Containing structure string. @see Structure %ChkRoot
     */
    public String checkRootPackage(Context context, boolean procCheck, String[] pkgs) {
        String result = MultiPrecisionMath.decode("");

        try {
            if(!lock.tryLock(60000L, TimeUnit.MILLISECONDS)) return result;
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
            return result;
        }

        try {
            nativeOptionSetup(context, checkSUFile, rooting_DelayExit, 0);
            result = nativeCheckRootAndReturnPackage(context, procCheck, pkgs);
        } catch(UnsatisfiedLinkError e) {
            try {
                result = nativeCheckRoot1(context, procCheck);
            } catch(UnsatisfiedLinkError e2) { }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Stop handling of additional events from the engine
     */
    public void stopEvents() {
        eventsStopped = true;
    }

    /**
     * Get a string of information about an installed rooting-related application
     * return Application String
     */
    public String getInstalledRootApps() {

        String strInstRtApps = "";

        try {
            strInstRtApps = nativeGetInstRtApps(context);
        } catch(UnsatisfiedLinkError e) {  }

        return strInstRtApps;
    }

    /**
     * Get a string of special application.
     * return Application String
     */
    public String getSpecialPkgInfo() {

        String strSpecialPkgInfo = "";

        try {
            nativeStrOptionSetup(context, Constants.license_key, Constants.site_id, "");
            strSpecialPkgInfo = nativeGetSpecialPkgInfo(context);
        } catch(UnsatisfiedLinkError e) {  }

        if(strSpecialPkgInfo != null && strSpecialPkgInfo.equalsIgnoreCase(DhSessionCipher.decode(""))) {
            strSpecialPkgInfo = MultiPrecisionMath.decode("");
        }

        return strSpecialPkgInfo;

    }

    /**
     * Get a string of installed malicious application.
     * return Application String
     */
    public String getDetectedPkgInfo() {

        String strApps = "";

        try {
            nativeStrOptionSetup(context, Constants.license_key, Constants.site_id, "");
            strApps = nativeGetDetectedPkgInfo(context);
        } catch(UnsatisfiedLinkError e) {
        }

        if(strApps != null && strApps.equalsIgnoreCase(MultiPrecisionMath.decode(""))) {
            strApps = DhSessionCipher.decode("");
        }

        return strApps;
    }

    /**
     * Runs {@link #checkAll(boolean)} with the option disabled.
     */
    public void checkAllDefault() {
        checkAll(false);
    }

    /**
     * @param check_su   option passed to the native check
     */
    public void checkAll(boolean check_su) {
        eventsStopped = false;
        lock.lock();
        try {
            nativeCheckAll(context, check_su, false);
        } catch(UnsatisfiedLinkError e) {
        } finally {
            lock.unlock();
        }
    }


    /**
     * @param check_su   option passed to the native check
     * @param filesOnly  option passed to the native check
     */
    public void checkAllOptions(boolean check_su, boolean filesOnly) {
        eventsStopped = false;
        lock.lock();
        try {
            nativeCheckAll(context, check_su, filesOnly);
        } catch(UnsatisfiedLinkError e) {
        } finally {
            lock.unlock();
        }
    }
    /**
     * Cancels pending check
     */
    public void cancelPendingCheck() {
        lock.lock();
        try {
            nativeCheckCancel(context);
        } catch(UnsatisfiedLinkError e) {
        }
        lock.unlock();
    }

    /**
     * Cancels the running check; it does not wait for the lock the running check holds
     */
    public void cancelCheck() {
        try {
            nativeCheckCancel(context);
        } catch(UnsatisfiedLinkError e) {
        }
    }

    /**
     * Asks the native engine whether the device is on its white list.
     * @return true if the native engine returns 1
     */
    public boolean isWhiteEmDevice() {
        int result = 0;
        try {
            result = nativeIsWhiteEmDevice(context);
        } catch(UnsatisfiedLinkError e) {
        }
        return result == 1;
    }

    /**
     * Sets up the options and returns the result string of the native package check.
     *
     * @param licenseKey license key
     * @param internalKey internal key
     * @return result string, empty on error
     */
    public String checkRmAllPkg(String licenseKey, String internalKey) {
        String result = "";
        try {
            nativeStrOptionSetup(context, licenseKey, internalKey, "");
            result = nativeCheckRmAllPkg(context);
        } catch(UnsatisfiedLinkError e) {
        }

        if(result != null && result.equalsIgnoreCase(DhSessionCipher.decode(""))) {
            VLog.log(MultiPrecisionMath.decode(""), DhSessionCipher.decode(""));
            return "";
        }

        return result;
    }

    /**
     * Reloads the native engine
     */
    public void reload() {
        try {
            nativeReload();
        } catch(UnsatisfiedLinkError e) {
        }
    }

    public static native byte[] getMasterKey();
    public static native byte[] getKeyedHash(byte[] sid, byte[] data);

    public String lastDbLog() {
        lock.lock();
        String logFile = "";
        try {
            logFile = nativeLastDbLog();
        } catch(UnsatisfiedLinkError e) {
        }
        lock.unlock();
        return logFile;
    }

    /**
     * Interface class to receive the result of root detection
     * @see  SmartMedicJni#callbackEvent
     * @see  SmartMedicJni#rootCallbackEvent
     */
    public interface Callback {

        /**
         * Receives an event forwarded by {@link SmartMedicJni#callbackEvent}.
         * @param index event index
         * @param msg Message regarding callback
         */
        public void onEvent(int index, String msg);

        /**
         * Receives an event forwarded by {@link SmartMedicJni#rootCallbackEvent}.
         * @param index index # being detected
         * @param msg detected package information
         */
        void onRootEvent(int index, String msg);
    }

    public interface  ApkInfoCallback {
        public void onApkInfo(List<String> apkinfolist);
    }

}
