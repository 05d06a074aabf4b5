/*
 * Wraps a label, an editable text field and a clear button found inside a given layout view. The
 * object registers itself as the field's TextWatcher and forwards only afterTextChanged, as the
 * full new text, to an optional listener. Typing, the clear button and setText all reach the
 * listener through that same path.
 */
package app.cache.vpn;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing2.Labeled;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Widget for a label+EditText combo with a clear button.
 * <p>
 * The text is available via {@link #getText()} or {@link InputChangeListener} as it is changed.
 */
public class InputFieldView implements Labeled, TextWatcher {
    public static final int LAYOUT_ID = LayoutRes.setup_wizard_input_field_and_label;
    public final View rootView;
    public final EditText editView;
    public final TextView labelView;
    public final ImageView clearView;
    /**
     * May be null, in which case afterTextChanged ignores edits.
     */
    public InputChangeListener changeListener;

    public InputFieldView(View view) {
        rootView = view;
        labelView = (TextView) view.findViewById(ViewIds.input_field_label);
        editView = (EditText) view.findViewById(ViewIds.input_field_edit); // must add TextWatcher for change listener
        clearView = (ImageView) view.findViewById(ViewIds.input_field_clear);
        // Clearing sets empty text, which fires afterTextChanged, so the listener receives an
        // empty string.
        clearView.setOnClickListener(this::clearText);
        editView.addTextChangedListener(this);
    }

    private void clearText(View v) {
        editView.setText("");
    }

    @Override
    public String getText() {
        return editView.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changeListener == null)
            return;
        changeListener.onTextEntered(s.toString());
    }

    @Override
    public void setText(String text) {
        // Text set from code also triggers the watcher, so the listener is called with this text
        // as well.
        editView.setText(text);
    }

    public TextView getLabel() {
        return labelView;
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setChangeListener(InputChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {
        // nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing
    }

    @Override
    public void setVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden field takes no layout space.
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface InputChangeListener {
        void onTextEntered(String s);
    }

}
