package com.solrafen.norranex.config.controls;

/**
 * A web page control: a URL (optionally shown in a PDF viewer), inline HTML, or a zipped HTML bundle
 * (codeSource "Zip file") downloaded from zipFileUrl and opened at its indexPath.
 */
public class WebViewControl extends Control {

    private String codeSource;
    private String url;
    private String html;
    private String zipFileUrl;
    /**
     * This entry page is used when config.json gives no indexPath.
     */
    private String indexPath = "index.html";
    /**
     * Both flags are false unless config.json sets them.
     */
    private boolean pdfViewer;
    private boolean newWebTab;

    public String getCodeSource() {
        return codeSource;
    }

    public String getUrl() {
        return url;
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
