/*
 * Runs an on-device update step using files in the app's files directory and in
 * Constants.updateDir. prepareUpdate moves the current file to a rollback path, then either keeps
 * the new file or restores the old one, depending on whether Util.findFile locates an update file.
 * extractUpdateInfo unpacks an archive found in the update directory and reads a map with
 * Util.loadMap, while loadUpdateInfo only reads a map. The methods share no fields and work only
 * through files on disk.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import com.dalleria.mvaccine.crypto.HiddenText;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.util.Map;

public final class UpdateDao {

    /**
     * Returns true only when an update file is found. Every other path, including a caught
     * exception, returns false after the previous file has been put back where that was possible.
     */
    public boolean prepareUpdate(Context context) {
        // 업데이트시 업데이트파일찾기
        if (!SmartMedic.unpacked) {
            VLog.log(AutoConnections.decode(""), HiddenText.decode(""));
            return false;
        }
        VLog.log(AutoConnections.decode(""), new StringBuilder().insert(0, HiddenText.decode("")).append(Constants.updateDir).append(Util.separator()).append(AutoConnections.decode("")).toString());
        try {
            String mdfpFilePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").append(Util.separator()).append(HiddenText.decode("")).toString();
            String rollBackPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").append(Util.separator()).append(AutoConnections.decode("")).toString();
            File mdfpFile = new File(mdfpFilePath);
            File updateFile = new File(rollBackPath);

            //이전데이터 삭제 후 백업
            if (updateFile.exists()) {
                VLog.log(HiddenText.decode(""), AutoConnections.decode(""));
                updateFile.delete();
            }
            if (mdfpFile.exists()) {
                VLog.log(HiddenText.decode(""), AutoConnections.decode(""));
                mdfpFile.renameTo(updateFile);
            }

            //업데이트된 파일 찾기
            File updateSha256File = Util.findFile(context, Constants.updateDir, new StringBuilder().insert(0, Util.separator()).append(HiddenText.decode("")).toString(), new StringBuilder().insert(0, Util.separator()).append(AutoConnections.decode("")).toString());

            //업데이트되었다면 백업 삭제
            if (updateSha256File != null && updateSha256File.exists()) {
                VLog.log(HiddenText.decode(""), new StringBuilder().insert(0, AutoConnections.decode("")).append(Constants.updateDir).append(Util.separator()).append(HiddenText.decode("")).toString());
                if (updateFile.exists()) {
                    updateFile.delete();
                }
                return true;
            } else { //업데이트 되지 않았다면 초기 세팅 (삭제 후 이전으로 치환)
                // Removing the current file and renaming the backup back leaves the files
                // directory as it was before the call.
                if (mdfpFile.exists()) {
                    mdfpFile.delete();
                }
                if (updateFile.exists()) {
                    updateFile.renameTo(mdfpFile);
                }
                VLog.log(AutoConnections.decode(""), new StringBuilder().insert(0, HiddenText.decode("")).append(Constants.updateDir).append(Util.separator()).append(AutoConnections.decode("")).toString());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If Util.loadMap returns null, keySet throws a NullPointerException. That exception is
     * caught, so the method returns null instead of throwing.
     */
    public Map loadUpdateInfo(Context context) {
        Map resultData = null;
        try {
            String updateListFileName = AutoConnections.decode("");
            resultData = Util.loadMap(context, updateListFileName);
            // 모든 키 순회 (값은 사용하지 않음)
            for (Object key: resultData.keySet()) {
                resultData.get(key);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Returns null when the first branch is taken, when no archive is found, or when a
     * NullPointerException is silently swallowed.
     */
    public Map extractUpdateInfo(Context context) {
        Map resultData = null;
        try {
            // If updateDir contains the decoded text and Util.isValid rejects the decoded value,
            // only a debug log is written and nothing is extracted.
            if (Constants.updateDir.contains(HiddenText.decode("")) && !Util.isValid(AutoConnections.decode(""))) {
                if (Constants.debug) {
                    Log.d(HiddenText.decode(""), AutoConnections.decode(""));
                }
            } else {
                VLog.log(HiddenText.decode(""), new StringBuilder().insert(0, AutoConnections.decode("")).append(Constants.updateDir).append(Util.separator()).append(HiddenText.decode("")).toString());
                File updateXml64File = Util.findFile(context, Constants.updateDir, new StringBuilder().insert(0, Util.separator()).append(AutoConnections.decode("")).toString(), new StringBuilder().insert(0, Util.separator()).append(HiddenText.decode("")).toString());

                if (updateXml64File != null) {
                    // This names the same path as the archive. The delete below therefore removes
                    // the archive after its contents have been unpacked into its parent directory.
                    File updateXmlFile = new File(updateXml64File.getAbsolutePath());
                    try {
                        CompressionUtil.decompress(updateXml64File.getAbsolutePath(), updateXmlFile.getParentFile().getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateXmlFile.delete();

                    String updateListFileName = AutoConnections.decode("");
                    resultData = Util.loadMap(context, updateListFileName);
                }
            }
        } catch (NullPointerException e) {
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
        return resultData;
    }
}
