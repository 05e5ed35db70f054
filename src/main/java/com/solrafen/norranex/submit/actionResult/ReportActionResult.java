package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * A successful step that brought back reports to offer the user.
 */
public class ReportActionResult extends ActionResult {

    /**
     * Never null. It starts empty and only grows, so reports can be added in several batches.
     */
    private final List<SharedReport> sharedReports = new ArrayList<>();

    public void addSharedReports(List<SharedReport> reports) {
        sharedReports.addAll(reports);
    }

    public List<SharedReport> getSharedReports() {
        return sharedReports;
    }
}
