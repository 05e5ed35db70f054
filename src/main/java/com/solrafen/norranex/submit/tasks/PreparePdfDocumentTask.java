/*
 * Sends each non-empty PDF document value's fields to the server before submission and replaces
 * the value's path with the URL parsed from the response. run wraps this step: it marks the task
 * finished, or marks it failed and stores an unsuccessful action result.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.JsonArray;
import com.solrafen.norranex.database.JsonResponseParser;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.ServerErrorActionResult;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SPdfDocumentValue;
import com.solrafen.norranex.values.SValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

class PreparePdfDocumentTask extends PrepareTask {

    public PreparePdfDocumentTask(SFormValue formValue) {
        super(formValue);
    }

    @Override
    public void run() {
        try {
            addNewFieldsToPdf();
            setSuccessfullyFinished(true);
        } catch (NorranexApiException e) {
            // API failures get a ServerErrorActionResult built from the exception; any other
            // failure below gets a bare unsuccessful ActionResult.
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

    private void addNewFieldsToPdf() throws Exception {
        // Only top-level values are scanned, so PDF document values inside table rows are left
        // untouched.
        for (SValue value : getFormValue().getValues()) {
            if (value instanceof SPdfDocumentValue && !value.isEmpty()) {
                SPdfDocumentValue pdfDocumentValue = (SPdfDocumentValue) value;
                List<PdfField> pdfFormFields = pdfDocumentValue.getPdfFormFields();

                String path = pdfDocumentValue.getPath();
                // A blank path or an empty field list skips the value, so it keeps its current
                // path.
                if (StringUtils.isNotBlank(path) && !pdfFormFields.isEmpty()) {
                    JsonArray pdfFieldList = new JsonArray();
                    for (PdfField field : pdfFormFields) {
                        pdfFieldList.add(field.toJson());
                    }
                    // An empty control id and a null datasource item are passed here, unlike the
                    // submit PDF action, which sends both.
                    SyncCallResult fieldResult = getRequestor().submitPdfForm("",
                            path, pdfFieldList, null, null);
                    if (fieldResult.hasError()) {
                        // The stored exception is rethrown, so one failing document stops the
                        // loop, and documents already processed keep their new paths.
                        throw fieldResult.exception;
                    }
                    path = JsonResponseParser.parseUrlFromPdfSubmitResult(fieldResult.validResponse);

                    pdfDocumentValue.setPath(path);
                }
            }
        }
    }
}
