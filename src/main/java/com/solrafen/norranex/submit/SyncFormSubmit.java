package com.solrafen.norranex.submit;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.submit.tasks.FormSubmitTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one record on the calling thread: the prepare tasks, then (if they all finished) the submit
 * tasks. The record keeps only the actions whose tasks did not finish.
 */
public class SyncFormSubmit extends SimpleFormSubmit {

    /**
     * False unless set.
     */
    private boolean pendingQueriesAllowed;

    public SyncFormSubmit(UniversalForm universalForm) {
        super(universalForm);
    }

    public void setPendingQueriesAllowed(boolean pendingQueriesAllowed) {
        this.pendingQueriesAllowed = pendingQueriesAllowed;
    }

    @Override
    protected boolean isPendingQueriesAllowed() {
        return pendingQueriesAllowed;
    }

    public void submit(FormSubmitTaskRecord record) {
        // When a prepare task fails, the action list is left untouched, so the whole record stays
        // to run again.
        if (!executePrepareTasks(record)) {
            return;
        }
        List<FormAction> unfinished = new ArrayList<>();
        // The action of each task returned here is kept as unfinished.
        for (FormSubmitTask task : executeSubmitTasks(record)) {
            unfinished.add(task.getAction());
        }
        // retainAll keeps the list's order and removes finished actions by FormAction equality. An
        // empty result makes the record finished.
        record.getActions().getList().retainAll(unfinished);
    }
}
