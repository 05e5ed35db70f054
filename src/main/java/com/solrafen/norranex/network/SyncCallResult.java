package com.solrafen.norranex.network;

import com.google.gson.JsonObject;
import com.solrafen.norranex.network.exceptions.NorranexApiException;

/**
 * The answer of a blocking request: the parsed response, or the exception that ended it.
 */
public class SyncCallResult {

    /**
     * Null on every error, and also on success of a plain post. Test hasError, not this field.
     */
    public final JsonObject validResponse;
    public final NorranexApiException exception;

    SyncCallResult(JsonObject validResponse, NorranexApiException exception) {
        this.validResponse = validResponse;
        this.exception = exception;
    }

    public boolean hasError() {
        return exception != null;
    }
}
