package com.velledex.cacheengine.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class SpinnerPreference extends DialogPreference{
    private NumberPicker picker;

    public SpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutRes.spinner_preference);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = (NumberPicker) view.findViewById(ViewIds.numPicker);
        // The range is fixed at 10..100 on each bind. The picker opens at the stored value, or at
        // its own default when none is stored.
        picker.setMinValue(10);
        picker.setMaxValue(100);
        picker.setValue(getPersistedInt(picker.getValue()));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only store the picked value when the user confirmed the dialog
        if (positiveResult) {
            // The value is written straight to storage. callChangeListener is not consulted.
            persistInt(picker.getValue());
        }
    }
}
