/*
 * Sends blocking HTTP POSTs and turns each outcome into a SyncCallResult instead of throwing,
 * except in uploadFileIfNeeded. execute and submitPdfForm send a form-encoded command to the
 * processor URL. post sends plain fields to any URL. uploadFileIfNeeded sends a local file as
 * multipart and reads the stored file's URL from the answer. All of them go through call, which
 * checks connectivity first and parses the JSON status only for processor calls.
 */
package com.solrafen.norranex.network;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.ContentType;
import com.solrafen.norranex.database.JsonResponseParser;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests to the processor: each is a POST with a "cmd" field, answered by a JSON object
 * whose "status" is "ok", or "error" with an "error" message.
 */
public class Requestor {

    private final OkHttpClient client = HttpClientFactory.createHttpClient();
    /**
     * The processor URL is read once, when the Requestor is built, so later changes to it are not
     * seen by this instance.
     */
    private final String processorUrl = NorranexApplication.getInstance().getProcessorUrl();

    public SyncCallResult execute(String cmd, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder().add("cmd", cmd);
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null params are left out of the body entirely, so a null fileName in submitPdfForm
            // sends no fileName field at all.
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        return call(processorUrl, body.build(), true);
    }

    /** Posts the params to any URL; a 2xx answer is success, whatever its body. */
    public SyncCallResult post(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Unlike execute, null values are sent as empty fields, so every key reaches the
            // server.
            body.add(param.getKey(), param.getValue() != null ? param.getValue() : "");
        }
        return call(url, body.build(), false);
    }

    /** Asks the processor to write the fields into the PDF at pdfUrl; fileName may be null. */
    public SyncCallResult submitPdfForm(String formId, String pdfUrl, JsonArray fields, String datasourceItem, String fileName) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("formId", formId);
        params.put("pdfUrl", pdfUrl);
        params.put("fields", fields.toString());
        params.put("datasourceItem", datasourceItem);
        params.put("fileName", fileName);
        return execute("submitPdfForm", params);
    }

    /**
     * Uploads a local file and returns its URL on the server; any other path is returned as it is.
     * fileName may be null for the file's own name.
     */
    public String uploadFileIfNeeded(String path, String formId, ContentType contentType, String fileName,
                                     Integer appDbId, int userId) throws IOException {
        if (!FileUtils.isLocalFile(path)) {
            return path;
        }
        File file = path.startsWith("file:") ? new File(Uri.parse(path).getPath()) : new File(path);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cmd", "uploadFile")
                .addFormDataPart("formId", formId != null ? formId : "")
                .addFormDataPart("contentType", contentType.name())
                .addFormDataPart("appDbId", String.valueOf(appDbId))
                .addFormDataPart("userId", String.valueOf(userId))
                .addFormDataPart("file", fileName != null ? fileName : file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        SyncCallResult result = call(processorUrl, body, true);
        // An upload failure is thrown as an IOException wrapping the API exception, while the
        // other methods return their errors.
        if (result.hasError()) {
            throw new IOException(result.exception.getMessage(), result.exception);
        }
        // The stored file's URL is taken out of the processor's answer by JsonResponseParser.
        return JsonResponseParser.parseUrl(result.validResponse);
    }

    private SyncCallResult call(String url, RequestBody body, boolean processor) {
        // Without a connection no request is made, and the result carries a "No Internet
        // connection" error.
        if (!Utils.isConnected()) {
            return new SyncCallResult(null, new NorranexApiException("No Internet connection"));
        }
        Request request = new Request.Builder().url(url).post(body).build();
        // try-with-resources closes the response on every path, early returns included, which
        // releases its connection.
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                // A non-2xx status becomes an error such as "HTTP 500", whatever the body says.
                return new SyncCallResult(null, new NorranexApiException("HTTP " + response.code()));
            }
            if (!processor) {
                // A plain post succeeds with neither a response nor an exception, so validResponse
                // stays null.
                return new SyncCallResult(null, null);
            }
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            JsonElement status = json.get("status");
            // A missing or non-"ok" status is an error. Its message is the "error" field, or the
            // whole body when that field is absent.
            if (status == null || !"ok".equals(status.getAsString())) {
                JsonElement error = json.get("error");
                return new SyncCallResult(null, new NorranexApiException(error != null ? error.getAsString() : text));
            }
            return new SyncCallResult(json, null);
        } catch (IOException | RuntimeException e) {
            return new SyncCallResult(null, new NorranexApiException(String.valueOf(e.getMessage())));
        }
    }
}
