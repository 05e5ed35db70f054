/*
 * Static readers for the processor's JSON answers. parseUrl reads "url" as a string and fails with
 * NullPointerException when the key is absent, because get returns null. The PDF submit result
 * uses the same field. parseShareReportResponse returns an empty list when "sharedReports" is
 * missing.
 */
package com.solrafen.norranex.database;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields of the processor's answers.
 */
public final class JsonResponseParser {

    private JsonResponseParser() {
    }

    public static String parseUrl(JsonObject response) {
        return response.get("url").getAsString();
    }

    public static String parseUrlFromPdfSubmitResult(JsonObject response) {
        return parseUrl(response);
    }

    public static List<SharedReport> parseShareReportResponse(JsonObject response) {
        if (!response.has("sharedReports")) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the List<SharedReport> element type at runtime,
        // so Gson builds SharedReport objects rather than maps.
        return new Gson().fromJson(response.get("sharedReports"), new TypeToken<List<SharedReport>>() {
        }.getType());
    }
}
