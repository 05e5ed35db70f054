package com.solrafen.norranex.ui.view.PDFForms;

/**
 * How the server fills a field: text written in its box, text with %%path%% image markers, or an image.
 */
public enum FieldType {
    /**
     * TEXT is the default type for a PdfField that sets none.
     */
    STATIC_TEXT, TEXT, TEXT_IMAGE, SIGNATURE, IMAGE, MAP_IMAGE
}
