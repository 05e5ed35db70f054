/*
 * Sends the form's values with the "sendEmail" command through CommandTask's run. It adds the
 * action's address, the form's id, the form's title as subject, the chosen report type, and the
 * submit's app db id and user id.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.values.SFormValue;

import java.util.Map;

/**
 * Has the processor e-mail the form's values, in the report format the user chose, to the action's
 * address.
 */
class SendToEmailTask extends CommandTask {

    private final UniversalForm form;
    private final FormSubmitTaskRecord.UserChosenReportType reportType;
    private final SubmitInfoRecord submitInfo;

    SendToEmailTask(UniversalForm form, FormAction action, SFormValue formValue,
                    FormSubmitTaskRecord.UserChosenReportType reportType, SubmitInfoRecord submitInfo) {
        super(action, formValue);
        this.form = form;
        this.reportType = reportType;
        this.submitInfo = submitInfo;
    }

    @Override
    protected String getCommand() {
        return "sendEmail";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // A null address or title is left out of the request, since execute skips null params.
        params.put("to", getAction().getEmail());
        params.put("formId", form.getControlId());
        params.put("subject", form.getTitle());
        // The report type is sent as its number, so PDF goes as "2" and BOTH as "3".
        params.put("reportType", String.valueOf(reportType.getValue()));
        params.put("appDbId", String.valueOf(submitInfo.getAppDbId()));
        params.put("userId", String.valueOf(submitInfo.getUserId()));
    }
}
