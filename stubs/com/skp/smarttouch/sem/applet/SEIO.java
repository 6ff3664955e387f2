package com.skp.smarttouch.sem.applet;

/**
 * Stand-in for the SK carrier's secure-element SDK (SEIO), a device SDK that can't be had here.
 * It plays a phone whose SIM holds no OTP applet: the service is bound, a channel opens, and every
 * APDU is answered as such a card answers it. Only the members the OTP library calls.
 */
public class SEIO {
    /** getState() once the secure-element service is bound */
    private static final int STATE_CONNECTED = 50;
    /** transmit() without an open channel (SMARTCARD_IO_ERROR_NOT_CONNECT) */
    private static final int ERROR_NOT_CONNECT = -3;
    private int channel = 0;

    public int getState() {
        return STATE_CONNECTED;
    }

    /** Opens a logical channel to the SIM and returns its handle. */
    public int connect() {
        channel = 1;
        return channel;
    }

    public int getChannel() {
        return channel;
    }

    public void disconnect() {
        channel = 0;
    }

    /** Writes the card's response (data and status word) into response and returns its length. */
    public int transmit(byte[] apdu, byte[] response) {
        if (channel <= 0)
            return ERROR_NOT_CONNECT;
        byte[] sw = answer(apdu);
        System.arraycopy(sw, 0, response, 0, sw.length);
        return sw.length;
    }

    /** A SIM without the OTP applet: it selects nothing and knows no proprietary command. */
    private static byte[] answer(byte[] apdu) {
        if (apdu.length < 4)
            return new byte[] {0x67, 0x00};        // wrong length
        if ((apdu[0] & 0xFC) != 0)
            return new byte[] {0x6E, 0x00};        // class not supported
        if (apdu[1] == (byte) 0xA4)
            return new byte[] {0x6A, (byte) 0x82}; // SELECT: application not found
        return new byte[] {0x6D, 0x00};            // instruction not supported
    }
}
