/*
 * Checks the last two status bytes of a card response and turns failing ones into Korean messages.
 * checkRpduSuccess compares them with RESPONSE_SUCESS. On a mismatch it calls errorMsg(byte[]),
 * which decodes the pair into the shared static errorCode, and stores the returned text in the
 * shared static errorMsg. A later success changes neither field, so both keep the last failure's
 * values. checkRpdu6F00 only compares and touches no state.
 */
package com.dalleria.mopt;

public class OTPErrorMsg implements OTPConst {
    public static int errorCode;
    public static String errorMsg;

    public static boolean checkRpduSuccess(byte[] byData) {
        // Only the last two bytes are read, so byData needs at least two elements or indexing
        // throws ArrayIndexOutOfBoundsException.
        byte[] byRPdu = new byte[]{byData[byData.length - 2], byData[byData.length - 1]};
        boolean compResult = bytesCmpIgnoreCase(byRPdu, RESPONSE_SUCESS);
        if (!compResult) {
            errorMsg = errorMsg(byRPdu);
        }
        return compResult;
    }

    public static boolean checkRpdu6F00(byte[] byData) {
        return bytesCmpIgnoreCase(new byte[]{byData[byData.length - 2], byData[byData.length - 1]}, RESPONSE_6F00);
    }

    /**
     * Bytes match when equal, or when both, read as chars, are letters with the same uppercase
     * form ('a' matches 'A'). Arrays of different lengths never match.
     */
    public static boolean bytesCmpIgnoreCase(byte[] byData1, byte[] byData2) {
        int length = byData1.length;
        if (length != byData2.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (byData1[i] != byData2[i]) {
                if (!Character.isLetter((char) byData1[i])) {
                    return false;
                }
                if (!Character.isLetter((char) byData2[i]) || Character.toUpperCase((char) byData1[i]) != Character.toUpperCase((char) byData2[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String errorMsg(byte[] byRPdu) {
        // Adding 256 and taking the remainder maps a signed byte to 0-255. The pair {99, -61}
        // gives 99*256 + 195 = 25539.
        int uErr1 = (byRPdu[byRPdu.length - 2] + 256) % 256;
        errorCode = (uErr1 * 256) + ((byRPdu[byRPdu.length - 1] + 256) % 256);
        // Some recognized codes map to an empty string, which differs from the fallback text
        // returned for unknown codes.
        if (errorCode == 25217) {
            return "";
        }
        if (errorCode == 25218) {
            return "Le 바이트 도달전에 수신한 EOF";
        }
        if (errorCode == 25220) {
            return "ISO 포맷이 아닙니다.";
        }
        if (errorCode == 25536) {
            return "PIN 검증 실패. block 되었습니다.";
        }
        // Covers 25537-25545: high byte 99 with low byte 193-201. The appended number is errorCode
        // - 25536, so 25539 appends 3.
        if (errorCode > 25536 && errorCode < 25546) {
            return new StringBuffer("PIN 검증 실패. 앞으로 ").append(errorCode - 25536).append("").toString();
        }
        if (errorCode == 25985) {
            return "Memory Failure(Updating 실패)";
        }
        if (errorCode == 26368) {
            return "";
        }
        if (errorCode == 27009) {
            return "파일 구조와 호환되지 않는 명령어.";
        }
        if (errorCode == 27010) {
            return "security status 불충족.";
        }
        if (errorCode == 27012) {
            return "PIN이 block 되었습니다.";
        }
        if (errorCode == 27013) {
            return "사용 조건을 만족하지 못함.";
        }
        if (errorCode == 27014) {
            return "허가되지 않은 명령어.";
        }
        if (errorCode == 27016) {
            return "";
        }
        if (errorCode == 27265) {
            return "지원되지 않는 기능.";
        }
        if (errorCode == 27266) {
            return "파일이 존재하지 않습니다.";
        }
        if (errorCode == 27267) {
            return "발견되지 않는 레코드.";
        }
        if (errorCode == 27270) {
            return "";
        }
        if (errorCode == 27271) {
            return "";
        }
        // Strictly between 27648 and 27904 means high byte 108 with a non-zero low byte. The
        // appended value equals that low byte: {108, 16} gives 27664 and appends 16.
        if (errorCode > 27648 && errorCode < 27904) {
            return new StringBuffer("길이 오류. 정확한 길이는 ").append(errorCode - 27648).append("").toString();
        }
        if (errorCode == 27904) {
            return "지원되지 않는 INS";
        }
        if (errorCode == 28160) {
            return "지원되지 않는 CLA";
        }
        if (errorCode == 28416) {
            return "정확한 오류 원인 없음";
        }
        // Returned for any code not matched above.
        return "정의되지 않은 에러코드입니다.";
    }
}
