/*
 * Drives a form submission from the UI: it may ask for a report format and may warn about being
 * offline. It then runs the submission on an I/O thread and handles the results on the main
 * thread. submit chains the two dialogs through callbacks, so startSubmission runs only after both
 * are passed, and the chosen format travels into the SubmitterImpl. Progress goes to an optional
 * SubmissionListener, and result handling reports back through onHandled and onError. destroy
 * unsubscribes pending work and drops the listener, so later callbacks are silent.
 */
package com.solrafen.norranex.submit;

import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.submit.handlers.VisibleReportHandler;
import com.solrafen.norranex.ui.activities.FormSubmitResultsHandler;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class Submitter implements FormSubmitResultsHandler.HandleListener {

    private final SFormValue formValue;
    private final List<FormAction> formActions;

    /**
     * Holds each submission subscription so destroy can cancel it.
     */
    private final CompositeSubscription compositeSubscription;

    private final Context context;
    private final UniversalForm universalForm;
    private SubmissionListener submissionListener;

    public Submitter(Context context, UniversalForm universalForm, SFormValue formValue,
                     List<FormAction> formActions) {
        this.context = context;
        this.universalForm = universalForm;
        this.formValue = formValue;
        this.formActions = formActions;

        this.compositeSubscription = new CompositeSubscription();
    }

    public void setSubmissionListener(SubmissionListener submissionListener) {
        this.submissionListener = submissionListener;
    }

    public void submit() {
        // The format dialog comes first, then the offline notice, and only getting past both
        // starts the submission.
        chooseReportFormat(reportFormat -> showOfflineModeMessage(() -> startSubmission(reportFormat)));
    }

    public void destroy() {
        // clear unsubscribes running work but leaves the container usable for a later submit.
        compositeSubscription.clear();
        submissionListener = null;
    }

    private void showOfflineModeMessage(OfflineMessageCallback callback) {
        // When the form hides messages, the offline notice is skipped and submission goes ahead
        // directly.
        if (!Utils.isConnected() && universalForm.isShowMessages()) {
            askOfflineMode(callback);
        } else {
            callback.onOfflineMessageAccepted();
        }
    }

    private void askOfflineMode(OfflineMessageCallback callback) {
        final String ok = getOkButtonText();
        final String message = Utils.getLocalString("submitFormInOfflineMode", 
                "No Internet Connection. Data will be sent automatically next time you run the app.");
        // Not cancelable, so the only way out is the OK button, which continues the submission.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, (dialog, id) -> {
                    callback.onOfflineMessageAccepted();
                    dialog.cancel();
                })
                .show();
    }

    private void chooseReportFormat(ChooseFormatCallback callback) {
        boolean needUserFormatChoice = needUserFormatChoice(universalForm, formValue);
        if (needUserFormatChoice) {
            askReportFormat(callback);
        } else {
            callback.onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
        }
    }

    private void askReportFormat(ChooseFormatCallback callback) {
        final String ok = getOkButtonText();
        final String message = Utils.getLocalString("chooseFormatDialogTitle", "Choose format of report");
        final CharSequence[] items = {
                Utils.getLocalString("xlsFormat", "Excel"),
                Utils.getLocalString("pdfFormat", "PDF"),
                Utils.getLocalString("bothFormat", "Both")};
        new AlertDialog.Builder(context)
                .setTitle(message)
                .setSingleChoiceItems(items, 2, null)
                .setPositiveButton(ok, (dialog, which) -> {
                    // List positions 0, 1, 2 map to values 1, 2, 3 by adding one; choosing PDF at
                    // position 1 passes fromValue(2).
                    callback.onReportFormatSelected(
                            FormSubmitTaskRecord.UserChosenReportType.fromValue(
                                    ((AlertDialog) dialog).getListView().getCheckedItemPosition() + 1));
                    dialog.dismiss();
                })
                .show();
    }

    private String getOkButtonText() {
        return Utils.getLocalString("OkButton", "Ok");
    }

    /**
     * False unless both user format choice and report sharing are enabled. In BY_INPUT_CHOICE mode
     * with a resolvable BooleanInput and a stored value, the answer is whether that value equals
     * the input's yes value; yes value "Y" with stored "Y" shows the dialog. Every other case
     * shows it.
     */
    private static boolean needUserFormatChoice(UniversalForm formControl, SFormValue formValue) {
        if (!formControl.isAllowUserChooseFormat()) {
            return false;
        }
        if (!formControl.isEnableFormReportSharing()) {
            return false;
        }
        if (formControl.getFormReportSharingMode() == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE) {
            String booleanInputId = formControl.getBooleanInputForChoiceId();
            if (StringUtils.isNotBlank(booleanInputId)) {
                Control booleanInput = formControl.getControlByControlId(booleanInputId);
                SValue booleanInputValue = formValue.getValueByControlId(booleanInputId);
                if (booleanInput instanceof BooleanInput && booleanInputValue != null) {
                    String textValue = booleanInputValue.getTextValue();
                    return ((BooleanInput) booleanInput).getYesValue().equals(textValue);
                }
            }
        }
        return true;
    }

    private void startSubmission(FormSubmitTaskRecord.UserChosenReportType reportFormat) {
        SubmitterImpl submitterImpl;

        // Connectivity is read again here, so the implementation reflects the state when
        // submission starts, not when the offline notice was decided.
        boolean connected = Utils.isConnected();
        if (connected) {
            submitterImpl = new OnlineSubmitterImpl(context, universalForm, formValue);
        } else {
            submitterImpl = new OfflineSubmitterImpl(context, universalForm, formValue);
        }

        submitterImpl.setReportFormat(reportFormat);

        // Fired before the work is subscribed, so the listener hears of the start even if the work
        // fails at once.
        fireSubmissionStarted();

        Subscription subscription = submitterImpl
                .submit(formActions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<SubmitterResult>() {
                    @Override
                    public void onSuccess(SubmitterResult value) {
                        handlingResults(value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On this path the results are never handled; the error is logged and
                        // passed to the listener.
                        Timber.e(error);
                        fireSubmissionError(error);
                    }
                });
        compositeSubscription.add(subscription);
    }

    private void handlingResults(SubmitterResult result) {
        // Only the online implementation asks for this step.
        if (result.isNeedReportHandling()) {
            new VisibleReportHandler(context, universalForm, formValue)
                    .handleResults(result.getActionResults());
        }

        FormSubmitResultsHandler formSubmitResultsHandler = new FormSubmitResultsHandler(context, universalForm.isShowMessages(),
                universalForm.getSuccessfulSubmitMessage());
        // The finished callback reaches the listener through onHandled, so it waits for the
        // results handler.
        formSubmitResultsHandler.setHandleListener(this);
        formSubmitResultsHandler.handle(result.getActionResults());
    }

    private void fireSubmissionStarted() {
        if (submissionListener != null) {
            submissionListener.onSubmissionStarted();
        }
    }

    private void fireSubmissionFinished() {
        if (submissionListener != null) {
            submissionListener.onSubmissionFinished();
        }
    }

    private void fireSubmissionError(Throwable error) {
        if (submissionListener != null) {
            submissionListener.onSubmissionError(error);
        }
    }

    @Override
    public void onHandled() {
        fireSubmissionFinished();
    }

    @Override
    public void onError(Exception e) {
        fireSubmissionError(e);
    }

    /**
     * None of these are called once destroy has run.
     */
    public interface SubmissionListener {

        void onSubmissionStarted();

        void onSubmissionFinished();

        void onSubmissionError(Throwable error);

    }

    private interface OfflineMessageCallback {
        void onOfflineMessageAccepted();
    }

    private interface ChooseFormatCallback {
        void onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType reportType);
    }
}
