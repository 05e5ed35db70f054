/*
 * Holds a text that is never null, because null is stored as "".
 */
package com.solrafen.norranex.values;

/**
 * A plain text value (text inputs, button captions, video ids).
 */
public class STextValue extends SValue {

    private String textValue = "";

    public STextValue(String controlId) {
        super(controlId);
    }

    public STextValue(String controlId, String textValue) {
        super(controlId);
        setTextValue(textValue);
        // The empty flag is set only here, so a null or "" argument marks the value empty. Later
        // calls to setTextValue leave the flag as it is.
        setEmpty(textValue == null || textValue.isEmpty());
    }

    @Override
    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue == null ? "" : textValue;
    }
}
