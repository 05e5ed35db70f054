package com.solrafen.norranex.database;

/**
 * A data source of the config. LOCAL rows are kept in the app's database; a WEB_SERVICE source is
 * on the server and is reached through the processor.
 */
public class DataSource {

    public enum Type {
        LOCAL, WEB_SERVICE
    }

    private String id;
    private Type type;

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    /**
     * Only WEB_SERVICE counts as remote, so a null or unknown type is treated as local.
     */
    public boolean isRemote() {
        return type == Type.WEB_SERVICE;
    }
}
