package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.values.SFormValue;

import java.util.Map;

/**
 * Changes a Stripe card of the user to the form's values, through the processor.
 */
class EditCardInStripeTask extends CommandTask {

    private final Config config;

    EditCardInStripeTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    protected String getCommand() {
        // The name the processor uses for the edit command; it must match exactly.
        return "submitEditCard";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // The app GUID is sent; the card's new data comes from the values param.
        params.put("appGUID", config.getAppGuid());
    }
}
