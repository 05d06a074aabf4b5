package com.velledex.cacheengine.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.settings.preference.PreferenceStyler;
import app.ui.theme.BrandingStyler;

/**
 * SwitchPreference whose texts and switch take the branding colours; values given before the row
 * is bound are applied when it is bound.
 */
public class BrandedSwitchPreference extends SwitchPreference implements PreferenceStyler {
    public String textColor;
    public float titleTextSize;
    public float summaryTextSize;
    public Integer activeColor;
    public Integer inactiveColor;
    public TextView titleView;
    public TextView summaryView;
    public Switch switchView;

    public BrandedSwitchPreference(Context context, AttributeSet attrs) {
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

    public void setActiveColor(int color) {
        activeColor = color;
        applyStyle();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        applyStyle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleView = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(android.R.id.summary);
        switchView = findSwitch(view);
        applyStyle();
    }

    private static Switch findSwitch(View view) {
        if (view instanceof Switch) {
            return (Switch) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Switch found = findSwitch(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void applyStyle() {
        BrandingStyler.styleTexts(titleView, summaryView, textColor, titleTextSize, summaryTextSize);
        if (switchView != null && activeColor != null && inactiveColor != null) {
            BrandingStyler.tintSwitch(switchView, activeColor, inactiveColor);
        }
    }
}
