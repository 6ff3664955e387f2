/*
 * Static helpers for an Android app that inspects installed packages, stores local state, checks
 * its runtime environment and reports to servers. Package data comes from PackageManager queries
 * or from the native package-info callbacks, goes into JSON bodies, and is sent by the reporting
 * methods on a JsonRequestThread that is joined before its parsed result goes to a listener or the
 * log. saveAppList and loadAppList share one serialized file (an Integer count, then that many
 * maps), and saveProperties compares against loadProperties before rewriting the properties file.
 * getDeviceId creates and persists a random UUID on first use, and the reporting methods hash it
 * with hexDigest before it leaves the device. The environment checks (emulator, foreground
 * process, network type, a query over the bound isolated service) return booleans and otherwise
 * only log.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.WellaVik.mVaccine.isol.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.dalleria.mvaccine.crypto.Base64Codec;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mVaccine 서비스 사용을 위한 Helper Class
 *
 */
@SuppressWarnings("unchecked")
public final class VaccineHelper {
    /**
     * Log tag used by every Log and VLog call here; many of the debug lines are additionally gated
     * by Global.debug, but the response logging in the reporting methods is not.
     */
    public static final String TAG = "";
    /**
     * Looks up a resource id by name under the decoded resource type in the caller's own package
     * and returns its string. An unknown name yields id 0, getString then throws, and the catch
     * returns defaultValue, so any lookup failure looks the same to the caller.
     */
    public static String getAppResourceString(Context context, String name, String defaultValue) {
        String resourceType = BytesCodec.decode("");
        try {
            return context.getString(context.getResources().getIdentifier(name, resourceType, context.getPackageName()));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 설치된 앱의 lable String을 가져오는 메소드
     * @param context : context.
     * @return lable string.
     */
    public static String getAppLabel(Context context) {
        // A NameNotFoundException leaves applicationInfo null, so the method returns an empty
        // label instead of throwing.
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
    }

    /**
     * 시스템 앱 여부 판별 메소드
     * @param info : 시스템 앱 여부를 판별하기 위한 패키지 정보.
     * @return 시스템 앱 여부를 boolean 형태로 return.
     */
    private static boolean isSystemInfo(ResolveInfo info) {
        // Tests the FLAG_SYSTEM bit of the resolved activity's application; any other flag bits
        // are ignored by the mask.
        return (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 실행가능한 패키지의 정보를 가져오는 메소드
     * @param context : context.
     * @param pkgName : 실행가능한 패키지의 정보를 가져오기 위한 패키지 명.
     * @return 실행가능한 패키지의 정보가 존재하는지 여부를 boolean 형태로 return.
     */
    public static boolean hasLaunchableUserApp(Context context, String pkgName) {
        // Builds an intent from the decoded action and category and asks PackageManager for every
        // activity that resolves it; the loop returns true at the first non-system match whose
        // package equals pkgName ignoring case, so a system app with that name never counts.
        Intent intent = new Intent(BytesCodec.decode(""), null);
        intent.addCategory(BytesCodec.decode(""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // The raw List is cast element by element to ResolveInfo; an empty result list falls
        // through to false.
        List queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < queryIntentActivities.size(); i++) {
            ResolveInfo resolveInfo = (ResolveInfo) queryIntentActivities.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (!isSystemInfo(resolveInfo) && activityInfo.applicationInfo.packageName.equalsIgnoreCase(pkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 설치 정보에서 Package Name을 추출해 실행 가능한 사용자 앱이 있는지 확인하는 메소드
     * @param pkgInfo : 설치된 앱의 정보.
     * @return Parsing된 Package Name의 앱이 존재하는지 여부를 boolean 형태로 return.
     */
    public static boolean isUserAppPresent(Context context, String pkgInfo) {
        // Without the decoded marker in pkgInfo there is nothing to parse and the method answers
        // false; with it, extractValue cuts the package name out and the launcher query decides. A
        // null pkgInfo throws NullPointerException here.
        if (pkgInfo.contains(BytesCodec.decode("")) == false) {
            return false;
        } else {
            String pkgName = extractValue(pkgInfo);

            return hasLaunchableUserApp(context, pkgName);
        }
    }

    public static boolean isSystemApp(PackageManager packageManager, String pkgName) {
        try {
            // Any failure, including NameNotFoundException for a package that is not installed, is
            // printed and turns into false, so false means either "not a system app" or "not
            // found".
            return (packageManager.getPackageInfo(pkgName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 앱 정보를 앱 내부 저장소의 파일로 저장하는 메소드
     * @param context : context.
     * @param arrayList : 앱 정보를 담은 ArrayList.
     * @param type : 앱 정보의 대한 동작 타입.
     * @param bCheckDiff : 앱 정보에 대한 값 비교 여부.
     */
    public static void saveAppList(Context context, List arrayList, String type, boolean bCheckDiff) {
        // Every element of arrayList must be a Map whose decoded package-name key holds a String,
        // and the list must be mutable because entries are appended and removed. The caller's maps
        // are also mutated: one key is removed from each before writing. The method catches only
        // IOException; other failures propagate.
        FileOutputStream fOut = null;
        try {
            String dirpath = context.getFilesDir().getAbsolutePath() + "";
            File dirpathFile = new File(dirpath);
            // mkdirs and createNewFile make sure the file exists before loadAppList reads it; on a
            // brand-new empty file loadAppList fails inside its own catch and returns an empty
            // list.
            dirpathFile.mkdirs();

            String apkinfoName = dirpath + BytesCodec.decode("");
            File infoFile = new File(apkinfoName);
            if (!infoFile.exists()) {
                infoFile.createNewFile();
            }

            // In merge mode the stored entries are appended after the caller's entries only when
            // bCheckDiff is false; because the de-duplication below keeps the first occurrence,
            // the caller's entries win over stored ones with the same package name.
            if (infoFile.exists() && type.equals(BytesCodec.decode(""))) {
                ArrayList listCheck = loadAppList(context);
                if (!bCheckDiff) {
                    for (int i = 0; i< listCheck.size(); i++) {
                        arrayList.add(listCheck.get(i));
                    }
                }
            }

            // Opening the output stream truncates the file, which is why the stored list has to be
            // loaded into memory before this point.
            fOut = new FileOutputStream(apkinfoName);
            BufferedOutputStream bufOut = new BufferedOutputStream(fOut);
            ObjectOutputStream outstream = new ObjectOutputStream(bufOut);

            if (Global.debug) Log.d(TAG, BytesCodec.decode(""));

            // 같은 패키지명의 중복 항목 제거
            for (int i = 0; i< arrayList.size(); i++) {
                // A map lacking the package-name key makes pkgName_i null and compareToIgnoreCase
                // then throws NullPointerException, which the IOException handler does not catch.
                Map hashMap = (Map) arrayList.get(i);
                String pkgName_i = (String) hashMap.get(BytesCodec.decode(""));
                for (int j = i + 1; j< arrayList.size(); j++) {
                    Map hashMapJ = (Map) arrayList.get(j);
                    String pkgName_j = (String) hashMapJ.get(BytesCodec.decode(""));

                    if (pkgName_i.compareToIgnoreCase(pkgName_j) == 0) {
                        arrayList.remove(j);

                        if (Global.debug) Log.d(TAG, BytesCodec.decode("") + j +
                                BytesCodec.decode("") + pkgName_j);

                        // Setting j back to i lets the loop's j++ resume at i + 1 after a removal,
                        // so the element that shifted into slot j is still compared. Example with
                        // names [a, b, A, a]: at i=0, j=2 removes A, j restarts at 1, then j=2
                        // removes the remaining a, leaving [a, b].
                        j = i;
                    }
                }
            }

            if (Global.debug) Log.d(TAG, BytesCodec.decode("") + arrayList.size());

            // The size is written first as an autoboxed Integer because loadAppList reads that
            // count to know how many map objects follow.
            outstream.writeObject(arrayList.size());

            for (int i = 0; i< arrayList.size(); i++) {
                // 저장 전에 항목에서 키 하나를 삭제 후 처리.
                Map deleteMap = (Map) arrayList.get(i);
                // The removal changes the caller's map objects, so after the call that key is gone
                // from them as well as from the file.
                deleteMap.remove(BytesCodec.decode(""));
                outstream.writeObject(arrayList.get(i));
            }

            outstream.writeObject(arrayList);

            outstream.flush();
            outstream.close();
            bufOut.close();
            fOut.close();

            if (Global.debug) Log.d(TAG, BytesCodec.decode(""));
        } catch (IOException e) {
            // The IOException is only logged, and only under Global.debug; the caller receives no
            // signal that the save failed.
            if (Global.debug) Log.d(TAG, BytesCodec.decode("") + e.getMessage());
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static void bindIsolService(Context context, ServiceConnection serviceConnection) {
        // BIND_AUTO_CREATE starts the service if it is not running; the IMvcIsolService handle
        // arrives later through serviceConnection's onServiceConnected, and checkMagisk needs that
        // handle.
        Intent intent = new Intent(context, MvcIsolService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 설치 파일의 경로를 통해 인증코드를 생성해주는 메소드
     * @param filePath : 설치 파일의 경로.
     * @return 생성된 인증코드.
     */
    public static String computeFileHash(String filePath) throws NoSuchAlgorithmException, IOException {
        try {
            // Opens the file with the decoded mode and feeds it to a digest of the decoded
            // algorithm in 16 KiB chunks. A missing file is printed and yields an empty string,
            // while other IOExceptions and an unknown algorithm propagate to the caller.
            RandomAccessFile fh = new RandomAccessFile(filePath, BytesCodec.decode(""));
            MessageDigest md = MessageDigest.getInstance(BytesCodec.decode(""));

            byte[] buffer = new byte[16*1024];

            long remain = fh.length();
            while (remain > 0) {
                // Each chunk is the smaller of the remaining length and the buffer size, so the
                // int cast never exceeds 16384; a 40,000-byte file is read as 16384, 16384 and
                // 7232 bytes.
                int readLength = (int)((remain > buffer.length) ? buffer.length : remain);
                fh.read(buffer, 0, readLength);
                md.update(buffer, 0, readLength);
                remain -= readLength;
            }
            fh.close();

            byte[] hashbytes = new byte[md.getDigestLength()];
            hashbytes = md.digest();

            StringBuffer hashresult = new StringBuffer();
            for (int i = 0; i < hashbytes.length; ++i) {
                // Adding 0x100 forces a three-digit hex string and substring(1) keeps the last two
                // digits, so each byte always contributes two characters: byte 0x0A gives 266,
                // "10a", then "0a".
                String hex = Integer.toString((hashbytes[i] & 0xFF) + 0x100, 16);
                hashresult.append(hex.substring(1));
            }

            return hashresult.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void saveProperties(Context context, Map prop) {
        // The properties file lives in the app's files directory, in the same location
        // loadProperties reads.
        String dirpath = context.getFilesDir().getAbsolutePath() + "";
        File dirpathFile = new File(dirpath);
        dirpathFile.mkdirs();

        String propertyName = dirpath + BytesCodec.decode("");
        if (Global.debug) Log.d(TAG, BytesCodec.decode("") + propertyName);

        File propertyFile = new File(propertyName);
        try {
            if (!propertyFile.exists()) {
                propertyFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Properties properties = new Properties();
        FileOutputStream propRead = null;
        FileInputStream propWrite = null;

        try {
            propWrite = new FileInputStream(propertyName);

            // properties starts from the file's current contents, so keys not covered by prop are
            // kept when the file is rewritten.
            properties.load(propWrite);
            Map mapSaved = loadProperties(context);

            for (int i = 0; i< prop.size(); i++) {
                // prop is read by index: its keys are the decoded prefix followed by 0, 1, …, up
                // to size − 1. The variable named key actually holds the new value, and it is
                // compared with the saved value under the same indexed key. Example: prop holds
                // two indexed entries and only the second differs from the file, so only the
                // second is set. A missing index makes key null and throws NullPointerException,
                // which is not caught.
                Object key = prop.get(BytesCodec.decode("") + i);
                Object value = mapSaved.get(BytesCodec.decode("") + i);

                if (!key.equals(value)) {
                    properties.setProperty(BytesCodec.decode("") + i, (String) prop.get(BytesCodec.decode("") + i));
                }

                // The file is truncated and the whole property set is stored again on every
                // iteration, not once after the loop, so a failure mid-loop leaves the entries
                // handled so far on disk.
                propRead = new FileOutputStream(propertyName);
                properties.store(propRead, "");
                propRead.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (propWrite != null) {
                    propWrite.close();
                }
                if (propRead != null) {
                    propRead.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void queryPkgInfoCallback(final Context context, final String pkgInfoServerUrl,
                                            final PkgInfoListener listener, ArrayList pkgInfo) {
        VLog.d(TAG, BytesCodec.decode(""));
        String deviceID;
        String siteID;

        PackageManager pkgManager = context.getPackageManager();
        // 요청 메시지
        JSONObject jsonReq = new JSONObject();
        JSONObject body = new JSONObject();

        JSONArray pkgInfoArray = new JSONArray();
        for (int i = 0; i< pkgInfo.size(); i++) {
            try {
                String strPkg = (String)pkgInfo.get(i);
                String[] strInfo = strPkg.split(BytesCodec.decode(""));

                String pkgEngName = strInfo[1];
                String strMidCode = strInfo[3];

                String name = pkgManager.getApplicationLabel(
                        pkgManager.getPackageInfo(pkgEngName, 0).applicationInfo).toString();
                // getPackageInfo is queried twice for the same package, once for the label and
                // once for versionCode.
                String versionCode = String.valueOf(pkgManager.getPackageInfo(pkgEngName, 0).versionCode);
                // Only the installer lookup trims the package name; the label and version lookups
                // above use it untrimmed.
                String installer = pkgManager.getInstallerPackageName(pkgEngName.trim());

                if (!strMidCode.equals("")) {
                    JSONObject info = new JSONObject();

                    info.put(BytesCodec.decode(""), pkgEngName);
                    info.put(BytesCodec.decode(""), strMidCode);
                    info.put(BytesCodec.decode(""), name);
                    info.put(BytesCodec.decode(""), versionCode);
                    info.put(BytesCodec.decode(""), installer);

                    pkgInfoArray.put(info);
                }
            }
            catch(Exception e) {
            }
        }

        try {
            // If hashing fails, nothing is put into body or jsonReq, and the request below still
            // goes out with the body "{}".
            deviceID = hexDigest(getDeviceId(context));
            siteID = BytesCodec.decode("");

            body.put(BytesCodec.decode(""), deviceID);
            body.put(BytesCodec.decode(""), siteID);
            body.put(BytesCodec.decode(""), pkgInfoArray);

            jsonReq.put(BytesCodec.decode(""), body);
        } catch (Exception e) {
        }

        JsonRequestThread req = new JsonRequestThread(pkgInfoServerUrl, jsonReq.toString());

        req.start();

        try {
            // join blocks the calling thread until the request thread finishes, so this method
            // behaves like a synchronous call despite the separate thread.
            req.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject resJson = req.getResult();

        try {
            // The response code arrives as a JSON string and is parsed; a non-numeric code, a
            // missing field or a null result is printed and listener.onResult is never called.
            int resCode = Integer.parseInt(resJson.getString(BytesCodec.decode("")));
            String resDesc = resJson.getString(BytesCodec.decode(""));
            JSONArray resData = resJson.getJSONArray(BytesCodec.decode(""));
            Log.d(TAG, BytesCodec.decode("") + resCode);
            Log.d(TAG, BytesCodec.decode("") + resDesc);
            Log.d(TAG, BytesCodec.decode("") + resData.toString());

            listener.onResult(resCode, resDesc, resData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestPkgInfo(final Context context, final String pkgInfoServerUrl,
                                      final PkgInfoListener listener) {
        // Hands a PkgInfoCallback bound to the url and listener to the native bridge and triggers
        // native package-info retrieval; this method returns nothing and reports no result itself.
        Log.d(TAG, BytesCodec.decode(""));
        SmartMedicJni nativeJni = new SmartMedicJni(context, null, new PkgInfoCallback(context, pkgInfoServerUrl, listener));
        nativeJni.callNativeGetPkgInfo();
    }

    public static void queryPkgList(final Context context,
                                    final String pkgInfoServerUrl, final PkgInfoListener listener) {
        // Uses the same native entry point as requestPkgInfo; the only difference is that a
        // PkgListCallback receives the result.
        Log.d(TAG, BytesCodec.decode(""));
        SmartMedicJni nativeJni = new SmartMedicJni(context, null, new PkgListCallback(context, pkgInfoServerUrl, listener));
        nativeJni.callNativeGetPkgInfo();
    }

    /**
     * 앱 정보를 앱 내부 저장소의 파일로부터 읽어오는 메소드
     * @param context : context.
     * @return 앱 정보를 담은 ArrayList.
     */
    public static ArrayList loadAppList(Context context) {
        // Reads back the format saveAppList writes: an Integer count, then that many HashMaps. Any
        // failure is caught, so a missing file, an empty file or a truncated stream still returns
        // a list. Maps read before the failure are kept: a count of 3 with only 2 maps in the
        // stream returns 2.
        ArrayList arrayList = new ArrayList();

        String dirpath = context.getFilesDir().getAbsolutePath() + "";
        File dirpathFile = new File(dirpath);
        dirpathFile.mkdirs();

        String apkinfoName = dirpath + BytesCodec.decode("");
        File infoFile = new File(apkinfoName);
        // The existence check only logs; the read is attempted regardless, and a missing file ends
        // in the FileNotFoundException handled below.
        if (infoFile.exists()) {
            if (Global.debug) Log.d(TAG, BytesCodec.decode(""));
        }

        FileInputStream fIn = null;
        BufferedInputStream bufIn = null;
        ObjectInputStream instream = null;
        try {
            fIn = new FileInputStream(apkinfoName);
            bufIn = new BufferedInputStream(fIn);
            instream = new ObjectInputStream(bufIn);

            int count = (Integer)instream.readObject();
            for (int i = 0; i < count; i++) {
                // Entries must have been written as HashMap instances; any other Map type throws
                // ClassCastException here and stops the read.
                HashMap map = (HashMap)instream.readObject();

                arrayList.add(map);
            }

            instream.close();
        } catch (Exception e) {
            if (Global.debug) Log.d(TAG, BytesCodec.decode(""));
            e.printStackTrace();
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                }
                if (bufIn != null) {
                    bufIn.close();
                }
                if (instream != null) {
                    instream.close();
                }
            } catch (Exception e) {
            }
        }

        return arrayList;
    }

    public static boolean allCacheFilesExist(Context context, String[] fileNames) {
        // Stops at the first missing name; an empty array returns true because nothing is checked.
        for (String fileName : fileNames) {
            if (!cacheFileExists(context, fileName)) {
                return false;
            }
        }
        return true;
    }

    public static void reportPackageMaps(final Context context,
                                         final String urlString, final PkgInfoListener listener, ArrayList pkgInfo) {
        // Copies two fields from each Map into a JSON object, then sends a body holding a fixed
        // decoded action code and the array, with the same blocking send and response handling as
        // queryPkgInfoCallback.
        VLog.d(TAG, BytesCodec.decode(""));
        String actionCodeString;

        // 요청 메시지
        JSONObject jsonReq = new JSONObject();
        JSONObject body = new JSONObject();

        JSONArray pkgInfoArray = new JSONArray();

        Iterator iterator = pkgInfo.iterator();
        while (iterator.hasNext()) {
            // This cast sits outside the per-item try, so a non-Map element throws
            // ClassCastException out of the method rather than being skipped.
            Map map = (Map)iterator.next();
            try {
                JSONObject info = new JSONObject();
                // org.json removes a key when its value is null, so a field missing from the map
                // is simply absent from that JSON object.
                info.put(BytesCodec.decode(""), map.get(BytesCodec.decode("")));
                info.put(BytesCodec.decode(""), map.get(BytesCodec.decode("")));

                Log.d(TAG, BytesCodec.decode("") + info.toString());

                pkgInfoArray.put(info);
            } catch (Exception e) {
            }
        }

        try {
            actionCodeString = BytesCodec.decode("");
            body.put(BytesCodec.decode(""), actionCodeString);
            body.put(BytesCodec.decode(""), pkgInfoArray);

            jsonReq.put(BytesCodec.decode(""), body);
        } catch (Exception e) {
        }

        JsonRequestThread req = new JsonRequestThread(urlString, jsonReq.toString());

        req.start();

        try {
            req.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject resJson = req.getResult();

        try {
            int resCode = Integer.parseInt(resJson.getString(BytesCodec.decode("")));
            String resDesc = resJson.getString(BytesCodec.decode(""));
            JSONArray resData = resJson.getJSONArray(BytesCodec.decode(""));
            Log.d(TAG, BytesCodec.decode("") + resCode);
            Log.d(TAG, BytesCodec.decode("") + resDesc);
            Log.d(TAG, BytesCodec.decode("") + resData.toString());

            listener.onResult(resCode, resDesc, resData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 인터넷 연결 여부를 체크하는 메소드
     * @return : boolean 형태로 return.
     */
    public boolean isNetworkConnected(Context context) {
        // This is an instance method, unlike its neighbours, so it needs a VaccineHelper instance.
        // It returns true whenever any active network exists, without checking whether that
        // network is actually connected.
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(BytesCodec.decode(""));

        return connectivityManager.getActiveNetworkInfo() != null;
    }

    // 현재 app이 Foreground인지 background에 있는지 구분
    public static boolean isProcessForeground(Context context, String packageName) {
        // Returns false when the running-process list is null. A match needs both foreground
        // importance and a process name exactly equal to packageName, so a process with a suffixed
        // name does not count.
        ActivityManager manager = (ActivityManager) context.getSystemService(BytesCodec.decode(""));
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean cacheFileExists(Context context, String fileName) {
        String fullPath = context.getCacheDir().getAbsolutePath() + "" + fileName;
        if (new File(fullPath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Device ID를 얻어오는 메소드 (저장된 값이 없으면 새로 생성하여 저장)
     * @param context : context.
     * @return device.
     */
    public static String getDeviceId(Context context) {
        // Generates and saves a random UUID only when the stored value matches the check, then
        // returns whatever DeviceIdStore returns, so repeated calls give the same id for as long
        // as the store keeps it.
        if (DeviceIdStore.getId(context).equalsIgnoreCase("")) {
            DeviceIdStore.saveId(context, UUID.randomUUID().toString());
        }

        return DeviceIdStore.getId(context);
    }

    /**
     * Device를 해시화시켜 주는 메소드
     * @param str : 해시화 시킬 device.
     * @return 해시화 된 device.
     */
    public static String hexDigest(String str) throws NoSuchAlgorithmException {
        // Null input returns null instead of throwing. The string is hashed with the platform
        // default charset, and each digest byte becomes two lowercase hex digits, so the output is
        // twice the digest length.
        if (str == null) {
            return null;
        }

        MessageDigest md = MessageDigest.getInstance(BytesCodec.decode(""));
        byte[] byteData = md.digest(str.getBytes());

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            String hex = Integer.toString((byteData[i]&0xff) + 0x100, 16);
            sb.append(hex.substring(1));
        }

        return sb.toString();
    }

    /**
     * 해시화된 device ID, site ID, license key를 서버에 전송하는 메소드
     * @param context : context.
     * @param serverUrl : 요청을 보낼 서버 url.
     */
    public static void sendLicenseInfo(Context context, String serverUrl) {
        // The response is only logged; nothing is returned and nothing is retried.
        String url = serverUrl + BytesCodec.decode("");
        VLog.d(TAG, BytesCodec.decode("") + url);
        JSONObject jsonReq = new JSONObject();
        JSONObject body = new JSONObject();

        try {
            String deviceId;
            try {
                // If the digest algorithm is unavailable, the raw unhashed device id is sent
                // instead.
                deviceId = hexDigest(getDeviceId(context));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                deviceId = getDeviceId(context);
            }

            body.put(BytesCodec.decode(""), deviceId);
            body.put(BytesCodec.decode(""), Constants.site_id);
            body.put(BytesCodec.decode(""), Constants.license_key);

            jsonReq.put(BytesCodec.decode(""), body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequestThread req = new JsonRequestThread(url, jsonReq.toString());

        req.start();

        try {
            req.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject resJson = req.getResult();

        try {
            int responseCode = Integer.parseInt(resJson.getString(BytesCodec.decode("")));
            VLog.d(TAG, BytesCodec.decode("") + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * device app 정보를 Send에 전송을위해 해시화된 device ID, siteID, packageName, appInfo 값들을 설정해주는 메소드
     * @param context : context.
     * @param telemetryServerUrl : device app 정보를 Send하기 위한 telemetry server url.
     * @param arrayList : device app 정보를 Send하기 위한 app 정보들이 담긴 ArrayList.
     */
    public static void sendApkInfos(Context context, String telemetryServerUrl, ArrayList arrayList) {
        // Does nothing when the list is null or empty. Each map supplies a package name and a
        // value that CommonUtil.convertVirusName rewrites. A per-app failure such as an
        // uninstalled package or an unreadable APK drops only that app from the array.
        VLog.d(TAG, BytesCodec.decode(""));
        JSONObject jsonReq = new JSONObject();
        JSONObject body = new JSONObject();
        JSONArray appinfoArray = new JSONArray();
        PackageManager packageManager = context.getPackageManager();
        String url = telemetryServerUrl + BytesCodec.decode("");

        String pkgName = "";
        String label = "";
        String version = "";
        String certificatekey = "";
        String installer = "";
        String deviceId;
        String siteId;
        String packageName;
        String metaDataValue;

        if (arrayList != null && arrayList.size() > 0) {
            try {
                for (int i = 0; i< arrayList.size(); i++) {
                    try {
                        Map hashMap = new HashMap();
                        hashMap = (Map) arrayList.get(i);
                        pkgName = (String)hashMap.get(BytesCodec.decode(""));
                        VLog.d(TAG, BytesCodec.decode("") + pkgName);
                        metaDataValue = (String)hashMap.get(BytesCodec.decode(""));
                        metaDataValue = CommonUtil.convertVirusName(metaDataValue);
                        VLog.d(TAG, BytesCodec.decode("") + metaDataValue);
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);

                        // Hashes the entire APK at publicSourceDir, so the time this call takes
                        // grows with the size of each app.
                        certificatekey = computeFileHash(appInfo.publicSourceDir);
                        label = (String) packageManager.getApplicationLabel(appInfo);

                        version = context.getPackageManager().getPackageInfo(
                                appInfo.packageName, 0).versionName;

                        installer = packageManager.getInstallerPackageName(pkgName);

                        // A null installer is replaced so that the installer field still appears
                        // in the JSON, since org.json would otherwise drop a null value.
                        if (installer == null) {
                            installer = "";
                        }

                        // app 리스트을 array형태로 저장.
                        JSONObject info = new JSONObject();
                        info.put(BytesCodec.decode(""), metaDataValue);
                        info.put(BytesCodec.decode(""), certificatekey);
                        info.put(BytesCodec.decode(""), pkgName);
                        info.put(BytesCodec.decode(""), label);
                        info.put(BytesCodec.decode(""), version);
                        info.put(BytesCodec.decode(""), installer);
                        appinfoArray.put(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The device id is hashed once per call, after the loop; if this fails, the outer
                // catch leaves body partial, but the request below is still sent.
                deviceId = getDeviceId(context);
                deviceId = hexDigest(deviceId);
                siteId = Constants.site_id;
                packageName = context.getPackageName();

                // body에 device, siteID, packageName, appInfoArray JSONArray 설정
                body.put(BytesCodec.decode(""), deviceId);
                body.put(BytesCodec.decode(""), siteId);
                body.put(BytesCodec.decode(""), packageName);
                body.put(BytesCodec.decode(""), appinfoArray);

                jsonReq.put(BytesCodec.decode(""), body);
            } catch (Exception e) {
                VLog.d(TAG, BytesCodec.decode(""));
                e.printStackTrace();
            }

            // URL request 설정
            JsonRequestThread req = new JsonRequestThread(url, jsonReq.toString());

            req.start();

            try {
                req.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            JSONObject resJson = req.getResult();

            // URL response 설정
            try {
                int responseCode = Integer.parseInt(resJson.getString(BytesCodec.decode("")));
                VLog.d(TAG, BytesCodec.decode("") + responseCode);

                // Only a 200 code triggers the follow-up. Each returned object names a package,
                // and sendAppInfo runs for each one in turn, each a separate blocking request. It
                // receives the base telemetryServerUrl because it appends its own suffix.
                if (responseCode == 200) {
                    JSONArray strApps = resJson.getJSONArray(BytesCodec.decode(""));
                    for (int i = 0; i < strApps.length(); i++) {
                        String app = strApps.getJSONObject(i).getString(BytesCodec.decode(""));
                        sendAppInfo(context, app, telemetryServerUrl);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * device app 정보를 Send에 전송을위해 해시화된 device ID, packageName, certificationCode 값들을 설정해주는 메소드
     * @param context : context.
     * @param packageName : 설치된 app에 대한 package name.
     * @param telemetryServerUrl : device app 정보를 Send하기 위한 telemetry server url.
     */
    public static void sendAppInfo(Context context, String packageName, String telemetryServerUrl) {
        // Sends the hashed device id, the package name and the APK hash for a single package
        // through the four-argument JsonRequestThread. If the package lookup fails, the body stays
        // empty, but the request is still sent.
        VLog.d(TAG, BytesCodec.decode(""));
        JSONObject jsonReq = new JSONObject();
        JSONObject body = new JSONObject();
        String url = telemetryServerUrl + BytesCodec.decode("");
        PackageManager packageManager = context.getPackageManager();

        String pkgName = "";
        String label = "";
        String certificatekey = "";
        String deviceId;

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    packageName, 0);

            String pathName = appInfo.publicSourceDir;

            deviceId = getDeviceId(context);
            deviceId = hexDigest(deviceId);
            pkgName = packageName;
            label = (String) packageManager.getApplicationLabel(appInfo);
            certificatekey = computeFileHash(pathName);

            // body 값에 대한 설정
            body.put(BytesCodec.decode(""), deviceId);
            body.put(BytesCodec.decode(""), pkgName);
            body.put(BytesCodec.decode(""), certificatekey);

            jsonReq.put(BytesCodec.decode(""), body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // URL request 설정
        JsonRequestThread req = new JsonRequestThread(url, jsonReq.toString(), packageName, packageManager);

        req.start();

        try {
            req.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject resJson = req.getResult();

        // URL response 설정
        try {
            int responseCode = Integer.parseInt(resJson.getString(BytesCodec.decode("")));
            VLog.d(TAG, BytesCodec.decode("") + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 파일을 줄 단위로 읽어 하나의 String으로 이어 붙이는 메소드
     * @param file : 읽을 파일.
     * @return : File을 읽어 이어 붙인 StringBuilder를 String으로 return.
     */
    public static String readFile(File file) throws Exception {
        // Line terminators are dropped and lines are joined with no separator, so "ab\ncd" becomes
        // "abcd". The default charset is used, and the reader is not closed if readLine throws.
        FileInputStream fStream = new FileInputStream(file);
        BufferedReader bReader = new BufferedReader(
                new InputStreamReader(fStream));
        StringBuilder builder = new StringBuilder();

        String strLine;
        while ((strLine = bReader.readLine()) != null) {
            builder.append(strLine);
        }

        bReader.close();

        return builder.toString();
    }

    /** The whole file as bytes (a licence file is binary). */
    public static byte[] readFileBytes(File file) throws IOException {
        // Allocates exactly file.length() bytes, and readFully throws EOFException if the file is
        // shorter than that when read. Lengths above Integer.MAX_VALUE do not fit the int cast.
        byte[] data = new byte[(int) file.length()];
        try (java.io.DataInputStream in = new java.io.DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    /**
     * Properties 파일을 읽어오는 메소드
     * @param context : context.
     * @return : Properties file을 읽어온 Map값을 return.
     */
    public static Map loadProperties(Context context) {
        // Properties is a Map, so the result doubles as a key/value map. Any read failure is
        // printed and returns what was loaded, usually an empty set, which saveProperties then
        // treats as "nothing saved".
        String dirpath = context.getFilesDir().getAbsolutePath() + "";
        File dirpathFile = new File(dirpath);

        dirpathFile.mkdirs();

        String propertyName = dirpath + BytesCodec.decode("");
        File propertyFile = new File(propertyName);
        Properties prop = new Properties();

        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(propertyName);
            prop.load(fIn);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (Exception e) {
            }
        }

        return prop;
    }


    /**
     * Null input returns null rather than an empty array, so callers must check for null. The
     * decoded separator is used as a regular expression.
     */
    public static String[] splitFields(String fields) {
        String values[] = null;
        if (fields != null && !fields.equalsIgnoreCase("")) {
            values = fields.split(BytesCodec.decode(""));
        }

        return values;
    }

    public static String extractValue(String fields) {
        // Skips three characters starting at the marker's first index. If the marker is absent,
        // indexOf gives −1 and the cut starts at index 2, dropping the first two characters;
        // isUserAppPresent avoids this by checking for the marker first. The result is then cut at
        // the first decoded terminator if one is present.
        fields = fields.substring(fields.indexOf(BytesCodec.decode("")) + 3);

        if (fields.contains(BytesCodec.decode(""))) {
            fields = fields.substring(0, fields.indexOf(BytesCodec.decode("")));
        }

        return fields;
    }

    private static byte[] unwrapBytes(byte[] data) {
        byte[] decodedData;
        // Thin wrapper over Base64Codec.decode.
        decodedData = Base64Codec.decode(data);

        return decodedData;
    }

    private static byte[] wrapBytes(byte[] data) {
        // Thin wrapper over Base64Codec.encode.
        return Base64Codec.encode(data);
    }

    // Hashes the given string and returns the digest as a hex string left-padded to 32 characters.
    private static String paddedHexDigest(String input) {
        // BigInteger(1, array) reads the digest as a positive number, and toString(16) drops
        // leading zero digits; the loop prepends the decoded pad string until the length reaches
        // at least 32. An unknown algorithm becomes an unchecked RuntimeException.
        try {
            MessageDigest md;
            md = MessageDigest.getInstance(BytesCodec.decode(""));
            byte[] array = md.digest(input.getBytes());

            String hashString = new BigInteger(1, array).toString(16);

            while(hashString.length() < 32) {
                hashString = BytesCodec.decode("") + hashString;
            }

            return hashString;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] xorBytes(String input, String key) {
        // Each input byte is XORed with the key byte at i modulo the key length, so the key
        // repeats; with a 3-byte key, index 4 uses key byte 1. An empty key with non-empty input
        // throws ArithmeticException. The result is written into the array returned by getBytes.
        byte[] inputBytes = input.getBytes();
        byte[] keyBytes = key.getBytes();
        byte[] encodedBytes = inputBytes;

        for (int i = 0; i < inputBytes.length; i++) {
            encodedBytes[i] = (byte) (inputBytes[i] ^ keyBytes[i % keyBytes.length]);
        }

        return encodedBytes;
    }

    /**
     * 후보 디렉터리들 중 데이터 파일이 존재하는 경로를 찾는 method
     * @return 파일이 존재하는 Directory경로를 return합니디.
     */
    public static String findDataFile(Context context) {
        // Tries four candidate directories in order and stops at the first one containing the
        // decoded file name. If none has it, the last candidate is still returned, so the result
        // alone does not say whether the file exists.
        String result = BytesCodec.decode("") + context.getPackageName() + BytesCodec.decode("");
        String filePath = result + BytesCodec.decode("");
        File file = new File(filePath);
        VLog.d(BytesCodec.decode(""), result + BytesCodec.decode("")+file.exists());
        if (!file.exists()) {
            // The second candidate is the files directory path with a decoded fragment removed and
            // a decoded suffix added.
            result = context.getFilesDir().getAbsolutePath().replace(BytesCodec.decode(""), "") + BytesCodec.decode("");
            filePath = result + BytesCodec.decode("");
            file = new File(filePath);
            VLog.d(BytesCodec.decode(""), result + BytesCodec.decode("")+file.exists());
        }

        if (!file.exists()) {
            result = getNativeLibDir(context);
            filePath = result + BytesCodec.decode("");
            file = new File(filePath);
            VLog.d(BytesCodec.decode(""), result + BytesCodec.decode("")+file.exists());
        }

        if (!file.exists()) {
            result = BytesCodec.decode("");
            filePath = result + BytesCodec.decode("");
            file = new File(filePath);
            VLog.d(BytesCodec.decode(""), result + BytesCodec.decode("")+file.exists());
        }

        VLog.d(BytesCodec.decode(""), BytesCodec.decode("") + result);

        return result;
    }

    /**
     * native lib 폴더명을 가져오기
     */
    public static String getNativeLibDir(Context context) {
        // Uses the application's nativeLibraryDir, which findDataFile tries as its third
        // candidate.
        String nativePath = context.getApplicationContext().getApplicationInfo().nativeLibraryDir + "";
        return nativePath;
    }

    public static void updateSmartMedic(Context context, String certPath) {
        // Checks for an update and downloads it when one is available, then verifies the
        // signature. The update is applied only when there is an update and the signature
        // verifies; an update that fails verification is rolled back. With no update, nothing is
        // applied or rolled back. Any failure, including a missing network, is printed and
        // swallowed.
        VLog.d(TAG, BytesCodec.decode(""));
        VLog.d(TAG, BytesCodec.decode("") + certPath);
        try {
            SmartMedicUpdater smartMedicUpdater = new SmartMedicUpdaterImpl(context);
            // The certificate path is passed on only when it is non-null and non-empty; otherwise
            // the updater keeps its default.
            if (certPath != null && certPath.length() > 0) {
                smartMedicUpdater.setCertPath(certPath);
            }

            boolean hasUpdate = smartMedicUpdater.checkUpdate();

            if (hasUpdate) {
               smartMedicUpdater.downloadUpdate();
            }

            boolean hasSignature = false;
            try {
                // Verification also runs when there is no update, but its result only matters
                // together with hasUpdate. An exception here counts as a failed verification,
                // which leads to a rollback when an update was downloaded.
                hasSignature = smartMedicUpdater.verifySignature();
            } catch (Exception e) {
                e.printStackTrace();
            }

            VLog.d(TAG, BytesCodec.decode("") + hasUpdate);
            VLog.d(TAG, BytesCodec.decode("") + hasSignature);

            if (hasUpdate && hasSignature) {
                smartMedicUpdater.applyUpdate();
            }
            if (hasUpdate && !hasSignature) {
                smartMedicUpdater.rollbackUpdate();
            }
        } catch (NetworkNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 읽은 string값을 자를때 사용하는 method
     * @return string을 자르고 return합니다.
     */
    private static String readStoredValue() {
        // readFileLines adds a decoded separator after every line; this drops the final character
        // of the accumulated text. An unreadable or empty file leaves the decoded default in
        // place.
        String strLines = readFileLines(BytesCodec.decode(""));
        String result = BytesCodec.decode("");
        try {
            if (strLines.length() > 0) {
                result = strLines.substring(0, strLines.length() - 1);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 파일의 모든 줄을 읽어오는 method
     * @return 파일이 읽어진 string을 return합니다. 실패하면 빈 문자열.
     */
    private static String readFileLines(String filePath) {
        // A failure to open or to read returns an empty string, so callers cannot tell an empty
        // file from a failure. Each line is followed by the decoded separator.
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(filePath, BytesCodec.decode(""));
        } catch (Exception ex) {
            return "";
        }
        String output = "";
        String line = "";
        try {
            while ((line = raf.readLine()) != null) {
                output = output + line + BytesCodec.decode("");
            }
            raf.close();
        } catch (Exception e) {
            return "";
        }
        return output;
    }

    /**
     * 현재 device가 에뮬레이터 인지 판단하는 메소드
     * @param context : context.
     * @return 에뮬레이터 여부를 boolean 형태로 return.
     */
    public static boolean isEmulator(Context context) {
        // Checks run in a fixed order and return at the first positive group: fingerprint
        // prefixes, model substrings, manufacturer/brand/device/product, installed marker
        // packages, and finally a system property read by reflection. A reflection failure is
        // printed and leaves the result false.
        boolean bRet = false;

        if (Build.FINGERPRINT.startsWith(BytesCodec.decode(""))
                || Build.FINGERPRINT.startsWith(BytesCodec.decode(""))) {
            VLog.d(TAG, BytesCodec.decode("") + Build.FINGERPRINT);
            return true;
        }

        if (Build.MODEL.contains(BytesCodec.decode(""))
                || Build.MODEL.contains(BytesCodec.decode(""))
                || Build.MODEL.contains(BytesCodec.decode(""))
                || Build.MODEL.contains(BytesCodec.decode(""))) {
            VLog.d(TAG, BytesCodec.decode("") + Build.MODEL);
            return true;
        }

        if (Build.MANUFACTURER.contains(BytesCodec.decode(""))) {
            bRet = true;
        } else if (Build.MANUFACTURER.contains(BytesCodec.decode(""))) {
            bRet = true;
        } else if (Build.BRAND.startsWith(BytesCodec.decode("")) && Build.DEVICE.startsWith(BytesCodec.decode(""))) {
            bRet = true;
        } else if (BytesCodec.decode("").equals(Build.PRODUCT)) {
            bRet = true;
        }

        if (bRet) {
            VLog.d(TAG, BytesCodec.decode("")
                    + Build.MANUFACTURER + BytesCodec.decode("") + Build.BRAND + BytesCodec.decode("")
                    + Build.DEVICE + BytesCodec.decode("") + Build.PRODUCT);
            return bRet;
        }

        if (!bRet) {
            String strPkgs = "";
            String perkage[] = {BytesCodec.decode(""),
                    BytesCodec.decode(""),
                    BytesCodec.decode(""),
                    BytesCodec.decode(""),
                    BytesCodec.decode("")};

            strPkgs = collectInstalledPkgs(perkage, context);
            if (!strPkgs.equalsIgnoreCase("")) {
                VLog.d(TAG, BytesCodec.decode("") + strPkgs);
                bRet = true;
            }
        }

        if (!bRet) {
            String str = "";

            try {
                // 시스템 속성 값을 리플렉션으로 읽어 추가 판별
                Class<?> systemProperties = context.getClassLoader().loadClass(BytesCodec.decode(""));

                // Loads a class by its decoded name through the app class loader and calls its
                // static get(String). For a static method, invoke ignores the receiver, so passing
                // the Class object there has no effect.
                Method get = systemProperties.getMethod(BytesCodec.decode(""), String.class);

                Object[] params = new Object[1];
                params[0] = new String(BytesCodec.decode(""));
                str = (String) get.invoke(systemProperties, params);

                // An empty or specific property value counts only when a decoded file is absent
                // and the stored value matches. readStoredValue is called a second time just for
                // the log line.
                if (str.isEmpty() || str.equals(BytesCodec.decode(""))) {
                    if (!new File(BytesCodec.decode("")).exists() &&
                            readStoredValue().equals(BytesCodec.decode(""))) {
                        bRet = true;
                        VLog.d(TAG, BytesCodec.decode("") + str);
                        VLog.d(TAG, BytesCodec.decode("") + readStoredValue());
                    }
                } else if (str.equals(BytesCodec.decode(""))) {
                    bRet = true;
                    VLog.d(TAG, BytesCodec.decode("") + str);
                }

                // This check runs even if an earlier branch already set bRet, so it can only add a
                // positive result, never clear one.
                if (str.equals(BytesCodec.decode("")) &&
                        (Build.MODEL.equalsIgnoreCase(BytesCodec.decode("")) ||
                         Build.MODEL.equalsIgnoreCase(BytesCodec.decode(""))) &&
                        !(new File(BytesCodec.decode("")).exists()) &&
                        !(new File(BytesCodec.decode("")).exists())) {
                    bRet = true;
                    VLog.d(TAG, BytesCodec.decode(""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * 설치된 앱의 이름을 비교하여 있으면 스트링을 붙여주는 method
     * @param packages : 설치 앱의 이름.
     * @return : 설치된 앱들의 이름 빛 설치여부를 출력합니다.
     */
    private static String collectInstalledPkgs(String[] packages, Context context) {
        // A package counts as installed when getPackageInfo succeeds, and it is then appended
        // between decoded delimiters. Missing packages are skipped, so when none are installed the
        // initial value comes back unchanged, which isEmulator treats as no match.
        String buildInfo = "";

        for (int i = 0; i < packages.length; i++) {
            try {
                context.getPackageManager().getPackageInfo(packages[i], PackageManager.GET_ACTIVITIES);
                buildInfo += BytesCodec.decode("") + packages[i] + BytesCodec.decode("");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return buildInfo;
    }

    /**
     * 주어진 주소값을 열어주는 메소드
     * @param context : context.
     * @param uri : 열 주소.
     */
    public static void openUri(Context context, String uri) {
        // Null input returns without doing anything. FLAG_ACTIVITY_NEW_TASK is needed because the
        // context may not be an Activity. startActivity throws ActivityNotFoundException when
        // nothing can handle the data.
        if (uri == null || uri.equalsIgnoreCase("")) {
            return;
        }

        Intent intent = new Intent(BytesCodec.decode(""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * Opens the given address in a new task, adding a scheme prefix
     * when the address has neither of the expected prefixes.
     */
    public static void openWebPage(Context context, String url) {
        if (url == null || url.equalsIgnoreCase("")) {
            return;
        }

        // A decoded prefix is prepended only when the address starts with neither decoded prefix,
        // so an address that already has one is passed through unchanged.
        if (!url.startsWith(BytesCodec.decode("")) &&
              !url.startsWith(BytesCodec.decode(""))) {
            url = BytesCodec.decode("") + url;
        }

        Intent intent = new Intent(BytesCodec.decode(""), Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkMagisk(IMvcIsolService iMvcIsolService) {
        // Needs the IMvcIsolService handle delivered through bindIsolService's connection. A
        // RemoteException, for example from a dead service, is printed and reported as false.
        boolean isMagisk = false;
        try {
            isMagisk = iMvcIsolService.isMagiskPresent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        VLog.d(TAG, BytesCodec.decode("") + isMagisk);
        return isMagisk;
    }

    public static boolean isWifiOrMobile(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(BytesCodec.decode(""));

        // Returns true only for Wi-Fi or mobile networks; any other active network type, or no
        // active network at all, is logged and returns false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        VLog.d(TAG, BytesCodec.decode(""));

        return false;
    }
}
