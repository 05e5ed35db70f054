/*
 * Base of each submit step. It holds the form value the step works on, plus the outcome that run
 * reports through the protected setters: a success flag and an ActionResult. Until a subclass sets
 * them they stay false and null, so a task that never ran reads as unsuccessful.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.network.Requestor;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.values.SFormValue;

/**
 * One step of a submit: run it, then read whether it finished and its result (null when it has
 * nothing to report).
 */
public abstract class SubmitTask implements Runnable {

    private final SFormValue formValue;
    private ActionResult actionResult;
    private boolean successfullyFinished;
    private Requestor requestor;

    public SubmitTask(SFormValue formValue) {
        this.formValue = formValue;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public ActionResult getResult() {
        return actionResult;
    }

    protected void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public boolean isSuccessfullyFinished() {
        return successfullyFinished;
    }

    protected void setSuccessfullyFinished(boolean successfullyFinished) {
        this.successfullyFinished = successfullyFinished;
    }

    /**
     * The requestor is created on first use and reused for the rest of this task's life. Each task
     * has its own requestor.
     */
    protected Requestor getRequestor() {
        if (requestor == null) {
            requestor = new Requestor();
        }
        return requestor;
    }
}
