/*
 * Checks two navigation dispatchers. BaseDispatcher with a Save transaction first copies the shown
 * form's widget values into its form value and then runs the Save's step; with no form fragment it
 * just runs the step. SettingsDispatcher receives Back and Forward transactions and must add
 * settingsFragment only for a forward move to the login item. idle() drains the main looper so
 * fragment transactions are committed before they are checked.
 */
package com.solrafen.norranex.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.solrafen.norranex.navigation.transaction.Back;
import com.solrafen.norranex.navigation.transaction.Forward;
import com.solrafen.norranex.navigation.transaction.Save;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;
import com.solrafen.norranex.ui.activities.TabBottomAppActivityTest;
import com.solrafen.norranex.ui.fragments.FormFragment;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    @Test
    public void saveSyncsTheFieldsThenRunsItsStep() {
        TabBottomAppActivity activity = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        idle();
        FormFragment form = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
        ((TextView) TabBottomAppActivityTest.control(form.getView(), "name")).setText("Ann");
        TabBottomAppActivityTest.control(form.getView(), "formatXls").performClick();
        assertNull(form.getFormValue().getValueByControlId("name"));

        List<SValue> seen = new ArrayList<>();
        // The step records the values as it runs, which proves the sync happened before the step.
        new BaseDispatcher(activity).dispatch(new Save(() -> {
            seen.add(form.getFormValue().getValueByControlId("name"));
            seen.add(form.getFormValue().getValueByControlId("format"));
        }));

        assertEquals("Ann", seen.get(0).getTextValue());
        // the radio group's choice is synced too
        assertEquals("xls", seen.get(1).getTextValue());
    }

    @Test
    public void saveRunsItsStepWhenNoFormIsShown() {
        // A bare Activity has no mainFragment, so there is nothing to sync and only the step runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> steps = new ArrayList<>();

        new BaseDispatcher(activity).dispatch(new Save(() -> steps.add("ran")));

        assertEquals(1, steps.size());
    }

    @Test
    public void settingsDispatcherOnlyForwardsToTheLoginControl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsDispatcher dispatcher = new SettingsDispatcher(activity, android.R.id.content);
        NavigationStackItem login = item("login");

        // A Back and a Forward to startForm must both leave the settings fragment absent.
        dispatcher.dispatch(new Back(item("startForm"), login, true));
        dispatcher.dispatch(new Forward(null, item("startForm")));
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("settingsFragment"));

        dispatcher.dispatch(new Forward(null, login));
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("settingsFragment").isAdded());
    }

    private static NavigationStackItem item(String formId) {
        // Only the form id matters to these tests; the other constructor arguments are null or
        // false.
        return new NavigationStackItem(new SFormValue(formId), null, false, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
