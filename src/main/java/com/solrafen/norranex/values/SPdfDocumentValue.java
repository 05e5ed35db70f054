package com.solrafen.norranex.values;

/**
 * A PDF document whose fields are written into it by a prepare step, before the form's actions run.
 */
public class SPdfDocumentValue extends SPdfDocumentValueBase {

    /**
     * Adds no state; only the type tells it from SPdfFormValue.
     */
    public SPdfDocumentValue(String controlId) {
        super(controlId);
    }
}
