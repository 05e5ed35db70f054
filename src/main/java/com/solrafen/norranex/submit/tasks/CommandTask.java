/*
 * Base for form actions carried out by one processor command. run builds the params, starting with
 * the form's values as JSON, lets the subclass add its own, and sends getCommand through the
 * Requestor. It then records a ServerErrorActionResult on failure, or a successful plain
 * ActionResult otherwise.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.ServerErrorActionResult;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action sent to the processor as one command carrying the form's values (as JSON, control id
 * to text).
 */
abstract class CommandTask extends FormSubmitTask {

    CommandTask(FormAction action, SFormValue formValue) {
        super(action, formValue);
    }

    protected abstract String getCommand();

    protected void addParams(Map<String, String> params) {
    }

    protected void onSuccess(JsonObject response) {
    }

    protected boolean failNextOnError() {
        return false;
    }

    @Override
    public void run() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("values", valuesToJson(getFormValue()));
        // Subclass params come after "values", so one using the same key would replace it.
        addParams(params);
        SyncCallResult result = getRequestor().execute(getCommand(), params);
        ActionResult actionResult;
        if (result.hasError()) {
            actionResult = new ServerErrorActionResult(result.exception);
        } else {
            // onSuccess is given the processor's JSON answer only when the call succeeded, before
            // the result is recorded.
            onSuccess(result.validResponse);
            actionResult = new ActionResult();
            actionResult.setSuccess(true);
        }
        // The flag is set on both outcomes. Subclasses change it by overriding failNextOnError.
        actionResult.setFailNextOnError(failNextOnError());
        setSuccessfullyFinished(!result.hasError());
        setActionResult(actionResult);
    }

    static Map<String, String> valuesOf(SFormValue formValue) {
        Map<String, String> values = new LinkedHashMap<>();
        for (SValue value : formValue.getValues()) {
            // Empty values are left out, so a form whose fields are all blank sends "values" as
            // {}.
            if (!value.isEmpty()) {
                values.put(value.getControlId(), value.getTextValue());
            }
        }
        return values;
    }

    static String valuesToJson(SFormValue formValue) {
        return new Gson().toJson(valuesOf(formValue));
    }
}
