/*
 * Wraps the generic form fragment's view in a vertical layout with two buttons underneath. Each
 * button first syncs the fields through saveFormData. It then keeps only the form actions whose
 * type matches that button and runs them in a fresh Submitter. Progress is reported to the host
 * activity as its Submitter.SubmissionListener.
 */
package com.solrafen.norranex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.submit.Submitter;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The login control's form with a log-in and a sign-up button, each submitting the form with the
 * control's action of its kind (submitLogin / submitSignUp).
 */
public class CustomLoginSignupFormFragment extends FormFragment {

    /**
     * Only the latest submitter is kept: a new submit destroys the previous one, and onDestroy
     * destroys the last one.
     */
    private Submitter submitter;

    public static CustomLoginSignupFormFragment create(String controlId) {
        CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        Bundle args = new Bundle();
        // FormFragment.getForm reads this same "controlId" argument to find the form.
        args.putString("controlId", controlId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View form = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the form all the space the two buttons leave; the
        // buttons keep their natural height.
        layout.addView(form, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(createButton(Utils.getLocalString("loginButton", "Log in"), "submitLogin"));
        layout.addView(createButton(Utils.getLocalString("signUpButton", "Sign up"), "submitSignUp"));
        return layout;
    }

    private Button createButton(String text, String actionType) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(v -> saveFormData(() -> submit(actionType)));
        return button;
    }

    private void submit(String actionType) {
        UniversalForm form = getForm();
        List<FormAction> actions = new ArrayList<>();
        for (FormAction action : form.getActions()) {
            // If no action matches, the submitter is given an empty list.
            if (actionType.equals(action.getActionType())) {
                actions.add(action);
            }
        }
        if (submitter != null) {
            submitter.destroy();
        }
        submitter = new Submitter(getActivity(), form, getFormValue(), actions);
        // The cast throws ClassCastException if the host activity does not implement
        // SubmissionListener; TabBottomAppActivity does.
        submitter.setSubmissionListener((Submitter.SubmissionListener) getActivity());
        submitter.submit();
    }

    @Override
    public void onDestroy() {
        if (submitter != null) {
            submitter.destroy();
        }
        super.onDestroy();
    }
}
