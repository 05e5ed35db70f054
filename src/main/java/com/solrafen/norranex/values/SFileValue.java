package com.solrafen.norranex.values;

/**
 * The value of a file-like input: the path (local file or uploaded URL) of its file.
 */
public class SFileValue extends SValue {

    private String path;

    public SFileValue(String controlId) {
        super(controlId);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getTextValue() {
        // Never null. setPath does not change the empty flag, which stays true until set
        // otherwise.
        return path == null ? "" : path;
    }
}
