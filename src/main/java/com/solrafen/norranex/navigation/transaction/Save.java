package com.solrafen.norranex.navigation.transaction;

import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor;

/**
 * Syncs the shown form's fields, then runs its next step.
 */
public class Save implements Transition, Executor {

    private final Executor next;

    public Save(Executor next) {
        this.next = next;
    }

    @Override
    public void execute() {
        // next must not be null, because it is called without a check.
        next.execute();
    }
}
