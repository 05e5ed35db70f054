package com.solrafen.norranex.ui.view;

import android.content.Intent;

/**
 * Names the control waiting for an activity result and, once it arrives, carries the result.
 */
public class SBundle {

    /**
     * Each WaitActivityResult compares this with its own control id.
     */
    private final String controlId;
    /**
     * Until setResult is called, resultCode is 0 (RESULT_CANCELED) and data is null.
     */
    private int resultCode;
    private Intent data;

    public SBundle(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
