package com.solrafen.norranex.config.controls;

/**
 * One radio button; the radio inputs of a form with the same groupId are one choice.
 */
public class RadioInput extends Control {

    /**
     * Both are null when config.json leaves them out.
     */
    private String groupId;
    private String value;

    public String getGroupId() {
        return groupId;
    }

    public String getValue() {
        return value;
    }
}
