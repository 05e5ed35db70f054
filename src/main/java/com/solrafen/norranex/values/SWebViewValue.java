/*
 * Copies a web control's settings into final fields when constructed, so later changes to the
 * control do not reach this value. Only the url can change afterwards, and it is what getTextValue
 * reports.
 */
package com.solrafen.norranex.values;

import com.solrafen.norranex.config.controls.WebViewControl;

/**
 * What a web control shows; its url becomes the opened page (e.g. a bundle's index).
 */
public class SWebViewValue extends SValue {

    private final String codeSource;
    private final String html;
    private final String zipFileUrl;
    private final String indexPath;
    private final boolean pdfViewer;
    private final boolean newWebTab;
    /**
     * The url starts as the control's url and can be replaced, for example with the page that is
     * actually opened.
     */
    private String url;

    public SWebViewValue(WebViewControl control) {
        super(control.getControlId());
        codeSource = control.getCodeSource();
        url = control.getUrl();
        html = control.getHtml();
        zipFileUrl = control.getZipFileUrl();
        indexPath = control.getIndexPath();
        pdfViewer = control.isPDFViewer();
        newWebTab = control.isNewWebTab();
        // The value counts as non-empty from the start, whether or not it has a url.
        setEmpty(false);
    }

    @Override
    public String getTextValue() {
        // A null url reads as "".
        return url != null ? url : "";
    }

    public String getCodeSource() {
        return codeSource;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public boolean isPDFViewer() {
        return pdfViewer;
    }

    public boolean isNewWebTab() {
        return newWebTab;
    }
}
