package com.solrafen.norranex.values;

/**
 * A video file and, when known, the path of its thumbnail image.
 */
public class SVideoValue extends SFileValue {

    /**
     * Null until set; not part of the text value.
     */
    private String thumbnail;

    public SVideoValue(String controlId) {
        super(controlId);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
