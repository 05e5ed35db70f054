/*
 * Defines the contract for a form view bound to one control: it carries the control's frame, id
 * and value, and a listener for changes. The default methods cast the implementor to View, so only
 * View subclasses may implement it.
 */
package com.solrafen.norranex.ui.view;

import android.view.View;

import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;
import com.solrafen.norranex.values.SValue;

/**
 * A form view bound to one control and holding that control's value; views are Android Views.
 */
public interface SView<T extends SValue> {

    NorranexFrame getFrame();

    void setFrame(NorranexFrame frame);

    default boolean isVisible() {
        return ViewUtils.isVisible((View) this);
    }

    default void setVisible(boolean visible) {
        ViewUtils.setVisible((View) this, visible);
    }

    T getValue();

    void setValue(T value);

    String getControlId();

    void setControlId(String controlId);

    default boolean isViewEnabled() {
        return ((View) this).isEnabled();
    }

    default void setViewEnabled(boolean enabled) {
        ((View) this).setEnabled(enabled);
    }

    void setSViewListener(SViewListener viewListener);
}
