package com.solrafen.norranex.values;

import java.io.Serializable;

/**
 * The value of one form control; values travel in Bundles and in the outgoing store.
 */
public abstract class SValue implements Serializable {

    /**
     * Values are serialized, so every subclass field must be Serializable.
     */
    private final String controlId;
    /**
     * New values start empty until a subclass or a caller clears the flag.
     */
    private boolean empty = true;

    public SValue(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public abstract String getTextValue();
}
