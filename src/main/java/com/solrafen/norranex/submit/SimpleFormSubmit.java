/*
 * Runs a form submission as two task phases and collects every non-null ActionResult in one list
 * that getResults exposes. executePrepareTasks runs factory-built prepare tasks and stops at the
 * first failure. executeSubmitTasks runs the submit tasks and returns those that did not finish,
 * so a caller can keep them. Subclasses can change whether pending queries are allowed by
 * overriding isPendingQueriesAllowed.
 */
package com.solrafen.norranex.submit;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.tasks.FormSubmitTask;
import com.solrafen.norranex.submit.tasks.PrepareTask;
import com.solrafen.norranex.submit.tasks.SubmitTasksFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleFormSubmit {

    private final UniversalForm universalForm;

    /**
     * Accumulates across both phases and across calls; nothing here clears it.
     */
    private final List<ActionResult> results;

    SimpleFormSubmit(UniversalForm universalForm) {
        this.universalForm = universalForm;
        this.results = new ArrayList<>();
    }

    boolean executePrepareTasks(FormSubmitTaskRecord formSubmitTaskRecord) {
        List<PrepareTask> prepareTasks = SubmitTasksFactory.createPrepareTasks(formSubmitTaskRecord.getFormValue(),
                formSubmitTaskRecord.getActions(),
                formSubmitTaskRecord.getSubmitInfo());
        for (PrepareTask task : prepareTasks) {
            task.run();
            ActionResult actionResult = task.getResult();
            if (actionResult != null) {
                addResult(actionResult);
            }
            // The failing task's result is recorded before returning, so the caller can see why
            // preparation stopped.
            if (!task.isSuccessfullyFinished()) {
                return false;
            }
        }
        return true;
    }

    List<FormSubmitTask> executeSubmitTasks(FormSubmitTaskRecord formSubmitTaskRecord) {
        List<FormSubmitTask> formSubmitTaskList = SubmitTasksFactory.createSubmitTasks(isPendingQueriesAllowed(),
                formSubmitTaskRecord, universalForm);
        if (!formSubmitTaskList.isEmpty()) {
            List<FormSubmitTask> finished = new ArrayList<>();
            for (FormSubmitTask task : formSubmitTaskList) {
                task.run();
                ActionResult actionResult = task.getResult();
                if (actionResult != null) {
                    addResult(actionResult);
                }
                // A failed task with no result, or whose result doesn't demand stopping, lets the
                // loop go on; after a break the unrun tasks stay in the returned list along with
                // the failed one.
                if (task.isSuccessfullyFinished()) {
                    finished.add(task);
                } else if (actionResult != null && actionResult.failNextOnError()) {
                    break;
                }
            }
            formSubmitTaskList.removeAll(finished);
        }
        return formSubmitTaskList;
    }

    protected boolean isPendingQueriesAllowed() {
        return false;
    }

    private void addResult(ActionResult actionResult) {
        results.add(actionResult);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ActionResult> getResults() {
        return results;
    }

}
