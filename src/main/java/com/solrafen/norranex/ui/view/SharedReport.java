package com.solrafen.norranex.ui.view;

/**
 * A report the server made from a submit, offered to the user to open.
 */
public class SharedReport {

    /**
     * Plain public fields with no checks; each is null until set.
     */
    public String formId;
    public String title;
    public String url;
}
