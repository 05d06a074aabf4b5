package com.velledex.cacheengine.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.settings.preference.PreferenceStyler;

/**
 * DialogPreference whose row title and summary take the branding text colour and sizes; the
 * dialog itself is branded by the subclasses when they show it.
 */
public class BrandedDialogPreference extends DialogPreference implements PreferenceStyler {
    public String textColor;
    public float titleTextSize;
    public float summaryTextSize;
    public TextView titleView;
    public TextView summaryView;

    public BrandedDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BrandedDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandedDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandedDialogPreference(Context context) {
        super(context);
    }

    @Override
    public void setForegroundColor(String hexColor) {
        textColor = hexColor;
        applyStyle();
    }

    @Override
    public void setTextSizes(float titleSize, float summarySize) {
        titleTextSize = titleSize;
        summaryTextSize = summarySize;
        applyStyle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleView = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(android.R.id.summary);
        applyStyle();
    }

    private void applyStyle() {
        if (textColor != null) {
            int color = Color.parseColor(textColor);
            if (titleView != null) titleView.setTextColor(color);
            if (summaryView != null) summaryView.setTextColor(color);
        }
        // Sizes of zero mean never set, leaving the layout defaults.
        if (titleTextSize > 0 && titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (summaryTextSize > 0 && summaryView != null) {
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        }
    }
}
