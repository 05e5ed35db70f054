/*
 * Holds one control's value as a list of photo items, each a url and a thumbnail. Both its
 * emptiness and its text are derived from that list rather than from the base class's flag.
 */
package com.solrafen.norranex.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of photos, each a file (local or uploaded) with its thumbnail.
 */
public class SPhotoSetValue extends SValue {

    /**
     * Items are Serializable so that the list travels along when the whole value is serialized.
     */
    public static class PhotoItem implements Serializable {

        private String url;
        private String thumbnail;

        public PhotoItem(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    private final List<PhotoItem> data = new ArrayList<>();

    public SPhotoSetValue(String controlId) {
        super(controlId);
    }

    public List<PhotoItem> getData() {
        return data;
    }

    /**
     * This ignores setEmpty: the value is empty exactly when the list has no items.
     */
    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public String getTextValue() {
        StringBuilder text = new StringBuilder();
        for (PhotoItem item : data) {
            // Urls are joined with commas and thumbnails are left out: items "a.jpg" and "b.jpg"
            // give "a.jpg,b.jpg". A null url is appended as "null".
            text.append(text.length() > 0 ? "," : "").append(item.getUrl());
        }
        return text.toString();
    }
}
