package com.solrafen.norranex.database;

import com.solrafen.norranex.config.FormAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a submit record; the list is live, so callers trim it in place.
 */
public class Actions implements Serializable {

    private final List<FormAction> list;

    public Actions(List<FormAction> list) {
        // This is a copy, so trimming the list never changes the actions held by the config's
        // form.
        this.list = new ArrayList<>(list);
    }

    public List<FormAction> getList() {
        return list;
    }
}
