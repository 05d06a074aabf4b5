/*
 * Draws a preference row with a title, a status line, an on/off switch and a divider, and forwards
 * user toggles to a ToggleListener. Each setter stores its value in a field and also updates the
 * view if one is bound. getView finds the views again and reapplies every stored value, so
 * settings made before the row is shown still take effect. Programmatic check changes detach the
 * switch listener first, so they do not reach the ToggleListener.
 */
package com.velledex.cacheengine.app.main.settings.feature;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.settings.preference.PreferenceStyler;
import app.ui.theme.BrandingStyler;
import app.settings.features.ToggleListener;
import app.resources.ViewIds;

public class CustomFeatureSwitchPreference extends Preference implements CompoundButton.OnCheckedChangeListener, PreferenceStyler {
    public boolean checked = false;
    public Switch switchView;
    public ToggleListener checkListener;
    public String title;
    public String status;
    public String dividerColor;
    public TextView nameView;
    public TextView statusView;
    public View dividerView;
    public String textColor;
    /**
     * getView tints the switch only when both colours are non-zero; zero, the field default,
     * leaves the switch untinted.
     */
    public int enabledColor;
    public int disabledColor;

    @TargetApi(21)
    public CustomFeatureSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomFeatureSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFeatureSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFeatureSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View row = super.getView(convertView, parent);
        switchView = (Switch) row.findViewById(ViewIds.switch_enabled);
        nameView = (TextView) row.findViewById(ViewIds.txt_feature_name);
        statusView = (TextView) row.findViewById(ViewIds.txt_feature_status);
        dividerView = row.findViewById(ViewIds.line_break);

        nameView.setText(this.title);
        statusView.setText(this.status);
        // Detaching the listener while the stored state is restored keeps a rebind from being
        // reported as a user toggle.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(this);
        if (enabledColor != 0 && disabledColor != 0) {
            BrandingStyler.tintSwitch(switchView, enabledColor, disabledColor);
        }

        // Both colours are parsed with Color.parseColor, so textColor and dividerColor must hold
        // strings it accepts, such as "#RRGGBB", before the row is bound.
        setForegroundColor(textColor);
        setDividerColor(dividerColor);

        // Clicking anywhere on the row clicks the switch, which flips it and so fires
        // onCheckedChanged with the new state.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSwitch(CustomFeatureSwitchPreference.this).performClick();
            }
        });
        return row;
    }

    /**
     * Returns the switch of the given preference.
     */
    public static Switch getSwitch(CustomFeatureSwitchPreference preference) {
        // Returns null until getView has run for this preference.
        return preference.switchView;
    }

        @Override
    public void setForegroundColor(String color) {
            this.textColor = color;
        // Before the row is bound, only the field is set; the colour is applied on the next
        // getView.
        if (nameView != null && statusView != null) {
            nameView.setTextColor(Color.parseColor(color));
            statusView.setTextColor(Color.parseColor(textColor));
        }
    }

    public void setDisabledColor(final int color) {
        this.disabledColor = color;
    }

    public void setEnabledColor(final int color) {
        this.enabledColor = color;
    }

    @Override
    public void setTextSizes(final float titleSz, final float statusSz) {
    }
    /**
     * Updates the field and any bound switch without calling the ToggleListener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (switchView != null) {
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(this.checked);
            switchView.setOnCheckedChangeListener(this);
        }
    }

    public void setTitleText(final String title) {
        this.title = title;
        if (nameView != null) {
            nameView.setText(this.title);
        }
    }
    public void setStatusText(final String status) {
        this.status = status;
        if (statusView != null) {
            statusView.setText(this.status);
        }
    }

    public void setDividerColor(final String color) {
        this.dividerColor = color;
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.parseColor(color));
        }
    }

    public void setCheckListener(final ToggleListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Toggles made while no listener is set are dropped, not queued.
        if (checkListener == null) return;
        checkListener.onToggled(b);
    }
}
