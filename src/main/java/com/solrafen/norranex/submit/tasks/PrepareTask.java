/*
 * Common base for pre-submit tasks; it only passes the form value up.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.values.SFormValue;

public abstract class PrepareTask extends SubmitTask {

    public PrepareTask(SFormValue formValue) {
        super(formValue);
    }

}
