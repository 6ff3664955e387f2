/*
 * Carries optional device and app fields and joins them into one parameter string for the server.
 * Each builder method first checks the fields it needs, logging and throwing a RuntimeException if
 * any is null. It then appends the field values, the device model and a random digit suffix, with
 * fixed pieces from revealText and unscrambleText between them. sendDeviceInfo uses
 * buildDeviceInfoSaveParams and encrypts the result before sending it.
 */
package com.pelbelio

import android.os.Build
import com.pelbelio.myotp.compose.web.unscrambleText

data class DeviceInfoRequest(
    val phoneNo: String? = null,
    val otpSn: String? = null,
    val carrierNm: String? = null,
    val imei: String? = null,
    val usim: String? = null,
    val otpGubun: String? = null,
    val fcmToken: String? = null,
    val pushInfo: String? = null,
    val isPassPhone: String? = null,
    val appVersion: String? = null,
) {
    /**
     * Requires phoneNo, otpSn, fcmToken and appVersion. A null imei or usim becomes empty text,
     * and carrierNm, otpGubun, pushInfo and isPassPhone are not used here.
     */
    fun buildDeviceInfoParams(): String {
        if (phoneNo == null || otpSn == null || fcmToken == null || appVersion == null) {
            AppLog.logger.logError("phoneNo: $phoneNo$otpSn, fcmToken: $fcmToken, appVersion: $appVersion")
            throw RuntimeException("makeDeviceInfoSaveParams validation fail. phoneNo: $phoneNo$otpSn, fcmToken: $fcmToken, appVersion: $appVersion")
        }
        // Values go in the order otpSn, phoneNo, Build.MODEL, imei, usim, fcmToken, appVersion,
        // each preceded by a revealText or unscrambleText piece, and the string ends with random
        // digits from AppUtils.
        val builder = StringBuffer()
            .append(revealText(""))
            .append(unscrambleText(""))
            .append(revealText(""))
            .append(unscrambleText(""))
            .append(revealText(""))
            .append(unscrambleText(""))
            .append(otpSn)
            .append(revealText(""))
            .append(phoneNo)
            .append(unscrambleText(""))
            .append(Build.MODEL)
            .append(revealText(""))
            .append(imei ?: "")
            .append(unscrambleText(""))
            .append(usim ?: "")
            .append(revealText(""))
            .append(fcmToken)
            .append(unscrambleText(""))
            .append(appVersion)
            .append(revealText(""))
            .append(AppUtils.generateRandomDigits())
            .toString()
        return  builder
    }


    /**
     * Requires phoneNo, carrierNm, otpGubun, pushInfo, isPassPhone and appVersion. otpSn is not
     * used, and a null fcmToken, imei or usim is appended as empty text instead of failing.
     */
    fun buildDeviceInfoSaveParams(): String {
        if (phoneNo == null || carrierNm == null || otpGubun == null || pushInfo == null || isPassPhone == null || appVersion == null ) {
            AppLog.logger.logError("phoneNo: $phoneNo, carrierNm: $carrierNm, otpGubun: $otpGubun, pushInfo: $pushInfo, isPassPhone: $isPassPhone, appVersion: $appVersion")
            throw RuntimeException("makeDeviceInfoSaveParams validation fail. phoneNo: $phoneNo, carrierNm: $carrierNm, otpGubun: $otpGubun, pushInfo: $pushInfo, isPassPhone: $isPassPhone, appVersion: $appVersion")
        }
        // Order is phoneNo, carrierNm, model, Build.SERIAL, imei, usim, otpGubun, fcmToken,
        // pushInfo, isPassPhone, appVersion, then random digits, with a revealText or
        // unscrambleText piece before each.
        val builder = StringBuffer()
            .append(revealText(""))
            .append(unscrambleText(""))
            .append(revealText(""))
            .append(unscrambleText(""))
            .append(revealText(""))
            .append(unscrambleText(""))
            .append(phoneNo)
            .append(revealText(""))
            .append(carrierNm)
            .append(unscrambleText(""))
            .append(Build.MODEL)
            .append(revealText(""))
            .append(Build.SERIAL)
            .append(unscrambleText(""))
            .append(imei ?: "")
            .append(revealText(""))
            .append(usim ?: "")
            .append(unscrambleText(""))
            .append(otpGubun)
            .append(revealText(""))
            .append(fcmToken ?: "")
            .append(unscrambleText(""))
            .append(pushInfo)
            .append(revealText(""))
            .append(isPassPhone)
            .append(unscrambleText(""))
            .append(appVersion)
            .append(revealText(""))
            .append(AppUtils.generateRandomDigits())
            .toString()
        return builder
    }

    /**
     * Replaces the generated data-class toString with a DeviceApiRequestDataModel label, and otpSn
     * is printed directly after phoneNo.
     */
    override fun toString(): String {
        return "DeviceApiRequestDataModel(phoneNo=${phoneNo}${otpSn}, " +
                "carrierNm=${carrierNm}, imei=${imei}, usim=${usim}, otpGubun=$otpGubun, fcmToken=${fcmToken}, " +
                "pushInfo=${pushInfo}, isPassPhone=${isPassPhone}, appVersion=${appVersion})"
    }


}
