package com.velledex.cacheengine.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.settings.preference.PreferenceStyler;
import app.ui.theme.BrandingStyler;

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

    public BrandedDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        BrandingStyler.styleTexts(titleView, summaryView, textColor, titleTextSize, summaryTextSize);
    }
}
