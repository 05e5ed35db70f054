package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.values.SFormValue;

/**
 * Signs up with the form's values; the new user is kept as the logged-in user.
 */
class SendToSignupTask extends SendToLoginTask {

    SendToSignupTask(FormAction action, SFormValue formValue, UniversalForm form, SubmitInfoRecord submitInfo) {
        super(action, formValue, form, submitInfo);
    }

    @Override
    protected String getCommand() {
        // Only the command differs from login. The same form and app ids are sent, and the new
        // user's id becomes the logged-in user.
        return "signUp";
    }
}
