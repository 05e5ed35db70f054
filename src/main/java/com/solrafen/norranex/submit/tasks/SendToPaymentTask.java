/*
 * Payment step of a submit: it gives CommandTask the command name "submitPayment" and one extra
 * parameter, the app GUID taken from the config it was built with.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.values.SFormValue;

import java.util.Map;

/**
 * A payment with the form's values, made by the processor for this app.
 */
class SendToPaymentTask extends CommandTask {

    private final Config config;

    SendToPaymentTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    protected String getCommand() {
        return "submitPayment";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // Unlike the login task, this step does not add the form id; only the config's GUID
        // identifies the app here.
        params.put("appGUID", config.getAppGuid());
    }
}
