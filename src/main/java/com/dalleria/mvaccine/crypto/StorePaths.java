package com.dalleria.mvaccine.crypto;

public interface StorePaths {
    String kicaDir       = "/sdcard/NPKI/KICA";
    String crossCertDir  = "/sdcard/NPKI/CrossCert";
    String npkiRootDir   = "/sdcard/NPKI";
    String kisaDir       = "/sdcard/NPKI/KISA";
    String signKoreaDir  = "/sdcard/NPKI/SignKorea";
    String yessignDir    = "/sdcard/NPKI/yessign";
    String tradeSignDir  = "/sdcard/NPKI/TradeSign";

    String kicaUserDir      = "/sdcard/NPKI/KICA/USER";
    String crossCertUserDir = "/sdcard/NPKI/CrossCert/USER";
    String ncaSignUserDir   = "/sdcard/NPKI/NCASign/USER";
    String signKoreaUserDir = "/sdcard/NPKI/SignKorea/USER";
    String tradeSignUserDir = "/sdcard/NPKI/TradeSign/USER";
    String yessignUserDir   = "/sdcard/NPKI/yessign/USER";

    String kicaName            = "KICA";
    String signKoreaRelDir     = "NPKI/SignKorea";
    String crossCertRelDir     = "NPKI/CrossCert";
    String tradeSignRelDir    = "NPKI/TradeSign";
    String userName            = "USER";
    String kisaName            = "KISA";
    String signKoreaName       = "SignKorea";
    String crossCertName       = "CrossCert";
    String tradeSignName      = "TradeSign";
    String yessignRelDir       = "NPKI/yessign";
    String yessignName         = "yessign";

    String emptyPrefix     = "";
    String emptySuffix     = "";
    String emptyKey        = "";
    String emptyValue      = "";
    String emptyLabel      = "";
    String emptyName       = "";
}
