/*
 * Drives the real TabBottomAppActivity under Robolectric and checks navigation between forms: the
 * start form, opening a second form and going back, a form opened for a result, and the settings
 * tab. Each test builds a fresh activity in start, acts on views found by control id, and then
 * drains the main looper with idle so fragment transactions and posted work finish before the
 * checks. The shown form is looked up again by the "mainFragment" tag each time, because
 * navigation swaps the fragment. control is public and static so the other view tests reuse it.
 */
package com.solrafen.norranex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.ui.fragments.CustomLoginSignupFormFragment;
import com.solrafen.norranex.ui.fragments.FormFragment;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.values.SFormValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBottomAppActivityTest {

    private TabBottomAppActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume; idle then runs whatever
        // those steps posted.
        activity = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        idle();
    }

    @Test
    public void startShowsTheStartForm() {
        // A form is identified by the "controlId" argument of its fragment.
        assertEquals("startForm", shownForm().getArguments().getString("controlId"));
        assertTrue(hasText(activity.findViewById(R.id.app_content), "My PDF forms"));
        assertTrue(control(shownForm().getView(), "name") instanceof TextView);
    }

    @Test
    public void backFromAnOpenedFormRestoresWhatWasTyped() {
        ((TextView) control(shownForm().getView(), "name")).setText("Ann");
        // The click replaces the start form with "detailsForm" under the same fragment tag.
        control(shownForm().getView(), "openDetails").performClick();
        idle();
        assertEquals("detailsForm", shownForm().getArguments().getString("controlId"));
        ((TextView) control(shownForm().getView(), "notes")).setText("typed on the second form");

        // Going back must bring the start form back with its typed text, so its state survives
        // while the second form is shown.
        activity.onBackPressed();
        idle();

        assertEquals("startForm", shownForm().getArguments().getString("controlId"));
        assertEquals("Ann", ((TextView) control(shownForm().getView(), "name")).getText().toString());
        // not opened for a result: nothing comes back
        assertNull(shownForm().getFormValue().getValueByControlId("detailsForm"));
    }

    @Test
    public void aFormOpenedForAResultHandsItsValueBack() {
        // "pickAddress" opens a form for a result. After going back, the value of that form
        // appears in the start form's value as a nested SFormValue under "addressForm".
        control(shownForm().getView(), "pickAddress").performClick();
        idle();
        ((TextView) control(shownForm().getView(), "street")).setText("Main St 1");

        activity.onBackPressed();
        idle();

        SFormValue address = (SFormValue) shownForm().getFormValue().getValueByControlId("addressForm");
        assertEquals("Main St 1", address.getValueByControlId("street").getTextValue());
    }

    @Test
    public void settingsShowsTheLoginFormAndBackLeavesIt() {
        // Settings are shown under their own tag, "settingsFragment", not under "mainFragment".
        activity.findViewById(R.id.settings_tab).performClick();
        idle();
        CustomLoginSignupFormFragment login = (CustomLoginSignupFormFragment)
                activity.getFragmentManager().findFragmentByTag("settingsFragment");
        assertTrue(control(login.getView(), "email") instanceof TextView);
        assertTrue(hasText(login.getView(), "Log in"));
        assertTrue(hasText(login.getView(), "Sign up"));

        // Going back from settings restores the start form with its controls rebuilt.
        activity.onBackPressed();
        idle();

        assertEquals("startForm", shownForm().getArguments().getString("controlId"));
        assertTrue(control(shownForm().getView(), "name") instanceof TextView);
    }

    /**
     * Returns null when nothing is shown under the tag, and the next call on it would then throw.
     */
    private FormFragment shownForm() {
        return (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
    }

    /**
     * Robolectric's main looper holds posted work until it is drained here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first SView whose
     * control id matches, or null if there is none.
     */
    public static View control(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView<?>) view).getControlId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = control(((ViewGroup) view).getChildAt(i), controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; partial matches
     * do not count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
