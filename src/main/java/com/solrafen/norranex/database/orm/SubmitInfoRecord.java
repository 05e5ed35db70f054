package com.solrafen.norranex.database.orm;

import java.io.Serializable;

/**
 * Where a submit belongs: the app's db id and branch, the user who sent it and the form it came
 * from.
 */
public class SubmitInfoRecord implements Serializable {

    /**
     * May be null. Senders pass it through String.valueOf, so a null goes out as the text "null".
     */
    private final Integer appDbId;
    private final String branch;
    /**
     * A plain int, so it is never null, unlike appDbId.
     */
    private final int userId;
    private final String formId;

    public SubmitInfoRecord(Integer appDbId, String branch, int userId, String formId) {
        this.appDbId = appDbId;
        this.branch = branch;
        this.userId = userId;
        this.formId = formId;
    }

    public Integer getAppDbId() {
        return appDbId;
    }

    public String getBranch() {
        return branch;
    }

    public int getUserId() {
        return userId;
    }

    public String getFormId() {
        return formId;
    }
}
