package com.dalleria.mvaccine.crypto;

public interface ErrorCodes {
    int noError = 0;
    int noErrorAlt = 0;

    int errorCodeMinus1 = -1;

    int errorCode100 = -100;
    int errorCode101 = -101;
    int errorCode102 = -102;
    int errorCode103 = -103;
    int errorCode104 = -104;
    int errorCode105 = -105;

    int errorCode110 = -110;

    int errorCode199 = -199;

    int errorCode200 = -200;
    int errorCode201 = -201;
    int errorCode202 = -202;
    int errorCode203 = -203;
    int errorCode204 = -204;
    int errorCode205 = -205;
    int errorCode206 = -206;
    int errorCode207 = -207;
    int errorCode208 = -208;
    int errorCode209 = -209;
    int errorCode210 = -210;

    int errorCode300 = -300;
    int errorCode301 = -301;

    int errorCode401 = -401;
    int errorCode402 = -402;
    int errorCode403 = -403;
    int errorCode404 = -404;
    int errorCode405 = -405;

    int errorCode501 = -501;
    int errorCode502 = -502;
    int errorCode503 = -503;
    int errorCode504 = -504;
    int errorCode505 = -505;
    int errorCode506 = -506;
    int errorCode507 = -507;
}
