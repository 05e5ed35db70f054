/*
 * Collects the reports from the ReportActionResult entries of a submit's results and shows them in
 * a dialog when there is at least one. Picking an entry opens its URL with an ACTION_VIEW intent.
 * Results of any other type are ignored.
 */
package com.solrafen.norranex.submit.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.ReportActionResult;
import com.solrafen.norranex.ui.view.SharedReport;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.values.SFormValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the reports a submit brought back: a list titled with the form, each report opened in a
 * viewer when picked.
 */
public class VisibleReportHandler {

    private final Context context;
    private final UniversalForm form;

    public VisibleReportHandler(Context context, UniversalForm form, SFormValue formValue) {
        this.context = context;
        this.form = form;
    }

    public void handleResults(List<ActionResult> results) {
        List<SharedReport> reports = new ArrayList<>();
        for (ActionResult result : results) {
            if (result instanceof ReportActionResult) {
                reports.addAll(((ReportActionResult) result).getSharedReports());
            }
        }
        // With no reports, no dialog is shown.
        if (reports.isEmpty()) {
            return;
        }
        CharSequence[] titles = new CharSequence[reports.size()];
        for (int i = 0; i < titles.length; i++) {
            SharedReport report = reports.get(i);
            // An untitled report is listed by the last segment of its URL, so ".../files/q3.pdf"
            // is shown as "q3.pdf".
            titles[i] = report.title != null ? report.title : Uri.parse(report.url).getLastPathSegment();
        }
        // The dialog is titled with the form's title, or else the localized "reportsTitle" text
        // with "Reports" as fallback. The same context shows the dialog and starts the viewer.
        new AlertDialog.Builder(context)
                .setTitle(form.getTitle() != null ? form.getTitle() : Utils.getLocalString("reportsTitle", "Reports"))
                .setItems(titles, (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(reports.get(which).url))))
                .setNegativeButton(Utils.getLocalString("closeButton", "Close"), null)
                .show();
    }
}
