package com.solrafen.norranex.config.controls;

/**
 * A regular form of the app.
 */
public class UniversalFormControl extends UniversalForm {

    /**
     * False unless config.json sets autoListOperation.
     */
    private boolean autoListOperation;

    public boolean isAutoListOperation() {
        return autoListOperation;
    }
}
