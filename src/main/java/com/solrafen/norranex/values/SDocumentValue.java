package com.solrafen.norranex.values;

/**
 * A document file and, when known, the path of an image previewing it.
 */
public class SDocumentValue extends SFileValue {

    /**
     * Null until set; the preview is not part of the text value.
     */
    private String previewPath;

    public SDocumentValue(String controlId) {
        super(controlId);
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
