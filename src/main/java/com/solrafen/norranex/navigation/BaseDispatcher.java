/*
 * Applies navigation transitions to the activity's single form fragment slot. dispatch routes each
 * transition by type. Forward and back build an argument Bundle describing the target form and the
 * direction, then performChange swaps in a new FormFragment under the tag "mainFragment". Save
 * instead asks the current fragment to save its data before running the save action. The activity
 * is held weakly, and each method that touches it first checks that it still exists and is not
 * finishing, so a dispatch after the activity is gone has no effect on it.
 */
package com.solrafen.norranex.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.navigation.transaction.Back;
import com.solrafen.norranex.navigation.transaction.Forward;
import com.solrafen.norranex.navigation.transaction.Save;
import com.solrafen.norranex.navigation.transaction.Transition;
import com.solrafen.norranex.ui.fragments.FormFragment;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.norranex.ui.view.form.FormView;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class BaseDispatcher implements Dispatcher {

    private TransactionCallback callback = null;

    /**
     * Held weakly so the dispatcher does not keep a destroyed activity alive.
     */
    private final WeakReference<Activity> activityRef;

    public BaseDispatcher(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void setCallback(TransactionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dispatch(Transition action) {
        if (action instanceof Back) {
            Back back = (Back) action;
            back(back.from, back.to, back.saveFormResultToBundle);
        } else if (action instanceof Forward) {
            Forward forward = (Forward) action;
            forward(forward.from, forward.to);
        } else if (action instanceof Save) {
            // The Save transition itself is passed on as the Executor that runs once the form
            // fields are synced.
            backTo((Save) action);
        } else {
            Timber.e("Transition is wrong");
        }
    }

    /**
     * sync form fields and execute save action
     */
    private void backTo(final Executor nextExecutor) {
        if (activityRef.get() == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity.isFinishing()) {
            return;
        }

        try {
            FormFragment currentFragment = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
            currentFragment.saveFormData(nextExecutor);
        } catch (Exception e) {
            Timber.e(e);
            // If the fragment is missing or saving throws, the action still runs directly, so the
            // save step happens even without syncing the fields.
            nextExecutor.execute();
        }
    }

    private void forward(NavigationStackItem from, NavigationStackItem to) {
        if (from != null) {
            // The leaving form's state is stored in its stack item before the fragment is
            // replaced, so a later Back to it can restore that state.
            from.setState(getState());
        }
        FormView.State initialStateFormView = to.formState;
        Bundle bundle = null;
        // An empty extras Bundle is treated like none, so "start_arguments" is set only when there
        // is something to pass.
        if (to.extras != null && !to.extras.isEmpty()) {
            bundle = to.extras;
        }
        Direction direction = Direction.FORWARD;
        Bundle startArguments = createStartFragmentOptions(direction, to.formValue.getControlId(),
                null, to.action, initialStateFormView, bundle);
        performChange(direction, startArguments);
    }

    private void back(NavigationStackItem from, NavigationStackItem to, boolean saveFormResultToBundle) {
        Direction direction = Direction.BACKWARD;
        // The rebuilt fragment shows the form being returned to.
        final String controlId = to.formValue.getControlId();
        FormView.State initialStateFormView = to.formState;

        Bundle bundle = null;
        if (to.extras != null && !to.extras.isEmpty()) {
            bundle = to.extras;
        }

        Bundle startArguments = createStartFragmentOptions(direction, controlId,
                from.action, to.action, to.formState, bundle);

        // When the form being left was opened for a result and the transition asks to keep it, its
        // form value goes under "formResult" and its own extras under "returned_start_arguments",
        // for the form being returned to.
        if (from.isForResult && saveFormResultToBundle) {
            startArguments.putSerializable("formResult", from.formValue);
            if (from.extras != null && !from.extras.isEmpty()) {
                startArguments.putBundle("returned_start_arguments", from.extras);
            }
        }
        if (initialStateFormView != null) {
            startArguments.putSerializable("mainSaveState", initialStateFormView);
        }
        performChange(direction, startArguments);
    }

    private FormView.State getState() {
        FormView.State stateFormView = null;
        if (activityRef.get() == null) {
            return null;
        }
        Activity activity = activityRef.get();
        if (activity.isFinishing()) {
            return null;
        }

        try {
            FormFragment currentFragment = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
            // A missing fragment, or one that throws, yields null, meaning no saved state.
            stateFormView = currentFragment.getFormState();
        } catch (Exception e) {
            Timber.e(e);
        }

        return stateFormView;
    }

    private Bundle createStartFragmentOptions(Direction navigationDirection, String controlId, NavigationAction actionFrom,
                                              NavigationAction actionTo, FormView.State formStateView, Bundle bundle) {
        // Every key is written even when its value is null. For example, forward passes null for
        // actionFrom, so "action_from" is stored as null.
        Bundle startArguments = new Bundle();
        startArguments.putString("controlId", controlId);
        startArguments.putSerializable("action_from", actionFrom);
        startArguments.putSerializable("action_to", actionTo);
        startArguments.putSerializable("navigationDirection", navigationDirection);
        startArguments.putSerializable("mainSaveState", formStateView);
        if (bundle != null) {
            startArguments.putBundle("start_arguments", bundle);
        }
        return startArguments;
    }

    private void performChange(Direction direction, Bundle startArguments) {
        Fragment mainFragment = new FormFragment();
        mainFragment.setArguments(startArguments);

        if (activityRef.get() == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity.isFinishing()) {
            return;
        }

        // The callback fires before the fragment transaction is built, and only when the activity
        // is still usable.
        if (this.callback != null) {
            this.callback.onTransactionCompleted();
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (direction) {
                case FORWARD:
                    ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                    break;
                case BACKWARD:
                default:
                    ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            }

            Fragment fragment = fm.findFragmentByTag("mainFragment");
            // The first change adds the fragment and later ones replace it, always under the same
            // tag, which is how getState and backTo find the current form. No back stack entry is
            // recorded, so going back works by dispatching Back transitions.
            if (fragment == null) {
                ft.add(R.id.app_content, mainFragment, "mainFragment");
            } else {
                ft.replace(R.id.app_content, mainFragment, "mainFragment");
            }
            ft.commit();
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
