package com.solrafen.norranex.config;

/**
 * Kind of an uploaded file, sent with it by name.
 */
public enum ContentType {
    /**
     * Renaming a constant changes the name sent with uploaded files.
     */
    IMAGE, AUDIO, VIDEO, PDF_REPORT, PHOTO_SET, UNKNOWN
}
