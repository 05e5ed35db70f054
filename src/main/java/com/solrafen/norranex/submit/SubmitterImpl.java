/*
 * Turns a form and its actions into a task record and sends it, as a lazily run Single that
 * Submitter subscribes to. submit compiles the record from a filtered copy of the actions and the
 * chosen report type. It then hands the record to the subclass's startSubmit and wraps the results
 * with the subclass's report-handling flag. Subclasses send through runSubmit, which runs a
 * SyncFormSubmit, stores the record as outgoing if it did not finish, and refreshes the unfinished
 * count.
 */
package com.solrafen.norranex.submit;

import android.content.Context;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.utils.SubmitUtils;
import com.solrafen.norranex.values.SFormValue;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import rx.Single;
import rx.SingleSubscriber;

import timber.log.Timber;

abstract class SubmitterImpl {

    private final Context applicationContext;

    private final UniversalForm universalForm;
    private final SFormValue formValue;

    private FormSubmitTaskRecord.UserChosenReportType reportType;

    SubmitterImpl(Context applicationContext, UniversalForm universalForm, SFormValue formValue) {
        // Only the application context is kept, so work running on a background thread holds no
        // shorter-lived context.
        this.applicationContext = applicationContext.getApplicationContext();
        this.universalForm = universalForm;
        this.formValue = formValue;
        // Stays DEFAULT unless setReportFormat is called before submit.
        this.reportType = FormSubmitTaskRecord.UserChosenReportType.DEFAULT;
    }

    void setReportFormat(FormSubmitTaskRecord.UserChosenReportType reportType) {
        this.reportType = reportType;
    }

    Single<SubmitterResult> submit(List<FormAction> actionList) {
        return saveRecord(actionList).flatMap(this::submitRecord);
    }

    private Single<FormSubmitTaskRecord> saveRecord(List<FormAction> actionList) {
        return Single.create((SingleSubscriber<? super FormSubmitTaskRecord> subscriber) -> {
            // Runs only on subscription, on the subscribing thread; the compiled record is not
            // written to the database at this point.
            List<FormAction> clearedActions = clearActions(actionList);
            FormSubmitTaskRecord record = SubmitUtils.compileSubmitTask(universalForm, formValue, clearedActions, reportType);
            // A subscriber that has already gone receives nothing.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onSuccess(record);
            }
        });
    }

    Single<SubmitterResult> submitRecord(FormSubmitTaskRecord record) {
        return Single.create((SingleSubscriber<? super SubmitterResult> subscriber) -> {
            // startSubmit runs synchronously inside the subscription, so the whole send happens on
            // the subscribing thread.
            List<ActionResult> actionResults = startSubmit(record);
            SubmitterResult result = new SubmitterResult(actionResults, needReportHandling());
            if (!subscriber.isUnsubscribed()) {
                subscriber.onSuccess(result);
            }
        });
    }

    private List<FormAction> clearActions(List<FormAction> actionList) {
        // Works on a copy, so the caller's action list is never changed.
        List<FormAction> clearedList = new ArrayList<>(actionList);

        // mode 2 is the edit mode
        if (!(universalForm instanceof PdfFormControl) && formValue.getMode() == 2
                && formValue.getDatasourceItem() == null) {
            for (ListIterator<FormAction> iterator = clearedList.listIterator(); iterator.hasNext(); ) {
                FormAction actionRecord = iterator.next();
                if (actionRecord.isDataSourceAction()) {
                    iterator.remove();
                    Timber.i("Refuse to submit to dataSource. Have not proper dataSource item with EDIT mode.");
                }
            }
        }

        return clearedList;
    }

    UniversalForm getControl() {
        return universalForm;
    }

    private void saveRecordInDatabase(FormSubmitTaskRecord formSubmitTaskRecord) {
        SubmitUtils.saveFormToOutgoing(applicationContext, formSubmitTaskRecord);
    }

    abstract List<ActionResult> startSubmit(FormSubmitTaskRecord formSubmitTaskRecord);

    protected abstract boolean needReportHandling();

    List<ActionResult> runSubmit(FormSubmitTaskRecord formSubmitTaskRecord) {
        // Pending queries are allowed by default.
        return runSubmit(formSubmitTaskRecord, true);
    }

    List<ActionResult> runSubmit(FormSubmitTaskRecord formSubmitTaskRecord, boolean isPendingQueriesAllowed) {
        SyncFormSubmit submit = new SyncFormSubmit(getControl());
        submit.setPendingQueriesAllowed(isPendingQueriesAllowed);
        try {
            submit.submit(formSubmitTaskRecord);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // An unfinished record, failed or partly sent, is kept in the outgoing store.
            if (!formSubmitTaskRecord.isFinished()) {
                saveRecordInDatabase(formSubmitTaskRecord);
            }
        }
        List<ActionResult> actionResultList = submit.getResults();
        SubmitInfoRecord info = formSubmitTaskRecord.getSubmitInfo();
        if (info != null) {
            // Refreshed after every run, finished or not, for the record's app and branch.
            SubmitUtils.updateUnfinishedCount(applicationContext, info.getAppDbId(), info.getBranch());
        }
        return actionResultList;
    }

}
