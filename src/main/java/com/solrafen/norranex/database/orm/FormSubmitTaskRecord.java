package com.solrafen.norranex.database.orm;

import com.solrafen.norranex.database.Actions;
import com.solrafen.norranex.values.SFormValue;

import java.io.Serializable;

/**
 * One submit: the form's value and the actions still to run. It is finished when no action is
 * left; an unfinished one waits in the outgoing store (id is its row there, 0 before it is saved).
 */
public class FormSubmitTaskRecord implements Serializable {

    /**
     * The numbers are what gets stored and sent as reportType. Renumbering a type changes how
     * existing records and the processor read it.
     */
    public enum UserChosenReportType {
        DEFAULT(0), XLS(1), PDF(2), BOTH(3);

        private final int value;

        UserChosenReportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A number that matches no type gives DEFAULT rather than an error, so an unknown stored
         * value still loads.
         */
        public static UserChosenReportType fromValue(int value) {
            for (UserChosenReportType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Stays 0 until setId is called. The copy constructor never sets it, so a copy starts unsaved.
     */
    private long id;
    private final SFormValue formValue;
    private final Actions actions;
    private final SubmitInfoRecord submitInfo;
    private final UserChosenReportType userChosenReportType;

    public FormSubmitTaskRecord(SFormValue formValue, Actions actions, SubmitInfoRecord submitInfo,
                                UserChosenReportType userChosenReportType) {
        this.formValue = formValue;
        this.actions = actions;
        this.submitInfo = submitInfo;
        this.userChosenReportType = userChosenReportType;
    }

    /** A new, unsaved copy with its own action list; the form value and submit info are shared. */
    public FormSubmitTaskRecord(FormSubmitTaskRecord record) {
        this(record.formValue, new Actions(record.actions.getList()), record.submitInfo, record.userChosenReportType);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public Actions getActions() {
        return actions;
    }

    public SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    public UserChosenReportType getUserChosenReportType() {
        return userChosenReportType;
    }

    /**
     * An empty list counts as finished. SyncFormSubmit narrows the list to the actions that did
     * not finish.
     */
    public boolean isFinished() {
        return actions.getList().isEmpty();
    }
}
