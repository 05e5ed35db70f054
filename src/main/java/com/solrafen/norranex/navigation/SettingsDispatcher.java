/*
 * Opens the custom login/signup screen inside the settings container when a forward transition
 * targets a login control, and ignores all other transitions and controls. The new fragment
 * replaces whatever the container holds under the tag "settingsFragment". The change is added to
 * the back stack, so the system back action returns to the previous settings screen.
 */
package com.solrafen.norranex.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.navigation.transaction.Forward;
import com.solrafen.norranex.navigation.transaction.Transition;
import com.solrafen.norranex.ui.fragments.CustomLoginSignupFormFragment;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Dispatches actions related to Settings view
 */
public class SettingsDispatcher implements Dispatcher {

    /**
     * Held weakly so the dispatcher does not keep a finished activity alive.
     */
    private WeakReference<Activity> fragmentActivityRef;
    private int containerId;

    public SettingsDispatcher(Activity fragmentActivity, int containerId) {
        this.containerId = containerId;
        fragmentActivityRef = new WeakReference<Activity>(fragmentActivity);
    }

    @Override
    public void dispatch(Transition action) {
        if (!(action instanceof Forward)) {
            return;
        }

        String controlId = ((Forward) action).to.formValue.getControlId();

        // The control is looked up by id in the application's config. A control of any other type
        // leaves the screen unchanged.
        boolean isLoginControl =
                NorranexApplication.getConfig().getControlById(controlId) instanceof LoginControl;

        if (isLoginControl) {
            CustomLoginSignupFormFragment fragment = CustomLoginSignupFormFragment.create(controlId);
            if (fragmentActivityRef.get() == null) {
                return;
            }
            if (fragmentActivityRef.get().isFinishing()) {
                return;
            }

            try {
                FragmentManager fm = fragmentActivityRef.get().getFragmentManager();
                Fragment taskFragment = fm.findFragmentByTag("settingsFragment");
                // The back stack entry is named after the class of the fragment currently shown,
                // or after the login fragment's own class when nothing is shown yet.
                String tag = taskFragment != null ? taskFragment.getClass().getName() : fragment.getClass().getName();

                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                ft.addToBackStack(tag);

                ft.replace(containerId, fragment, "settingsFragment");
                ft.commit();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
}
