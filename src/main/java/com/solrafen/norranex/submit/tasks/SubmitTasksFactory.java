/*
 * Builds the task lists for submitting a form: preparation tasks that adjust the form value in
 * place, and one submit task per configured action. Actions are sorted so login or sign-up come
 * first and datasource submits before the rest. Datasource actions on auto-list forms are dropped.
 * Each remaining action is mapped by its type to a concrete task, and an unknown type aborts with
 * a RuntimeException.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.database.Actions;
import com.solrafen.norranex.database.DataSource;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SPdfDocumentValue;
import com.solrafen.norranex.values.SValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubmitTasksFactory {

    /**
     * useTempFiles reaches only datasource tasks, and the user-chosen report type reaches only
     * email tasks.
     */
    public static List<FormSubmitTask> createSubmitTasks(boolean useTempFiles, FormSubmitTaskRecord task, UniversalForm form) {
        List<FormAction> actions = task.getActions().getList();
        SFormValue formValue = task.getFormValue();
        SubmitInfoRecord submitInfo = task.getSubmitInfo();
        // Collections.sort is stable, so actions the comparator ranks equal keep their configured
        // order.
        Collections.sort(actions, new ActionComparator());
        Config config = NorranexApplication.getConfig();
        List<FormSubmitTask> tasks = new ArrayList<>();
        for (FormAction action : actions) {
            // Datasource actions are skipped entirely for a UniversalFormControl whose auto-list
            // operation flag is set; other form types keep them.
            if (action.isDataSourceAction() && form instanceof UniversalFormControl) {
                boolean autoListOperation = ((UniversalFormControl) form).isAutoListOperation();
                if (autoListOperation) {
                    continue;
                }
            }
            FormSubmitTask formSubmitTask = createTask(config, form, action, formValue, task.getUserChosenReportType(), submitInfo, useTempFiles);
            tasks.add(formSubmitTask);
        }
        return tasks;
    }

    public static List<PrepareTask> createPrepareTasks(SFormValue formValue, Actions actions, SubmitInfoRecord submitInfo) {
        // Tasks are appended in the order upload, radio cleanup, PDF document update; radio
        // cleanup is always added, and the other two depend on the actions and form contents.
        List<PrepareTask> tasks = new ArrayList<>();
        Config config = NorranexApplication.getConfig();
        Integer appDbId = submitInfo.getAppDbId();
        int userId = submitInfo.getUserId();

        boolean needToUploadFiles = needToUploadFiles(config, actions);
        if (needToUploadFiles) {
            tasks.add(new PrepareUploadFilesTask(formValue, appDbId, userId));
        }

        // removes the radio button value
        tasks.add(new PrepareRadioButtonTask(formValue));

        // Only top-level values are checked, the same ones PreparePdfDocumentTask itself scans.
        if (needUpdatePdfDocument(formValue)) {
            tasks.add(new PreparePdfDocumentTask(formValue));
        }

        return tasks;
    }

    public static FormSubmitTask createTask(Config config, UniversalForm form, FormAction action, SFormValue formValue, FormSubmitTaskRecord.UserChosenReportType chosenReportType, SubmitInfoRecord submitInfo, boolean useTempFiles) {
        // Action types are tested in order and the first match wins, so a datasource action never
        // reaches the server, payment, card or PDF branches.
        FormSubmitTask task = null;
        //submit data
        if ("submitLogin".equals(action.getActionType())) {
            task = new SendToLoginTask(action, formValue, form, submitInfo);
        } else if ("submitSignUp".equals(action.getActionType())) {
            task = new SendToSignupTask(action, formValue, form, submitInfo);
        } else if (action.getActionType().equals("email")) {
            task = new SendToEmailTask(form, action, formValue, chosenReportType, submitInfo);
        } else if (action.isDataSourceAction()) {
            task = new SendToDatasourceTask(config, action, formValue, useTempFiles);
        } else if (action.getActionType().equals("serverRequest")) {
            task = new SendToServerTask(action, formValue, form);
        } else if (action.getActionType().equals("submitPayment")) {
            task = new SendToPaymentTask(config, action, formValue);
        } else if (action.getActionType().equals("submitAddCard")) {
            task = new AddStripeCardTask(config, action, formValue);
        } else if (action.getActionType().equals("submitEditCard")) {
            task = new EditCardInStripeTask(config, action, formValue);
        } else if ("submitPdfForm".equals(action.getActionType())) {
            task = new SubmitPdfFormTask(action, formValue);
        }
        // An unmatched type is not skipped; it aborts building the whole task list.
        if (task == null) {
            throw new RuntimeException("Unsupported action type: " + action.getActionType());
        }
        return task;
    }

    /**
     * checks if we have actions that need files to be uploaded
     * <p/>
     * returns true if we have at least one non-data source action
     * or have action to remote data source
     *
     * @param config  config
     * @param actions actions
     * @return true if need to upload files
     */
    private static boolean needToUploadFiles(Config config, Actions actions) {
        // With only a datasource action whose source is local or unknown the result is false;
        // adding an email action, or pointing the source at a remote one, makes it true. An empty
        // list returns false.
        for (FormAction action : actions.getList()) {
            if (action.isDataSourceAction()) {
                DataSource source = config.getDataSourceById(action.getDataSourceId());
                // A datasource id that resolves to no source is treated like a local source.
                if (source == null || !source.isRemote()) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean needUpdatePdfDocument(SFormValue formValue) {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SPdfDocumentValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * compares actions in way
     * login or sign up goes first,
     * otherwise action to data source goes before other actions
     */
    private static class ActionComparator implements Comparator<FormAction> {

        @Override
        public int compare(FormAction lhs, FormAction rhs) {
            // Login and sign-up rank first, "submitByDatasource" second and every other type last;
            // equal ranks compare as 0.
            boolean leftAuth = "submitLogin".equals(lhs.getActionType()) || "submitSignUp".equals(lhs.getActionType());
            boolean rightAuth = "submitLogin".equals(rhs.getActionType()) || "submitSignUp".equals(rhs.getActionType());

            boolean oneOfActionsIsAuth = leftAuth || rightAuth;
            boolean leftDataSource = "submitByDatasource".equals(lhs.getActionType());
            boolean rightDataSource = "submitByDatasource".equals(rhs.getActionType());

            // Sorting [email, submitByDatasource, submitLogin] gives [submitLogin,
            // submitByDatasource, email].
            if (oneOfActionsIsAuth) {
                if (leftAuth == rightAuth) {
                    return 0;
                }
                return leftAuth ? -1 : 1;
            } else {
                // The test here is the literal type string, not isDataSourceAction as used
                // elsewhere in this class.
                if (leftDataSource == rightDataSource) {
                    return 0;
                }
                return leftDataSource ? -1 : 1;
            }

        }
    }
}
