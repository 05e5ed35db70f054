/*
 * Builds submit records from a form's value, keeps them in the database's outgoing store, and
 * sends them from a background thread. A screen calls compileSubmitTask, then saveFormToOutgoing,
 * and later sendOutgoing. sendOutgoing checks the connection and the store before it hands off to
 * sendOutgoingNow. That method submits each stored record and then refreshes the unfinished-count
 * notification through updateUnfinishedCount. The methods share two things: the AppDatabase
 * outgoing store, and the config's app id and branch, which scope the records that are counted and
 * loaded.
 */
package com.solrafen.norranex.utils;

import android.content.Context;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.database.Actions;
import com.solrafen.norranex.database.AppDatabase;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.gcm.NorranexNotification;
import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.submit.SyncFormSubmit;
import com.solrafen.norranex.values.SFormValue;

import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

import rx.Completable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public final class SubmitUtils {

    private SubmitUtils() {
    }

    /**
     * A record of the submit: a copy of the form value (the tasks change it, the screen keeps its
     * own), the actions, and the app, branch, user and form it belongs to.
     */
    public static FormSubmitTaskRecord compileSubmitTask(UniversalForm form, SFormValue formValue, List<FormAction> actions,
                                                         FormSubmitTaskRecord.UserChosenReportType reportType) {
        Config config = NorranexApplication.getConfig();
        // A null user is stored as user id 0 in the submit info, so a record can be compiled with
        // nobody logged in.
        UserLoginInfo user = NorranexApplication.getInstance().getAppModule().getUserCredentialsProvider().getUserInfo();
        SubmitInfoRecord submitInfo = new SubmitInfoRecord(config.getAppDbId(), config.getBranch(),
                user != null ? user.getID() : 0, form.getControlId());
        return new FormSubmitTaskRecord(SerializationUtils.clone(formValue), new Actions(actions), submitInfo, reportType);
    }

    /**
     * The record goes into the same store that sendOutgoingNow loads, filtered by app id and
     * branch, so it is picked up there on the next send.
     */
    public static void saveFormToOutgoing(Context context, FormSubmitTaskRecord record) {
        AppDatabase.getInstance(context).saveOutgoing(record);
    }

    /** Shows how many records of the app and branch wait in the outgoing store; none cancels it. */
    public static void updateUnfinishedCount(Context context, Integer appDbId, String branch) {
        // The app id and branch come from the caller, so they need not match the current config.
        long count = AppDatabase.getInstance(context).countOutgoing(appDbId, branch);
        NorranexNotification notification = new NorranexNotification.Builder(context, NotificationChannelType.OFFLINE_SUBMIT)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(Utils.getLocalString(context, "unsentFormsMessage", R.string.unsentFormsMessage, count))
                .build();
        // The notification is built in both cases, and only the count decides the outcome: a count
        // of 3 shows a message formatted with 3, while 0 cancels it.
        if (count > 0) {
            notification.show(context);
        } else {
            notification.cancel(context);
        }
    }

    /**
     * When connected, sends the app's unfinished records in the background: finished ones leave
     * the store, the others keep what is left, and the unfinished count follows.
     */
    public static void sendOutgoing(Context context) {
        Config config = NorranexApplication.getConfig();
        // The checks short-circuit in order, so countOutgoing runs only when the device is
        // connected and the database file already exists.
        if (!Utils.isConnected() || !context.getDatabasePath(AppDatabase.NAME).exists()
                || AppDatabase.getInstance(context).countOutgoing(config.getAppDbId(), config.getBranch()) == 0) {
            return;
        }
        // The background task keeps the application context rather than the one passed in, so a
        // short-lived caller is not held by the work.
        Context applicationContext = context.getApplicationContext();
        // The method returns at once; sending runs on the io scheduler, and any error that escapes
        // sendOutgoingNow is only logged.
        Completable.fromAction(() -> sendOutgoingNow(applicationContext))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, Timber::e);
    }

    private static void sendOutgoingNow(Context context) {
        Config config = NorranexApplication.getConfig();
        AppDatabase database = AppDatabase.getInstance(context);
        for (FormSubmitTaskRecord record : database.loadOutgoing(config.getAppDbId(), config.getBranch())) {
            // The form is looked up in the current config by the stored form id; a record whose
            // form is missing or not a UniversalForm is skipped and left in the store untouched.
            Control form = config.getControlById(record.getSubmitInfo().getFormId());
            if (!(form instanceof UniversalForm)) {
                Timber.w("The form %s of an unsent record is gone", record.getSubmitInfo().getFormId());
                continue;
            }
            SyncFormSubmit submit = new SyncFormSubmit((UniversalForm) form);
            submit.setPendingQueriesAllowed(true);
            // A failing submit is logged instead of thrown, so one bad record does not stop the
            // remaining ones. After a failure, the record's own finished state still decides what
            // happens to it.
            try {
                submit.submit(record);
            } catch (Exception e) {
                Timber.e(e);
            }
            // A finished record is deleted. Any other record is saved back, keeping whatever
            // progress the submit wrote into it for the next send.
            if (record.isFinished()) {
                database.deleteOutgoing(record.getId());
            } else {
                database.saveOutgoing(record);
            }
        }
        // The count is refreshed once, after every record has been tried.
        updateUnfinishedCount(context, config.getAppDbId(), config.getBranch());
    }
}
