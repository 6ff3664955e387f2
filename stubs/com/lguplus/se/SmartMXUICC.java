package com.lguplus.se;

import java.io.IOException;

/**
 * Stand-in for the LG U+ carrier's secure-element SDK (SmartMXUICC), a device SDK that can't be had here.
 * It plays a phone whose SIM holds no OTP applet: a connection opens, and every APDU is answered as
 * such a card answers it. Only the members the OTP library calls.
 */
public class SmartMXUICC {
    private int handle = 0;

    public static SmartMXUICC createSmartMXUICC() {
        return new SmartMXUICC();
    }

    /** Opens a connection to the named secure element and returns its handle. */
    public int openSecureElementConnection(String secureElement) throws IOException {
        handle = 1;
        return handle;
    }

    public void closeSecureElementConnection(int connection) throws IOException {
        if (connection != handle)
            throw new IOException("connection not open");
        handle = 0;
    }

    /** Sends apdu to the SIM and returns its response (data and status word). */
    public byte[] exchangeAPDU(int connection, byte[] apdu) throws IOException {
        if (connection == 0 || connection != handle)
            throw new IOException("connection not open");
        if (apdu.length < 4)
            return new byte[] {0x67, 0x00};        // wrong length
        if ((apdu[0] & 0xFC) != 0)
            return new byte[] {0x6E, 0x00};        // class not supported
        if (apdu[1] == (byte) 0xA4)
            return new byte[] {0x6A, (byte) 0x82}; // SELECT: application not found
        return new byte[] {0x6D, 0x00};            // instruction not supported
    }
}
