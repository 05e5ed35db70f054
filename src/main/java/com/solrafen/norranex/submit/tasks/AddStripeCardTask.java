package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.values.SFormValue;

import java.util.Map;

/**
 * Adds the card in the form to the user's Stripe cards, through the processor.
 */
class AddStripeCardTask extends CommandTask {

    private final Config config;

    AddStripeCardTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    protected String getCommand() {
        // The command name the processor acts on; it must match exactly.
        return "submitAddCard";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // The app GUID goes alongside the values, which hold the card fields.
        params.put("appGUID", config.getAppGuid());
    }
}
