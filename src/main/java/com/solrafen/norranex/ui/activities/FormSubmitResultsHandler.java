/*
 * Turns the list of results from one submit into a single message and a single listener call.
 * Results are scanned in order. The first unsuccessful result supplies the error text and the
 * exception for onError, and the scan stops there. Only when none failed does the success message
 * show and onHandled run. Toasts appear only when showMessages is set, but the listener is called
 * either way.
 */
package com.solrafen.norranex.ui.activities;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.ServerErrorActionResult;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Tells the user how a submit went (when the form shows messages): the success message, or the
 * first failure's error; then calls the listener back.
 */
public class FormSubmitResultsHandler {

    public interface HandleListener {
        void onHandled();

        void onError(Exception e);
    }

    private final Context context;
    private final boolean showMessages;
    private final String successMessage;
    private HandleListener handleListener;

    public FormSubmitResultsHandler(Context context, boolean showMessages, String successMessage) {
        this.context = context;
        this.showMessages = showMessages;
        this.successMessage = successMessage;
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    public void handle(List<ActionResult> results) {
        for (ActionResult result : results) {
            if (!result.isSuccess()) {
                // For example, a result whose message is "  " shows the localized "submitError"
                // text. That same text becomes the message of the new Exception below.
                String error = StringUtils.defaultIfBlank(result.getErrorMessage(),
                        Utils.getLocalString("submitError", "The form was not sent"));
                show(error);
                if (handleListener != null) {
                    // A server error hands on the call's own exception; any other failure gets a
                    // new Exception carrying the shown text.
                    handleListener.onError(result instanceof ServerErrorActionResult
                            ? ((ServerErrorActionResult) result).getException() : new Exception(error));
                }
                // Returning here skips the success path, so one call never runs both onError and
                // onHandled.
                return;
            }
        }
        // An empty results list comes straight here and counts as success.
        show(StringUtils.defaultIfBlank(successMessage, Utils.getLocalString("submitSuccess", "The form was sent")));
        if (handleListener != null) {
            handleListener.onHandled();
        }
    }

    private void show(String message) {
        if (showMessages) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
