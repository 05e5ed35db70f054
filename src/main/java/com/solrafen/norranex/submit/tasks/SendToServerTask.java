/*
 * Server step of a submit: it builds a string map from the form value and adds the form id. It
 * posts the map through the task's requestor to the action's URL. It then records success and an
 * ActionResult from the returned call result.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.ServerErrorActionResult;
import com.solrafen.norranex.values.SFormValue;

import java.util.Map;

/**
 * Posts the form's values (control id = text, plus the form's id) to the action's URL.
 */
class SendToServerTask extends FormSubmitTask {

    private final UniversalForm form;

    SendToServerTask(FormAction action, SFormValue formValue, UniversalForm form) {
        super(action, formValue);
        this.form = form;
    }

    @Override
    public void run() {
        Map<String, String> params = CommandTask.valuesOf(getFormValue());
        // This is put after the values, so a control whose id is "formId" is overwritten by the
        // form's own id.
        params.put("formId", form.getControlId());
        SyncCallResult result = getRequestor().post(getAction().getUrl(), params);
        // A failed call keeps its exception inside a ServerErrorActionResult, which
        // FormSubmitResultsHandler passes on to onError. The success flag and the finished flag
        // both follow the same hasError check.
        ActionResult actionResult = result.hasError() ? new ServerErrorActionResult(result.exception) : new ActionResult();
        actionResult.setSuccess(!result.hasError());
        setSuccessfullyFinished(!result.hasError());
        setActionResult(actionResult);
    }
}
