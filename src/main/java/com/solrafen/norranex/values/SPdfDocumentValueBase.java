package com.solrafen.norranex.values;

import com.solrafen.norranex.ui.view.PDFForms.PdfField;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF file together with the fields the server writes into it.
 */
public abstract class SPdfDocumentValueBase extends SDocumentValue {

    /**
     * Never null. Callers fill it through the getter, which returns this same list.
     */
    private final List<PdfField> pdfFormFields = new ArrayList<>();

    public SPdfDocumentValueBase(String controlId) {
        super(controlId);
    }

    public List<PdfField> getPdfFormFields() {
        return pdfFormFields;
    }
}
