/*
 * Sends the stored record in one run with pending queries allowed, and asks Submitter to pass the
 * results through its visible report handler too.
 */
package com.solrafen.norranex.submit;

import android.content.Context;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.values.SFormValue;

import java.util.List;

class OnlineSubmitterImpl extends SubmitterImpl {

    OnlineSubmitterImpl(Context context, UniversalForm control, SFormValue formValue) {
        super(context, control, formValue);
    }

    @Override
    public List<ActionResult> startSubmit(FormSubmitTaskRecord formSubmitTaskRecord) {
        return runSubmit(formSubmitTaskRecord);
    }

    @Override
    protected boolean needReportHandling() {
        return true;
    }
}
