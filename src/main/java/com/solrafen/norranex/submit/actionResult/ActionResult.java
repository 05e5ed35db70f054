package com.solrafen.norranex.submit.actionResult;

/**
 * Outcome of one submit step. A failed result whose failNextOnError is set stops the tasks after
 * it (log-in and sign-up: the later actions need the user).
 */
public class ActionResult {

    /**
     * Both flags start false, so a new result counts as failed until setSuccess(true) is called.
     */
    private boolean success;
    private boolean failNextOnError;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean failNextOnError() {
        return failNextOnError;
    }

    public void setFailNextOnError(boolean failNextOnError) {
        this.failNextOnError = failNextOnError;
    }

    /** The reason of a failure to show the user, null when none is known. */
    public String getErrorMessage() {
        // The base class knows no reason; subclasses such as ServerErrorActionResult supply one.
        return null;
    }
}
