/*
 * Keeps the form action a task belongs to, so a caller can tell which actions' tasks did not
 * finish.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.values.SFormValue;

/**
 * The task of one form action.
 */
public abstract class FormSubmitTask extends SubmitTask {

    private final FormAction action;

    public FormSubmitTask(FormAction action, SFormValue formValue) {
        super(formValue);
        this.action = action;
    }

    public FormAction getAction() {
        return action;
    }
}
