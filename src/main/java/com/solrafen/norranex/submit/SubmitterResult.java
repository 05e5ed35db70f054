/*
 * Pairs one submission's action results with whether Submitter should also run visible report
 * handling on them; the list is stored as given.
 */
package com.solrafen.norranex.submit;

import com.solrafen.norranex.submit.actionResult.ActionResult;

import java.util.List;

class SubmitterResult {

    private final List<ActionResult> actionResults;
    private final boolean needReportHandling;

    SubmitterResult(List<ActionResult> actionResults, boolean needReportHandling) {
        this.actionResults = actionResults;
        this.needReportHandling = needReportHandling;
    }

    List<ActionResult> getActionResults() {
        return actionResults;
    }

    boolean isNeedReportHandling() {
        return needReportHandling;
    }
}
