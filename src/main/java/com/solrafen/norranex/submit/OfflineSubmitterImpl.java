/*
 * Submits a stored form task while the device is offline, possibly splitting its actions into two
 * runs. startSubmit scans the form values for a PDF value and the actions for a qualifying
 * data-source action. It then either sends a pruned copy followed by the rest of the original, or
 * sends the whole record once through runSubmit in the base class. Results of both runs are merged
 * into one list.
 */
package com.solrafen.norranex.submit;

import android.content.Context;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.Actions;
import com.solrafen.norranex.database.DataSource;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SPdfFormValue;
import com.solrafen.norranex.values.SValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OfflineSubmitterImpl extends SubmitterImpl {

    OfflineSubmitterImpl(Context context, UniversalForm control, SFormValue formValue) {
        super(context, control, formValue);
    }

    @Override
    public List<ActionResult> startSubmit(FormSubmitTaskRecord formSubmitTaskRecord) {

        Actions actions = formSubmitTaskRecord.getActions();
        // Any PDF value forces the single-run branch below, whatever the actions are.
        boolean havePdfValue = false;
        for (SValue formValue : formSubmitTaskRecord.getFormValue().getValues()) {
            if (formValue instanceof SPdfFormValue) {
                havePdfValue = true;
            }
        }
        boolean webservice = false;
        boolean otherActions = false;
        for (FormAction action : actions.getList()) {
            if (!webservice) {//чтоб только раз искалось значение
                if (action.isDataSourceAction()) {
                    DataSource dsById = NorranexApplication.getConfig().getDataSourceById(action.getDataSourceId());
                    // Set only by the first data-source action that is neither in command mode nor
                    // bound to a WEB_SERVICE data source; that action is skipped so it alone never
                    // counts toward otherActions, while every other action, including later
                    // data-source actions, sets otherActions. Example: [local data-source action,
                    // mail action] gives webservice true and otherActions true.
                    webservice = !(action.isUseCommandMode() || (dsById != null && DataSource.Type.WEB_SERVICE.equals(dsById.getType())));
                    if (webservice) continue;
                }
            }
            otherActions = true;
        }
        List<ActionResult> actionResults = new ArrayList<>();
        if (webservice && !havePdfValue) {


            // The copy keeps data-source and command-mode actions and runs with pending queries
            // allowed; the original loses its data-source actions and runs second only when other
            // actions exist.
            FormSubmitTaskRecord taskToWaitRecord = new FormSubmitTaskRecord(formSubmitTaskRecord);
            clearActionsExceptDatasource(taskToWaitRecord);
            removeDatasourceAction(formSubmitTaskRecord);

            actionResults = runSubmit(taskToWaitRecord);

            if (otherActions) {
                List<ActionResult> actionResultsFromOffline = runSubmit(formSubmitTaskRecord, true);
                if (actionResultsFromOffline != null) {
                    actionResults.addAll(actionResultsFromOffline);
                }
            }

        } else if (otherActions || havePdfValue) {
            // Reached when no qualifying data-source action was found or a PDF value is present,
            // with pending queries disallowed; if neither condition holds, an empty list is
            // returned.
            actionResults = runSubmit(formSubmitTaskRecord, false);
        }
        return actionResults;
    }

    private void clearActionsExceptDatasource(FormSubmitTaskRecord formSubmitTaskRecord) {
        List<FormAction> list = formSubmitTaskRecord.getActions().getList();
        for (Iterator<FormAction> iter = list.iterator(); iter.hasNext(); ) {
            FormAction actionRecord = iter.next();
            // An action survives when it is a data-source action or uses command mode.
            boolean remove = !actionRecord.isDataSourceAction() && !actionRecord.isUseCommandMode();
            if (remove) {
                iter.remove();
            }
        }
    }

    /**
     * Strips every data-source action from the original, command-mode ones included; command-mode
     * actions that are not data-source actions stay in both lists.
     */
    private void removeDatasourceAction(FormSubmitTaskRecord formSubmitTaskRecord) {
        Iterator<FormAction> iterator = formSubmitTaskRecord.getActions().getList().iterator();
        FormAction formAction;
        while (iterator.hasNext()) {
            formAction = iterator.next();
            if (formAction.isDataSourceAction()) {
                iterator.remove();
            }
        }
    }

    /**
     * Offline results skip the visible report handling step in Submitter.
     */
    @Override
    protected boolean needReportHandling() {
        return false;
    }
}
