package com.solrafen.norranex.values;

/**
 * The value of a PDF form: its local template file and its fields with the current values, filled by the
 * server on submitPdfForm.
 */
public class SPdfFormValue extends SPdfDocumentValueBase {

    /**
     * Adds no state; only the type tells it from SPdfDocumentValue.
     */
    public SPdfFormValue(String controlId) {
        super(controlId);
    }
}
