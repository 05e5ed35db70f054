package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.ui.view.PDFForms.PdfField;

import java.util.ArrayList;
import java.util.List;

/**
 * A form shown as a PDF page (an asset) with one overlay per field; field boxes are in page points on a
 * page of pageWidth x pageHeight.
 */
public class PdfFormControl extends UniversalForm {

    private String pdfAsset;
    /**
     * Has no initializer, so it is 0 when config.json omits page.
     */
    private int page;
    /**
     * The defaults are a US Letter page in points: 612 x 792 is 8.5 x 11 in at 72 pt per inch.
     */
    private int pageWidth = 612;
    private int pageHeight = 792;
    private List<PdfField> fields = new ArrayList<>();

    public String getPdfAsset() {
        return pdfAsset;
    }

    public int getPage() {
        return page;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public List<PdfField> getFields() {
        return fields;
    }
}
