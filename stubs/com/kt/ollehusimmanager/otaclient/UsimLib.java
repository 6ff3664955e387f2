package com.kt.ollehusimmanager.otaclient;

/**
 * Stand-in for the KT carrier's USIM access SDK (UsimLib), a device SDK that can't be had here.
 * It plays a phone whose SIM holds no OTP applet: a handle and a channel open, and every APDU
 * is answered as such a card answers it. Only the members the OTP library calls; 0 is success.
 */
public class UsimLib {
    private static final long OK = 0;

    public long UFIN_GetHandle(byte[] handle, int[] handleLen) {
        handle[0] = 1;
        handleLen[0] = 1;
        return OK;
    }

    public long UFIN_Open(byte[] handle, byte[] channel, int[] channelLen) {
        channel[0] = 1;
        channelLen[0] = 1;
        return OK;
    }

    public long UFIN_Close(byte[] handle, byte channel) {
        return OK;
    }

    /** Selects the applet aid on the channel; the card's response goes into response. */
    public long UFIN_Select(byte[] handle, byte[] aid, String aidKey, byte[] response, int[] responseLen, byte[] channel) {
        byte[] select = new byte[5 + aid.length];
        select[0] = channel[0];
        select[1] = (byte) 0xA4;
        select[2] = 0x04;
        select[4] = (byte) aid.length;
        System.arraycopy(aid, 0, select, 5, aid.length);
        return UFIN_Transmit(handle, select, select.length, response, responseLen);
    }

    /** Sends apdu to the SIM; the card's response (data and status word) goes into response. */
    public long UFIN_Transmit(byte[] handle, byte[] apdu, int apduLen, byte[] response, int[] responseLen) {
        byte[] sw = answer(apdu, apduLen);
        System.arraycopy(sw, 0, response, 0, sw.length);
        responseLen[0] = sw.length;
        return OK;
    }

    /** A SIM without the OTP applet: it selects nothing and knows no proprietary command. */
    private static byte[] answer(byte[] apdu, int apduLen) {
        if (apduLen < 4)
            return new byte[] {0x67, 0x00};        // wrong length
        if ((apdu[0] & 0xFC) != 0)
            return new byte[] {0x6E, 0x00};        // class not supported
        if (apdu[1] == (byte) 0xA4)
            return new byte[] {0x6A, (byte) 0x82}; // SELECT: application not found
        return new byte[] {0x6D, 0x00};            // instruction not supported
    }
}
