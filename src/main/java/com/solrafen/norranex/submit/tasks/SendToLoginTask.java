/*
 * Login step of a submit: it gives CommandTask the command name "login" and two extra parameters,
 * the form's control id and the submit record's app database id. On success it reads the user id
 * from the response and stores it as the current login info.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.JsonObject;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.values.SFormValue;

import java.util.Map;

/**
 * Logs in with the form's values; the user the processor answers with is kept as the logged-in
 * user. A failure stops the actions after it.
 */
class SendToLoginTask extends CommandTask {

    private final UniversalForm form;
    private final SubmitInfoRecord submitInfo;

    SendToLoginTask(FormAction action, SFormValue formValue, UniversalForm form, SubmitInfoRecord submitInfo) {
        super(action, formValue);
        this.form = form;
        this.submitInfo = submitInfo;
    }

    @Override
    protected String getCommand() {
        // SendToSignupTask overrides only this name, with "signUp", and keeps the parameters and
        // success handling below.
        return "login";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("formId", form.getControlId());
        // The params map holds strings only, so the id is converted with String.valueOf; for
        // example, id 42 is sent as "42".
        params.put("appDbId", String.valueOf(submitInfo.getAppDbId()));
    }

    @Override
    protected void onSuccess(JsonObject response) {
        // This expects a "user" object with a numeric "id". If either is missing, Gson returns
        // null or throws before the stored user is changed.
        int userId = response.getAsJsonObject("user").get("id").getAsInt();
        NorranexApplication.getInstance().getAppModule().getUserCredentialsProvider()
                .setUserInfo(new UserLoginInfo(userId));
    }

    @Override
    protected boolean failNextOnError() {
        return true;
    }
}
