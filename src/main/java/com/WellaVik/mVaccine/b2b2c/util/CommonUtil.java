/*
 * Collects static entry points for device checks: emulator detection, a single rooting-check
 * thread, several rooting-scan variants, remote-control detection, binding an isolated service,
 * engine version queries and small UI helpers. Each public rooting variant first stores a mode in
 * SmartMedicJni.checkSUFile, then calls one of three private scanners. Each scanner holds the
 * shared checkRootLock around SmartMedic.init and the scan, so scans from different threads run
 * one at a time. Two variants can also replace a non-positive result through
 * VaccineHelper.checkMagisk on mvcIsolService. That check needs mvcIsolated to be true, and this
 * class only reads that field.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public final class CommonUtil {
   /**
    * Locked by all three private scanners, so only one rooting scan runs at a time across threads.
    */
   public static ReentrantLock checkRootLock = new ReentrantLock();
   public static boolean isRun = false;
   public static boolean isRunFgOrBg = false;
   public static boolean isRunFromScanActivity = false;
   public static boolean isRunFromBackgroundScanActivity = false;
   public static boolean isRunFromUiScanActivity = false;
   static String logTag = "";
   public static final int ROOTING_EXIT_APP = 0;
   public static final int ROOTING_YES_OR_NO = 1;
   public static final int ROOTING_YES = 2;
   /**
    * Read by the Magisk check in checkRooting and checkRootingWithFlags. This class never assigns
    * either field, and the check is skipped while mvcIsolated is false.
    */
   static IMvcIsolService mvcIsolService;
   static boolean mvcIsolated;
   /**
    * At most one check thread is held here. The start methods do nothing while it is non-null, and
    * stopRootingCheckThread sets it back to null.
    */
   private static StringCrypt rootingThread;

   /**
    * Returns at once; each call starts its own new thread to run the check.
    */
   public static void isEmulator(Context context, final String target, final CommonUtil.CkEmListener listener) {
      EmulatorCheckRunnable checker = new EmulatorCheckRunnable(context, listener, target);
      (new Thread(checker)).start();
   }

   /**
    * Behaves exactly like the asynchronous isEmulator above.
    */
   public static void isem(Context context, final String target, final CommonUtil.CkEmListener listener) {
      (new Thread(new EmulatorCheckRunnable(context, listener, target))).start();
   }

   /**
    * Synchronous variant. Any exception from VaccineHelper.isEmulator is reported as false.
    */
   public static boolean isEmulator(Context context) {
      VLog.log(logTag, DeviceIdStore.decode(""));

      try {
         return VaccineHelper.isEmulator(context);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Only a call made while no thread exists creates and starts one. Later calls, even with a
    * different scanOption, are ignored until stopRootingCheckThread runs.
    */
   public static void startRootingCheckThread(Context context, boolean scanOption) {
      if (rootingThread == null) {
         rootingThread = new StringCrypt(context, scanOption);
         rootingThread.start();
      }

   }

   /**
    * The interval is set before start(). Like the scan option, it is ignored if a thread already
    * exists.
    */
   public static void startRootingCheckThread(Context context, boolean scanOption, int interval) {
      if (rootingThread == null) {
         rootingThread = new StringCrypt(context, scanOption);
         rootingThread.setInterval(interval);
         rootingThread.start();
      }

   }

   /**
    * Interval and delay are both set before start(), and are ignored if a thread already exists.
    */
   public static void startRootingCheckThread(Context context, boolean scanOption, int interval, long delay) {
      if (rootingThread == null) {
         rootingThread = new StringCrypt(context, scanOption);
         rootingThread.setInterval(interval);
         rootingThread.setDelay(delay);
         rootingThread.start();
      }

   }

   /**
    * Has an effect only when Global.debug is true. It dereferences rootingThread, so a thread must
    * have been started first.
    */
   public static void setTimerTimeForDebug(long time) {
      if (Global.debug) {
         rootingThread.setTimerTime(time);
      }

   }

   /**
    * Requests a stop and blocks the caller in awaitFinish. Clearing the field afterwards lets a
    * later start call create a fresh thread.
    */
   public static void stopRootingCheckThread() {
      if (rootingThread != null) {
         rootingThread.requestStop();
         rootingThread.awaitFinish();
         rootingThread = null;
      }

   }

   public static void initMvaccine(Context context, int flags) {
      // Binds only from a non-isolated process and only when bit 1 (value 2) is set: flags 3
      // binds, flags 1 does not.
      if (!isIsolateProcess(context) && (flags & 2) == 2) {
         VaccineHelper.bindIsolService(context, new IsolServiceConnection());
      }

   }

   public static String getLocalEngineVersion(Context context) {
      // Each version query builds a new SmartMedicUpdaterImpl.
      return new SmartMedicUpdaterImpl(context).getVersion();
   }

   public static String getLocalPatternVersion(Context context) {
      return new SmartMedicUpdaterImpl(context).getPatternVersion();
   }

   public static String getDualEngineDate(Context context) {
      return new SmartMedicUpdaterImpl(context).getDate();
   }

   /**
    * Stores checkSUFile for the engine before scanning. The scan result is parsed as an integer,
    * so a non-numeric result throws NumberFormatException here. A result of zero or less is
    * replaced only if bit 1 of checkSUFile is set, mvcIsolated is true and checkMagisk returns
    * true. For example, checkSUFile 2 with result 0 reaches checkMagisk, but checkSUFile 1 never
    * does.
    */
   public static String checkRooting(Context context, boolean scanOption, String[] rootingInfo, int checkSUFile) {
      VLog.log(logTag, DeviceIdStore.decode("") + checkSUFile);
      SmartMedicJni.checkSUFile = checkSUFile;
      String result = scanRootingWithPaths(context, scanOption, rootingInfo);
      if (Integer.parseInt(result) <= 0 && (checkSUFile & 2) == 2 && (checkSUFile & 2) == 2 && mvcIsolated && VaccineHelper.checkMagisk(mvcIsolService)) {
         result = BannerItem.decode("");
      }

      return result;
   }

   public static String checkRooting(Context context, boolean scanOption, String[] rootingInfo) {
      // Resetting the mode to 0 keeps a value left by an earlier flag-based call from carrying
      // over into this scan.
      SmartMedicJni.checkSUFile = 0;
      String result = scanRootingWithPaths(context, scanOption, rootingInfo);
      return result;
   }

   public static String checkRooting(Context context, boolean scanOption) {
      SmartMedicJni.checkSUFile = 0;
      String result = scanRooting(context, scanOption);
      return result;
   }

   /**
    * scanRootingQuiet skips the integrity verification and most of the logging.
    */
   public static String checkRootingQuick(Context context, boolean scanOption) {
      SmartMedicJni.checkSUFile = 0;
      String result = scanRootingQuiet(context, scanOption);
      return result;
   }

   public static String checkRootingVso(Context context, boolean scanOption, String[] rootingInfo, boolean integrityCheck) {
      SmartMedicJni.checkSUFile = 0;
      // This static flag stays set for every later scan, not just this one.
      SmartMedic.integrityCheckEnabled = integrityCheck;
      String result = scanRootingWithPaths(context, scanOption, rootingInfo);
      return result;
   }

   /**
    * Follows the same steps as the four-argument checkRooting, without the entry log. The
    * replacement string comes from DeviceIdStore instead of BannerItem.
    */
   public static String checkRootingWithFlags(Context context, boolean scanOption, String[] rootingInfo, int checkSUFile) {
      SmartMedicJni.checkSUFile = checkSUFile;
      String result = scanRootingWithPaths(context, scanOption, rootingInfo);
      if (Integer.parseInt(result) <= 0 && (checkSUFile & 2) == 2 && (checkSUFile & 2) == 2 && mvcIsolated && VaccineHelper.checkMagisk(mvcIsolService)) {
         result = DeviceIdStore.decode("");
      }

      return result;
   }

   public static String checkRootingNoFlags(Context context, boolean scanOption, String[] rootingInfo) {
      SmartMedicJni.checkSUFile = 0;
      String result = scanRootingWithPaths(context, scanOption, rootingInfo);
      return result;
   }

   /**
    * checkRootLock is held across init, verification and scan, and the finally block releases it
    * on every return, including the early one. A fresh two-element array is passed, so anything
    * the scanner writes there is dropped. After an exception the integrity check is repeated: if
    * it now fails, that value is returned instead of the error value already placed in result.
    */
   private static String scanRooting(Context context, boolean scanOption) {
      VLog.log(logTag, BannerItem.decode(""));
      VLog.log(logTag, DeviceIdStore.decode(""));
      String result = "";
      checkRootLock.lock();

      String returnValue;
      try {
         SmartMedic.init(context);
         if (!SmartMedic.verifyIntegrity(context, true)) {
            VLog.log(logTag, BannerItem.decode(""));
            returnValue = DeviceIdStore.decode("");
            return returnValue;
         }

         SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
         result = scanner.checkRooting(scanOption, new String[2]);
      } catch (Exception e) {
         result = BannerItem.decode("");
         if (!SmartMedic.verifyIntegrity(context, true)) {
            VLog.log(logTag, DeviceIdStore.decode(""));
            returnValue = BannerItem.decode("");
            return returnValue;
         }

         e.printStackTrace();
      } finally {
         checkRootLock.unlock();
      }

      VLog.log(logTag, DeviceIdStore.decode("") + result);
      VLog.log(logTag, BannerItem.decode(""));
      returnValue = result;
      return returnValue;
   }

   /**
    * No integrity verification runs, so this scan proceeds even when verifyIntegrity would fail.
    * Any exception is turned into a fixed error string.
    */
   private static String scanRootingQuiet(Context context, boolean scanOption) {
      checkRootLock.lock();

      String result;
      try {
         SmartMedic.init(context);
         SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
         result = scanner.checkRooting(scanOption, new String[2]);
      } catch (Exception e) {
         result = DeviceIdStore.decode("");
      }

      if (Global.debug) {
         android.util.Log.d(logTag, BannerItem.decode("") + result);
      }

      checkRootLock.unlock();
      return result;
   }

   /**
    * The labeled block splits the exits. break scanned leads to the shared logging and returns
    * result, while leaving the try after a failed verifyIntegrity returns failResult. Once the
    * scan is done, rootingInfo[0] is read as a package name.
    */
   private static String scanRootingWithPaths(Context context, boolean scanOption, String[] rootingInfo) {
      VLog.log(logTag, DeviceIdStore.decode(""));
      VLog.log(logTag, BannerItem.decode(""));
      String result = "";
      checkRootLock.lock();

      String returnValue;
      String failResult;
      scanned: {
         try {
            SmartMedic.init(context);
            if (SmartMedic.verifyIntegrity(context, true)) {
               SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
               result = scanner.checkRooting(scanOption, rootingInfo);
               if (Global.debug) {
                  android.util.Log.d(logTag, DeviceIdStore.decode("") + result);
               }

               if (Global.debug) {
                  android.util.Log.d(logTag, BannerItem.decode("") + rootingInfo[0]);
               }

               // With Global.checkRootProcess off, one specific result is replaced before the
               // package lookup below can see it.
               if (!Global.checkRootProcess && DeviceIdStore.decode("").equals(result)) {
                  result = BannerItem.decode("");
               }

               // For this result the package in rootingInfo[0] is resolved to a label. If the
               // lookup returns null, the result is replaced; otherwise the label overwrites the
               // package name in the caller's array.
               if (DeviceIdStore.decode("").equals(result)) {
                  String appName = findRootingAppName(context, rootingInfo[0]);
                  if (appName == null) {
                     result = BannerItem.decode("");
                  } else {
                     rootingInfo[0] = appName;
                  }
               }
               break scanned;
            }

            VLog.log(logTag, DeviceIdStore.decode(""));
            failResult = BannerItem.decode("");
         } catch (Exception e) {
            e.printStackTrace();
            // Reassigning only the local reference leaves the caller's array as the scanner left
            // it.
            rootingInfo = new String[2];
            result = DeviceIdStore.decode("");
            if (!SmartMedic.verifyIntegrity(context, true)) {
               VLog.log(logTag, BannerItem.decode(""));
               returnValue = DeviceIdStore.decode("");
               return returnValue;
            }

            break scanned;
         } finally {
            // Runs before both the failResult return and the code after the block, so the final
            // logging happens without the lock.
            checkRootLock.unlock();
         }

         returnValue = failResult;
         return returnValue;
      }

      VLog.log(logTag, BannerItem.decode("") + result + DeviceIdStore.decode("") + rootingInfo);
      VLog.log(logTag, BannerItem.decode(""));
      returnValue = result;
      return returnValue;
   }

   /**
    * Returns null for an unknown package or missing application info. A non-empty label comes back
    * wrapped in fixed strings; an empty label returns the package name itself.
    */
   public static String findRootingAppName(Context context, String packageName) {
      String appName;
      try {
         PackageManager packageManager = context.getPackageManager();
         PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
         if (packageInfo == null || packageInfo.applicationInfo == null) {
            appName = null;
            return appName;
         }

         String label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
         if (Global.debug) {
            Log.d(logTag, DeviceIdStore.decode("") + label);
         }

         if (!TextUtils.isEmpty(label)) {
            label = BannerItem.decode("") + label + DeviceIdStore.decode("");
            appName = label;
            return appName;
         }

         appName = packageName;
      } catch (PackageManager.NameNotFoundException e) {
         if (Global.debug) {
            e.printStackTrace();
         }

         appName = null;
         return appName;
      }

      return appName;
   }

   /**
    * True only in an isolated process whose process name contains a fixed marker string.
    */
   public static boolean isMvcIsolService(Context context) {
      if (isIsolateProcess(context)) {
         String processName = getCurrentProcessName();
         return processName.contains(DeviceIdStore.decode(""));
      } else {
         return false;
      }
   }

   /**
    * Isolation is inferred only from a SecurityException while listing running processes. A call
    * that succeeds, even with an empty result, counts as not isolated.
    */
   public static boolean isIsolateProcess(Context context) {
      try {
         ActivityManager activityManager = (ActivityManager)context.getSystemService(BannerItem.decode(""));
         activityManager.getRunningAppProcesses();
         return false;
      } catch (SecurityException e) {
         return true;
      }
   }

   public static void registerCkRmOnResume(Application application, boolean enabled, ManagerController.CkRmActivityListener listener) {
      VLog.log(logTag, BannerItem.decode(""));

      try {
         // An init failure is only printed, so the lifecycle callbacks are registered either way.
         SmartMedic.init(application);
      } catch (Exception e) {
         e.printStackTrace();
      }

      application.registerActivityLifecycleCallbacks(new RemoteControlCheckCallbacks(enabled, listener));
   }

   public static boolean ckRmControl(Context context) {
      VLog.log(logTag, BannerItem.decode(""));
      boolean detected = false;

      // The mirroring check runs only when the remote-control list is empty; either list being
      // non-empty makes the result true.
      if (ManagerController.CheckRmControl(context).size()>0) {
         VLog.log(logTag, DeviceIdStore.decode(""));
         detected = true;
      } else if(ManagerController.CheckMir(context).size()>0) {
         VLog.log(logTag, BannerItem.decode(""));
         detected = true;
      }

      VLog.log(logTag, DeviceIdStore.decode("") + detected);
      return detected;
   }

   public static ArrayList checkRmPkgByEng(Context context) {
      try {
         // Init errors are only printed before the engine is queried with the global license key
         // and site id.
         SmartMedic.init(context);
      } catch (Exception e) {
         e.printStackTrace();
      }

      ManagerController controller = new ManagerController(context);
      String packages = controller.checkRmAllPkg(context, Constants.license_key, Constants.site_id);
      // The engine returns one string, which is split on a fixed delimiter into a list the caller
      // can modify.
      ArrayList packageList = new ArrayList(Arrays.asList(packages.split(DeviceIdStore.decode(""))));
      VLog.log(logTag, BannerItem.decode("") + packageList.size());
      return packageList;
   }

   public static void setRealtimeCheckYN(String value) {
      // Writes global state shared by every caller of getRealtimeCheckYN.
      Constants.realtimeCheckYN = value;
   }

   public static String getRealtimeCheckYN() {
      return Constants.realtimeCheckYN;
   }

   public static void setDisplaySecure(Application application) {
      // Each call registers another callbacks instance; nothing here prevents duplicates.
      application.registerActivityLifecycleCallbacks(new SecureScreenCallbacks());
   }

   public static String spbp(SmartMedicScannerImpl scanner, String first, String second, boolean deepScan) {
      // The deep-scan setting stays on the caller's scanner after this scan.
      scanner.setDeepScan(deepScan);
      String result = scanner.scan(first, second);
      return result;
   }

   public static void setFont(ViewGroup group, Typeface typeface) {
      int childCount = group.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = group.getChildAt(i);
         // EditText and Button both extend TextView, so the single TextView cast covers all three;
         // other ViewGroups are searched recursively.
         if (child instanceof TextView || child instanceof EditText || child instanceof Button) {
            ((TextView)child).setTypeface(typeface);
         } else if (child instanceof ViewGroup) {
            setFont((ViewGroup)child, typeface);
         }
      }

   }

   private static String getCurrentProcessName() {
      // API 28 and later use Application.getProcessName. Older versions call a static no-argument
      // method found by reflection, and any reflection failure is rethrown as a RuntimeException.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         return Application.getProcessName();
      } else {
         try {
            Class processClass = Class.forName(BannerItem.decode(""));
            Method method = processClass.getDeclaredMethod(DeviceIdStore.decode(""), (Class[])null);
            return (String)method.invoke((Object)null, (Object[])null);
         } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
         } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
         } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
         } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
         }
      }
   }

   /** The virus name as the screens show it and the server gets it: trimmed, never null. */
   public static String convertVirusName(String virusName) {
      return virusName == null ? "" : virusName.trim();
   }

   public interface CkEmListener {
      void OnFinished(boolean detected);
   }
}
