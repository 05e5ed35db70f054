package com.solrafen.norranex.network.exceptions;

/**
 * A request to the processor that failed: no connection, an HTTP error, or an error answer.
 */
public class NorranexApiException extends Exception {

    /**
     * Holds only a message; no cause is kept.
     */
    public NorranexApiException(String message) {
        super(message);
    }
}
