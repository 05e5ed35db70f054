package com.solrafen.norranex.config;

import java.io.Serializable;

/**
 * One action of a form's submit, read from the config: its type and what that type needs
 * (data source, e-mail address, URL).
 */
public class FormAction implements Serializable {

    /**
     * Must stay Serializable, because Actions holds these and is itself Serializable.
     */
    private String actionType;
    private String dataSourceId;
    private boolean useCommandMode;
    private String email;
    private String url;

    public String getActionType() {
        return actionType;
    }

    public boolean isDataSourceAction() {
        // An exact, case-sensitive match. A null actionType gives false.
        return "submitByDatasource".equals(actionType);
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public boolean isUseCommandMode() {
        return useCommandMode;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }
}
