/*
 * Hosts the app's forms. A stack of NavigationStackItem records the forms that were opened, and
 * each move is handed to a BaseDispatcher as a Forward, Back or Save transaction. Clicks on a
 * form's buttons either push a new form or, after a Save, start a Submitter; its listener
 * callbacks show and dismiss a progress dialog. The activity is registered on the EventBus only
 * between onStart and onStop, so update requests posted while it is stopped wait as sticky events.
 * Back presses go through several layers before the stack is popped.
 */
package com.solrafen.norranex.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppRestarter;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.gcm.RegistrationIntentService;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.navigation.BaseDispatcher;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.navigation.NavigationStackItem;
import com.solrafen.norranex.navigation.SettingsDispatcher;
import com.solrafen.norranex.navigation.transaction.Back;
import com.solrafen.norranex.navigation.transaction.Forward;
import com.solrafen.norranex.navigation.transaction.Save;
import com.solrafen.norranex.submit.Submitter;
import com.solrafen.norranex.ui.fragments.FormFragment;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.values.SFormValue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The launcher: shows the forms in R.id.app_content, keeping the stack of opened forms, and a
 * bottom Settings entry that shows the login form. While a submission runs, the loading label shows.
 */
public class TabBottomAppActivity extends Activity implements Submitter.SubmissionListener {

    /**
     * The first item is the start form and the last is the form on screen. The list starts empty
     * in each new instance, and onCreate fills it only when there is no saved state.
     */
    private final List<NavigationStackItem> navigationStack = new ArrayList<>();
    private BaseDispatcher dispatcher;
    /**
     * At most one submitter is kept; a new submit destroys the previous one first.
     */
    private Submitter submitter;
    /**
     * onSubmissionStarted sets this, and the finish and error callbacks dismiss it.
     */
    private ProgressDialog submissionProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start; a recreated activity (savedInstanceState set) does not
        // reload, even if its intent still carries the request.
        if (savedInstanceState == null && getIntent().hasExtra(AppRestarter.EXTRA_APP_LOAD_REQUEST)) {
            // Restarted for an update: load the app module and its config again.
            NorranexApplication.getInstance().reloadAppModule();
            // This start already carries a load request, so a pending update request is dropped.
            // Otherwise onRefreshAppRequest would ask again as soon as onStart registers.
            EventBus.getDefault().removeStickyEvent(BusMessages.RefreshAppRequestEvent.class);
        }
        // Push registration runs on every create, including recreations, before the layout is set.
        registerForPush();
        setContentView(R.layout.activity_tab_bottom);
        dispatcher = new BaseDispatcher(this);
        findViewById(R.id.settings_tab).setOnClickListener(v -> openSettings());
        if (savedInstanceState == null) {
            // The start form is pushed with no previous item, no action and no result request.
            openForm(NorranexApplication.getConfig().getStartFormId(), null, false, null);
        }
    }

    /**
     * Registers for the config's push channel as the logged-in user ("" when nobody is logged in).
     */
    private void registerForPush() {
        NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
        UserLoginInfo user = appModule.getUserCredentialsProvider().getUserInfo();
        Config config = appModule.getConfig();
        RegistrationIntentService.start(this, config.getAppGuid(), config.getPushChannel(),
                user != null ? String.valueOf(user.getID()) : "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any sticky RefreshAppRequestEvent that was posted while the
        // activity was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops bus events from reaching the activity while it
        // is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * An update push came: asks the user, then restarts the app with the update.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshAppRequest(BusMessages.RefreshAppRequestEvent event) {
        // The event is removed first, so the dialog appears once rather than again on the next
        // registration after a stop.
        EventBus.getDefault().removeStickyEvent(event);
        new AlertDialog.Builder(this)
                .setTitle(Utils.getLocalString(this, "refreshNotificationAlertMessage",
                        R.string.refreshNotificationAlertMessage, event.getAppName()))
                .setMessage(Utils.getLocalString(this, "refreshNotificationDialogMessage",
                        R.string.refreshNotificationDialogMessage, event.getAppName()))
                .setPositiveButton(Utils.getLocalString(this, "okButton", R.string.okButton), (dialog, which) -> {
                    AppLoadRequest request = new AppLoadRequest(event.getAppId(), event.getUpdateType());
                    request.setUpdateState(1);
                    request.setBranchSelected(true);
                    request.setNotCheckUpdate(false);
                    // The restarter turns the request into the Intent that is started. Cancel only
                    // closes the dialog, and since the event is already removed, no second prompt
                    // follows.
                    startActivity(NorranexApplication.getInstance().getAppModule().getAppRestarter().forceStart(this, request));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens a form on top of the stack (the first one when the stack is empty).
     */
    private void openForm(String formId, NavigationAction action, boolean forResult, Bundle extras) {
        // "from" is null for the first form. The new item is pushed before dispatch, so the
        // stack's top is already the new form.
        NavigationStackItem from = navigationStack.isEmpty() ? null : navigationStack.get(navigationStack.size() - 1);
        NavigationStackItem to = new NavigationStackItem(new SFormValue(formId), action, forResult, extras);
        navigationStack.add(to);
        dispatcher.dispatch(new Forward(from, to));
    }

    /**
     * A form button: opens its target form, or submits the form once its fields are synced.
     */
    public void onButtonClick(NorranexButton button, UniversalForm form) {
        if (NorranexButton.OPEN_FORM.equals(button.getAction())) {
            // Each button argument becomes a string extra of the new form; for example, arguments
            // {city=Oslo} give extras.getString("city") == "Oslo". A null map gives an empty
            // bundle.
            Bundle extras = new Bundle();
            if (button.getArguments() != null) {
                for (Map.Entry<String, String> argument : button.getArguments().entrySet()) {
                    extras.putString(argument.getKey(), argument.getValue());
                }
            }
            openForm(button.getTargetFormId(), new NavigationAction(button.getControlId()),
                    button.isForResult(), extras);
        } else if (NorranexButton.SUBMIT.equals(button.getAction())) {
            dispatcher.dispatch(new Save(() -> {
                // The fragment is looked up again inside the callback; if no FormFragment is
                // shown, nothing is submitted.
                FormFragment fragment = getFormFragment();
                if (fragment == null) {
                    return;
                }
                if (submitter != null) {
                    submitter.destroy();
                }
                // The submitter gets all of the form's actions, unlike the login fragment, which
                // filters them by action type.
                submitter = new Submitter(this, form, fragment.getFormValue(), form.getActions());
                submitter.setSubmissionListener(this);
                submitter.submit();
            }));
        }
    }

    @Override
    public void onSubmissionStarted() {
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // waits until the finish or error callback dismisses it.
        submissionProgress = ProgressDialog.show(this, null, Utils.getLocalString("loadingLabel"), true, false);
    }

    @Override
    public void onSubmissionFinished() {
        // This relies on onSubmissionStarted having set the dialog first.
        submissionProgress.dismiss();
    }

    @Override
    public void onSubmissionError(Throwable error) {
        submissionProgress.dismiss();
    }

    private void openSettings() {
        Config config = NorranexApplication.getConfig();
        // The Settings tab has nothing to show unless the config has a login control.
        if (config.getLoginControl() == null) {
            return;
        }
        NavigationStackItem login = new NavigationStackItem(
                new SFormValue(config.getLoginControl().getControlId()), null, false, null);
        // Settings gets a new dispatcher on each tap into the same container, and its item is not
        // pushed on navigationStack.
        new SettingsDispatcher(this, R.id.app_content).dispatch(new Forward(null, login));
    }

    private FormFragment getFormFragment() {
        // The shown form is found by the tag "mainFragment"; any other fragment under that tag, or
        // none, yields null.
        Fragment fragment = getFragmentManager().findFragmentByTag("mainFragment");
        return fragment instanceof FormFragment ? (FormFragment) fragment : null;
    }

    /**
     * Settings first, then the shown form's views (e.g. a web page's history), then the previous
     * form, which gets this form's value when it asked for it.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }
        FormFragment fragment = getFormFragment();
        if (fragment != null && fragment.onBackButtonPressed()) {
            return;
        }
        // With one form or none left, the press goes to the default handling, which finishes the
        // activity.
        if (navigationStack.size() < 2) {
            super.onBackPressed();
            return;
        }
        // Both items are read before the Save runs, so the callback works on the pair that was on
        // top when Back was pressed.
        NavigationStackItem top = navigationStack.get(navigationStack.size() - 1);
        NavigationStackItem previous = navigationStack.get(navigationStack.size() - 2);
        dispatcher.dispatch(new Save(() -> {
            FormFragment current = getFormFragment();
            if (current != null && current.getFormValue() != null) {
                // A null value leaves the item's earlier value in place.
                top.formValue = current.getFormValue();
            }
            // The item is removed before Back is dispatched, so when the transaction runs, the
            // stack's top is "previous" again.
            navigationStack.remove(top);
            dispatcher.dispatch(new Back(top, previous, true));
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bus turns the raw result into an SBundle. Only a non-null bundle with a FormFragment
        // in R.id.app_content goes to the form. This lookup is by container id, not by the
        // "mainFragment" tag.
        SBundle bundle = ActivityResultBus.getInstance().onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.app_content);
        if (bundle != null && fragment instanceof FormFragment) {
            ((FormFragment) fragment).onActivityResult(bundle);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the latest submitter is held here; earlier ones were destroyed when they were
        // replaced.
        if (submitter != null) {
            submitter.destroy();
        }
        super.onDestroy();
    }
}
