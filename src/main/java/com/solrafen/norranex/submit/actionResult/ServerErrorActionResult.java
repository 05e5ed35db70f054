package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.network.exceptions.NorranexApiException;

/**
 * A step the server refused or could not be reached for.
 */
public class ServerErrorActionResult extends ActionResult {

    private final NorranexApiException exception;

    /**
     * success stays false, so this result is always a failure.
     */
    public ServerErrorActionResult(NorranexApiException exception) {
        this.exception = exception;
    }

    public NorranexApiException getException() {
        return exception;
    }

    @Override
    public String getErrorMessage() {
        // The server's message, or the message of the failed request.
        return exception.getMessage();
    }
}
