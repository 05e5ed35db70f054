package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * A control's box on a form: its height in dp (0 for its natural height).
 */
public class NorranexFrame implements Serializable {

    /**
     * Defaults to 0, which is the natural height, when config.json omits height.
     */
    private int height;

    public int getHeight() {
        return height;
    }
}
