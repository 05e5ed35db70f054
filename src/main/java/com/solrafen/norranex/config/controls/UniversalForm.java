/*
 * Holds a form's child controls and submit actions as Gson fills them, with defaults for keys the
 * JSON omits: empty lists, messages shown, sharing mode ALWAYS. getControlByControlId searches the
 * children depth-first and returns the first match, descending into any child that is itself a
 * form.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FormAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A form: its controls, the actions its submit runs and how the submit reports.
 */
public class UniversalForm extends Control {

    public enum FormReportSharingMode {
        ALWAYS, BY_INPUT_CHOICE
    }

    /**
     * The getters return these lists themselves, not copies, so a caller's changes change the
     * form.
     */
    private List<Control> controls = new ArrayList<>();
    private List<FormAction> actions = new ArrayList<>();
    private boolean showMessages = true;
    private boolean allowUserChooseFormat;
    private boolean enableFormReportSharing;
    private FormReportSharingMode formReportSharingMode = FormReportSharingMode.ALWAYS;
    private String booleanInputForChoiceId;
    private String successfulSubmitMessage;

    public List<Control> getControls() {
        return controls;
    }

    public List<FormAction> getActions() {
        return actions;
    }

    /**
     * Searches nested forms too.
     */
    public Control getControlByControlId(String controlId) {
        // Each child is checked before its own descendants, and an earlier child's whole subtree
        // before later children. For example, with controls [A (a form holding X), X], searching
        // "X" returns the X inside A. A null id never matches, so the result is null.
        for (Control control : controls) {
            if (control.getControlId() != null && control.getControlId().equals(controlId)) {
                return control;
            }
            if (control instanceof UniversalForm) {
                Control found = ((UniversalForm) control).getControlByControlId(controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public boolean isAllowUserChooseFormat() {
        return allowUserChooseFormat;
    }

    public boolean isEnableFormReportSharing() {
        return enableFormReportSharing;
    }

    public FormReportSharingMode getFormReportSharingMode() {
        return formReportSharingMode;
    }

    public String getBooleanInputForChoiceId() {
        return booleanInputForChoiceId;
    }

    public String getSuccessfulSubmitMessage() {
        return successfulSubmitMessage;
    }
}
