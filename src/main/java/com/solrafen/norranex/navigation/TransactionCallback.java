package com.solrafen.norranex.navigation;

/**
 * Told by BaseDispatcher just before it commits a screen change.
 */
public interface TransactionCallback {

    /**
     * Called before the commit, so the new screen is not shown yet.
     */
    void onTransactionCompleted();
}
