package com.solrelia.smartmedic;

/**
 * Thrown when the update server cannot be reached.
 */
public class NetworkNotAvailableException extends Exception {

    /**
     * Also carries the message of an I/O error raised while reading or downloading an update.
     */
    public NetworkNotAvailableException(String message) {
        super(message);
    }
}
