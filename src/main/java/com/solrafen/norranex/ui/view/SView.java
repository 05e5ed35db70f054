package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.values.SValue;

/**
 * A form view bound to one control and holding that control's value.
 */
public interface SView<T extends SValue> {

    NorranexFrame getFrame();

    void setFrame(NorranexFrame frame);

    boolean isVisible();

    void setVisible(boolean visible);

    T getValue();

    void setValue(T value);

    String getControlId();

    void setControlId(String controlId);

    boolean isViewEnabled();

    void setViewEnabled(boolean enabled);

    void setSViewListener(SViewListener viewListener);
}
