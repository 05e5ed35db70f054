/*
 * Builds and hosts one form on screen. A scrolling vertical container gets an optional title at
 * construction and, once attached, one view per control, or a single PDF view holding them all.
 * The form value, reused from a saved State when one is given, seeds each view as it is built.
 * syncValues refills it from the views before a State is taken. Lifecycle calls go to every view
 * that listens; back presses and activity results stop at the first view that claims them.
 */
package com.solrafen.norranex.ui.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.FileInput;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.controls.WebViewControl;
import com.solrafen.norranex.interfaces.ActivityLifecycleListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;
import com.solrafen.norranex.ui.view.BackButtonListener;
import com.solrafen.norranex.ui.view.PDFForms.SPdfFormView;
import com.solrafen.norranex.ui.view.RadioInputManager;
import com.solrafen.norranex.ui.view.SBooleanInputView;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SButton;
import com.solrafen.norranex.ui.view.SFileInputView;
import com.solrafen.norranex.ui.view.SRadioInputView;
import com.solrafen.norranex.ui.view.STextInputView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SWebView;
import com.solrafen.norranex.ui.view.SYoutubeView;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.STextValue;
import com.solrafen.norranex.values.SWebViewValue;
import com.solrafen.norranex.values.SValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows a form: one view per control, built once the form is on screen. Holds the form's value,
 * which {@link #syncValues()} fills from the views, and passes lifecycle, back presses and
 * activity results on to its views.
 */
public class FormView extends ScrollView implements ActivityLifecycleListener, ViewLifecycleListener,
        BackButtonListener, WaitActivityResult {

    /**
     * What a form was left with, to show it again on return.
     */
    public static class State implements Serializable {
        /**
         * The same form value instance the FormView holds, passed back through the constructor on
         * return.
         */
        private final SFormValue value;

        State(SFormValue value) {
            this.value = value;
        }

        public SFormValue getValue() {
            return value;
        }
    }

    private final UniversalForm form;
    private final SFormValue value;
    private final Bundle startArguments;
    private final LinearLayout container;
    private final List<SView<?>> views = new ArrayList<>();
    private final RadioInputManager radioInputManager = new RadioInputManager();
    /**
     * Guards buildViews so controls are built once even if the view is attached several times.
     */
    private boolean built;

    public FormView(Context context, UniversalForm form, State state, Bundle startArguments) {
        super(context);
        this.form = form;
        // Reusing the saved value lets restoreValue put the user's earlier entries back into the
        // new views.
        this.value = state != null ? state.value : new SFormValue(form.getControlId());
        this.startArguments = startArguments;
        // Stretches the container to at least the full height, which the PDF view's weight needs
        // in order to fill the screen.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (form.getTitle() != null) {
            TextView title = new TextView(context);
            title.setText(form.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            container.addView(title);
        }
    }

    /**
     * Children are built after the view is attached, so the hosting fragment is visible by then.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!built) {
            // Deferred by a post so building runs after attachment completes; the flag is checked
            // again inside in case two posts were queued.
            post(this::buildViews);
        }
    }

    private void buildViews() {
        if (built) {
            return;
        }
        built = true;
        for (Control control : form.getControls()) {
            SView<?> view = createView(control);
            // Controls with no matching view type are logged and skipped, so the form still shows
            // the rest.
            if (view == null) {
                Timber.w("No view for control %s", control.getControlId());
                continue;
            }
            restoreValue(view);
            views.add(view);
        }
        if (form instanceof PdfFormControl) {
            // the fields are shown by the PDF page's overlays, bound to the (unattached) views
            SPdfFormView pdfFormView = new SPdfFormView(getContext(), (PdfFormControl) form, new ArrayList<>(views));
            // The PDF view gets a copy of the list taken before it is added, so it never holds
            // itself among its fields; its own saved value is restored like any control's.
            restoreValue(pdfFormView);
            views.add(pdfFormView);
            // Height 0 with weight 1 makes the PDF view fill the space below the title.
            container.addView(pdfFormView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            for (SView<?> view : views) {
                // Each control view is stacked in order, at full width, with the height its frame
                // asks for.
                container.addView((View) view, layoutParamsOf(view.getFrame()));
            }
        }
    }

    /**
     * The single factory of the views of a form's controls.
     */
    private SView<?> createView(Control control) {
        Context context = getContext();
        if (control instanceof TextInput) {
            return new STextInputView(context, (TextInput) control);
        } else if (control instanceof BooleanInput) {
            return new SBooleanInputView(context, (BooleanInput) control);
        } else if (control instanceof RadioInput) {
            return new SRadioInputView(context, (RadioInput) control, radioInputManager);
        } else if (control instanceof FileInput) {
            return SFileInputView.create(context, (FileInput) control);
        } else if (control instanceof NorranexButton) {
            SButton button = new SButton(context, (NorranexButton) control);
            // Clicks go to the hosting activity, so the context must be a TabBottomAppActivity or
            // the cast fails on click.
            button.setOnClickListener(v -> ((TabBottomAppActivity) getContext())
                    .onButtonClick((NorranexButton) control, form));
            return button;
        } else if (control instanceof WebViewControl) {
            SWebView webView = new SWebView(context, control);
            // The default built from the control is set only when nothing is saved; a saved value
            // is applied later by restoreValue.
            if (value.getValueByControlId(control.getControlId()) == null) {
                webView.setValue(new SWebViewValue((WebViewControl) control));
            }
            return webView;
        } else if (control instanceof VideoButton) {
            SYoutubeView youtubeView = new SYoutubeView(context, (VideoButton) control);
            if (value.getValueByControlId(control.getControlId()) == null) {
                youtubeView.setValue(new STextValue(control.getControlId(), ((VideoButton) control).getVideoId()));
            }
            return youtubeView;
        }
        return null;
    }

    /**
     * Shows the saved value of the view's control, or its start argument (text views only).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void restoreValue(SView view) {
        SValue saved = value.getValueByControlId(view.getControlId());
        if (saved != null) {
            // A saved value of the wrong type for the view is logged and dropped, leaving the
            // view's current value.
            try {
                view.setValue(saved);
            } catch (ClassCastException e) {
                Timber.e(e);
            }
        } else if (startArguments != null && startArguments.containsKey(view.getControlId())
                && view.getValue() instanceof STextValue) {
            // Start arguments only fill views whose current value is a text value, such as a text
            // input or a captioned button; the argument is read as a string, so a non-string reads
            // as null.
            view.setValue(new STextValue(view.getControlId(), startArguments.getString(view.getControlId())));
        }
    }

    private LinearLayout.LayoutParams layoutParamsOf(NorranexFrame frame) {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Frame height is in dp: 48 at a density of 2.0 gives 96 pixels. A missing frame or a
        // height of 0 or less wraps content.
        if (frame != null && frame.getHeight() > 0) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frame.getHeight(),
                    getResources().getDisplayMetrics());
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Copies the views' current values (buttons excepted) into the form's value, with each radio
     * group's choice.
     */
    public void syncValues() {
        for (SView<?> view : views) {
            SValue viewValue = view.getValue();
            // Buttons are skipped because their value is a caption or image rather than an entry;
            // null values are skipped too.
            if (!(view instanceof SButton) && viewValue != null) {
                value.putValue(viewValue);
            }
        }
        // Runs after the copy so each radio group's text value reflects the checked state just
        // synced.
        RadioInputManager.updateGroupsValue(value);
    }

    public SFormValue getValue() {
        return value;
    }

    public State getState() {
        // Synced first so the state holds what the user last entered.
        syncValues();
        return new State(value);
    }

    @Override
    public void onPause() {
        // Only views implementing the listener are called; before buildViews runs, the list is
        // empty and nothing is forwarded.
        for (SView<?> view : views) {
            if (view instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) view).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (SView<?> view : views) {
            if (view instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) view).onResume();
            }
        }
    }

    @Override
    public void onDestroyView() {
        for (SView<?> view : views) {
            if (view instanceof ViewLifecycleListener) {
                ((ViewLifecycleListener) view).onDestroyView();
            }
        }
    }

    /**
     * @return true when a view consumed the press
     */
    @Override
    public boolean onBackButtonPressed() {
        for (SView<?> view : views) {
            // The first view in list order that consumes the press wins; later views are not
            // asked.
            if (view instanceof BackButtonListener && ((BackButtonListener) view).onBackButtonPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onActivityResult(SBundle sBundle) {
        for (SView<?> view : views) {
            // File inputs claim results whose control id matches theirs, so dispatch stops at the
            // view that started the request.
            if (view instanceof WaitActivityResult && ((WaitActivityResult) view).onActivityResult(sBundle)) {
                return true;
            }
        }
        return false;
    }
}
