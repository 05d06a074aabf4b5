package com.velledex.cacheengine.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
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

    public BrandedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BrandedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandedSwitchPreference(Context context) {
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
        if (switchView != null && activeColor != null && inactiveColor != null) {
            BrandingStyler.tintSwitch(switchView, activeColor, inactiveColor);
        }
    }
}
