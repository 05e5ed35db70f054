package com.solrafen.norranex.config.controls;

import java.util.Map;

/**
 * A form button: "openForm" opens targetFormId (for a result when forResult is set; arguments
 * become the opened form's start arguments), "submit" submits the form.
 */
public class NorranexButton extends Control {

    /**
     * Compared with config.json's "action" as exact, case-sensitive strings.
     */
    public static final String OPEN_FORM = "openForm";
    public static final String SUBMIT = "submit";

    private String action;
    private String targetFormId;
    private boolean forResult;
    /**
     * Null when config.json has no arguments, so callers must check before reading it.
     */
    private Map<String, String> arguments;
    private String imageUrl;

    public String getAction() {
        return action;
    }

    public String getTargetFormId() {
        return targetFormId;
    }

    public boolean isForResult() {
        return forResult;
    }

    public Map<String, String> getArguments() {
        return arguments;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
