/*
 * Runs the submitPdfForm action. Each non-empty top-level PDF form value that has a path and
 * fields is sent with its JSON field list, control id and the form's datasource item, and its path
 * is replaced by the URL in the response. The shared reports parsed from each response are tagged
 * with the control id and gathered. run wraps the gathered list in a successful
 * ReportActionResult, or stores an unsuccessful result when any call fails.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.JsonArray;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.database.JsonResponseParser;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.ReportActionResult;
import com.solrafen.norranex.submit.actionResult.ServerErrorActionResult;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.ui.view.SharedReport;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SPdfFormValue;
import com.solrafen.norranex.values.SValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SubmitPdfFormTask extends FormSubmitTask {

    public SubmitPdfFormTask(FormAction action, SFormValue formValue) {
        super(action, formValue);
    }

    @Override
    public void run() {
        try {
            // Reports are collected across all PDF values first, so a single failure yields no
            // report result at all.
            List<SharedReport> sharedReports = submitPdf();
            setSuccessfullyFinished(true);
            ReportActionResult actionResult = new ReportActionResult();
            actionResult.setSuccess(true);
            actionResult.addSharedReports(sharedReports);
            setActionResult(actionResult);
        } catch (NorranexApiException e) {
            Timber.e(e);
            setSuccessfullyFinished(false);
            ServerErrorActionResult actionResult = new ServerErrorActionResult(e);
            actionResult.setSuccess(false);
            setActionResult(actionResult);

        } catch (Exception e) {
            Timber.e(e);
            setSuccessfullyFinished(false);
            ActionResult actionResult = new ActionResult();
            actionResult.setSuccess(false);
            setActionResult(actionResult);
        }
    }

    private List<SharedReport> submitPdf() throws Exception {
        List<SharedReport> submitPdfSharedReportList = new ArrayList<>();
        for (SValue value : getFormValue().getValues()) {
            if (value instanceof SPdfFormValue) {
                SPdfFormValue pdfFormValue = (SPdfFormValue) value;
                List<PdfField> pdfFormFields = pdfFormValue.getPdfFormFields();
                String path = pdfFormValue.getPath();
                if (pdfFormValue.isEmpty()
                        || StringUtils.isBlank(path)
                        || pdfFormFields == null
                        || pdfFormFields.isEmpty())
                    continue;

                JsonArray pdfFieldList = new JsonArray();
                for (PdfField pdfField : pdfFormFields) {
                    pdfFieldList.add(pdfField.toJson());
                }

                String controlId = pdfFormValue.getControlId();
                // The datasource item of the whole form is sent along, unlike the preparation
                // call, which passes an empty id and null.
                SyncCallResult fieldResult = getRequestor().submitPdfForm(controlId, pdfFormValue.getPath(), pdfFieldList, getFormValue().getDatasourceItem(), null);
                if (fieldResult.hasError()) {
                    // Rethrowing ends the loop; values sent earlier keep their new paths, but
                    // their reports are dropped.
                    throw fieldResult.exception;
                }
                path = JsonResponseParser.parseUrlFromPdfSubmitResult(fieldResult.validResponse);
                pdfFormValue.setPath(path);

                List<SharedReport> pdfSubmitSharedReportList = JsonResponseParser.parseShareReportResponse(fieldResult.validResponse);
                for (SharedReport shared : pdfSubmitSharedReportList) {
                    // Each report is tagged with the PDF control it came from, so reports from
                    // several PDF values in one form can be told apart.
                    shared.formId = controlId;
                }
                submitPdfSharedReportList.addAll(pdfSubmitSharedReportList);
            }
        }
        return submitPdfSharedReportList;
    }

}
