package com.solrafen.norranex.navigation;

import android.os.Bundle;

import com.solrafen.norranex.ui.view.form.FormView;
import com.solrafen.norranex.values.SFormValue;

/**
 * One form on the navigation stack: its value, the state it was left in, its start arguments,
 * what opened it and whether its opener waits for its value.
 */
public class NavigationStackItem {

    /**
     * Not final: the value and the state change while the item stays on the stack. extras, action
     * and isForResult are fixed when the item is made.
     */
    public SFormValue formValue;
    /**
     * Null until setState is called.
     */
    public FormView.State formState;
    public final Bundle extras;
    public final NavigationAction action;
    public final boolean isForResult;

    public NavigationStackItem(SFormValue formValue, NavigationAction action, boolean isForResult, Bundle extras) {
        this.formValue = formValue;
        this.action = action;
        this.isForResult = isForResult;
        this.extras = extras;
    }

    public void setState(FormView.State formState) {
        this.formState = formState;
    }
}
