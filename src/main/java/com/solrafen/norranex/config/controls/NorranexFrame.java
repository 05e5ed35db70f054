package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * A control's box: position and size in dp (on a PDF page, in page points).
 */
public class NorranexFrame implements Serializable {

    private int x;
    private int y;
    private int width;
    private int height;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
