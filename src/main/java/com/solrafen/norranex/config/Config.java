/*
 * Holds what Gson reads from config.json and offers lookups by id. getControlById walks the forms
 * and then the login control, descending into nested forms, and returns the first control whose id
 * matches. getDataSourceById scans the data sources in list order. Both return null when nothing
 * matches.
 */
package com.solrafen.norranex.config;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's config (assets/config.json), read by NorranexAppModule.
 */
public class Config {

    private long appId;
    private String appGuid;
    private int pushChannel;
    private String userId;
    private Integer appDbId;
    private String branch;
    /**
     * Config has an implicit no-argument constructor, so Gson runs these initializers and a config
     * without the key keeps an empty collection; an explicit JSON null still sets the field to
     * null.
     */
    private Map<String, String> localizedStrings = new HashMap<>();
    private List<DataSource> dataSources = new ArrayList<>();
    private String startFormId;
    private List<Control> forms = new ArrayList<>();
    private LoginControl loginControl;

    public long getAppId() {
        return appId;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    /**
     * The id of the app's owner.
     */
    public String getUserId() {
        return userId;
    }

    public Integer getAppDbId() {
        return appDbId;
    }

    public String getBranch() {
        return branch;
    }

    public String getLocalizedString(String key) {
        return localizedStrings.get(key);
    }

    public String getStartFormId() {
        return startFormId;
    }

    public LoginControl getLoginControl() {
        return loginControl;
    }

    /**
     * Looks in every form (and the controls inside it) and in the login control.
     */
    public Control getControlById(String controlId) {
        // The copy lets the login control join the search without being added to the config's own
        // forms list.
        List<Control> roots = new ArrayList<>(forms);
        if (loginControl != null) {
            roots.add(loginControl);
        }
        for (Control control : roots) {
            // The null check skips controls without an id. Searching for a null id never matches,
            // because equals(null) is false, so the method then returns null.
            if (control.getControlId() != null && control.getControlId().equals(controlId)) {
                return control;
            }
            // First match wins, in this order: a root's own id, then its inner controls, then the
            // next root, with the login control last.
            if (control instanceof UniversalForm) {
                Control found = ((UniversalForm) control).getControlByControlId(controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same rule as controls: first data source with an equal id, null when none or when
     * dataSourceId is null.
     */
    public DataSource getDataSourceById(String dataSourceId) {
        for (DataSource dataSource : dataSources) {
            if (dataSource.getId() != null && dataSource.getId().equals(dataSourceId)) {
                return dataSource;
            }
        }
        return null;
    }
}
