package com.solrafen.norranex.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.navigation.Direction;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.norranex.ui.view.BackButtonListener;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.form.FormView;
import com.solrafen.norranex.values.SFormValue;

/**
 * Shows the form named by the "controlId" argument (see BaseDispatcher), starting from
 * "mainSaveState"; on a return with "formResult" the returned form's value joins this form's value.
 */
public class FormFragment extends Fragment implements BackButtonListener, WaitActivityResult {

    private FormView formView;
    private FormView.State state;
    /**
     * The arguments are read once per fragment instance. A view rebuilt later starts from the
     * state kept in onDestroyView, not from "mainSaveState".
     */
    private boolean argumentsRead;

    protected UniversalForm getForm() {
        return (UniversalForm) NorranexApplication.getConfig().getControlById(getArguments().getString("controlId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean firstView = !argumentsRead;
        if (firstView) {
            argumentsRead = true;
            // This is null when the dispatcher passed no saved state.
            state = (FormView.State) args.getSerializable("mainSaveState");
        }
        formView = new FormView(getActivity(), getForm(), state, args.getBundle("start_arguments"));
        SFormValue formResult = (SFormValue) args.getSerializable("formResult");
        // A returned value is merged only on the first view after navigating back. A rebuilt view
        // must not add it a second time.
        if (firstView && formResult != null && args.getSerializable("navigationDirection") == Direction.BACKWARD) {
            formView.getValue().putValue(formResult);
        }
        return formView;
    }

    @Override
    public void onResume() {
        super.onResume();
        formView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        formView.onPause();
    }

    /**
     * Keeps the state so a view rebuilt later (e.g. after Settings) shows what was entered.
     */
    @Override
    public void onDestroyView() {
        state = formView.getState();
        formView.onDestroyView();
        // Once the view is cleared, the getters below fall back to the kept state until a new view
        // is made.
        formView = null;
        // a video's player fragment needs the container of its view, which the rebuilt form makes later
        for (Control control : getForm().getControls()) {
            Fragment player = control instanceof VideoButton
                    ? getChildFragmentManager().findFragmentByTag(control.getControlId()) : null;
            if (player != null) {
                getChildFragmentManager().beginTransaction().remove(player).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }

    /**
     * Syncs the form's fields into its value, then runs the next step.
     */
    public void saveFormData(Executor next) {
        // With no view, the kept state stays as it is, and next still runs.
        if (formView != null) {
            formView.syncValues();
        }
        next.execute();
    }

    public FormView.State getFormState() {
        return formView != null ? formView.getState() : state;
    }

    /**
     * The form's value as of the last sync.
     */
    public SFormValue getFormValue() {
        // This is null when there is no view and no state was ever kept.
        return formView != null ? formView.getValue() : state != null ? state.getValue() : null;
    }

    @Override
    public boolean onBackButtonPressed() {
        // With no view this returns false, so the activity handles Back itself.
        return formView != null && formView.onBackButtonPressed();
    }

    @Override
    public boolean onActivityResult(SBundle sBundle) {
        return formView != null && formView.onActivityResult(sBundle);
    }
}
