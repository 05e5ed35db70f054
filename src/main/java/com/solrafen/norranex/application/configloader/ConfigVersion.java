package com.solrafen.norranex.application.configloader;

import java.io.Serializable;

/**
 * The version number of an app's config, as an app-update push announces it.
 */
public class ConfigVersion implements Serializable {
    private final long version;

    public ConfigVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // For example, a version of 12 gives "version 12".
        return "version " + version;
    }
}
