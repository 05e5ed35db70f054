/*
 * Builds the OkHttp client used for network requests, with OkHttp's default settings.
 */
package com.solrafen.norranex.network;

import okhttp3.OkHttpClient;

public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static OkHttpClient createHttpClient() {
        return new OkHttpClient();
    }
}
