package com.velledex.cacheengine.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.settings.preference.PreferenceStyler;
import app.ui.theme.BrandingStyler;

/**
 * ListPreference whose title and summary take the branding text colour and sizes.
 */
public class BrandedListPreference extends ListPreference implements PreferenceStyler {
    public String textColor;
    public float titleTextSize;
    public float summaryTextSize;
    public TextView titleView;
    public TextView summaryView;

    public BrandedListPreference(Context context, AttributeSet attrs) {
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
