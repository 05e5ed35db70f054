package com.solrafen.norranex.application;

import java.io.Serializable;

/**
 * Asks TabBottomAppActivity to load an app again: which app, the update type (0 dev, 2 other), the
 * update state, whether the branch is already chosen and whether the update check is skipped.
 */
public class AppLoadRequest implements Serializable {
    /**
     * Serializable because it travels as an Intent extra under
     * AppRestarter.EXTRA_APP_LOAD_REQUEST.
     */
    private final long appId;
    private final int updateType;
    /**
     * These stay 0 or false until their setters are called.
     */
    private int updateState;
    private boolean branchSelected;
    private boolean notCheckUpdate;

    public AppLoadRequest(long appId, int updateType) {
        this.appId = appId;
        this.updateType = updateType;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void setBranchSelected(boolean branchSelected) {
        this.branchSelected = branchSelected;
    }

    public void setNotCheckUpdate(boolean notCheckUpdate) {
        this.notCheckUpdate = notCheckUpdate;
    }
}
