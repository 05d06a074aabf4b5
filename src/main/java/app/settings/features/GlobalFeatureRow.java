/*
 * Wraps the header row's status text, its switch and two dividers, found by id under a root view.
 * Every checked change of the switch goes to a ToggleListener that can be set at any time. Unlike
 * FeatureRowHolder, setSwitchChecked does not unhook the listener, so a change made from code is
 * reported like a user tap whenever the checked state really changes. The color setters parse
 * strings with Color.parseColor, which throws IllegalArgumentException on an unparseable value.
 */
package app.settings.features;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.resources.ViewIds;
import app.ui.theme.BrandingStyler;

public class GlobalFeatureRow {
    public final TextView statusView;
    public final Switch toggleSwitch;
    public final View lineBreakTop;
    public final View lineBreakBottom;

    /**
     * Replaced on each bind; whichever listener is set when the switch changes is the one called.
     */
    public ToggleListener globalListener;

    public GlobalFeatureRow(View root) {
        this.statusView = root.findViewById(ViewIds.txt_global);
        this.toggleSwitch = root.findViewById(ViewIds.switch_enabled);
        this.lineBreakTop = root.findViewById(ViewIds.v_line_break_top);
        this.lineBreakBottom = root.findViewById(ViewIds.line_break_bottom);

        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null listener drops the change, so toggles before setGlobalListener is called
                // are not reported.
                if (globalListener == null) return;
                globalListener.onToggled(isChecked);
            }
        });

    }

    public void setDescription(String description) {
    }

    public void setDividerColor(String colorHex) {
        int color = Color.parseColor(colorHex);
        // One parsed int colors both dividers, e.g. "#DDDDDD" is applied to the top and the bottom
        // line alike.
        lineBreakTop.setBackgroundColor(color);
        lineBreakBottom.setBackgroundColor(color);
    }

    public void setGlobalListener(ToggleListener globalListener) {
        this.globalListener = globalListener;
    }

    public void setSwitchColors(String activeHex, String inactiveHex) {
        int active = Color.parseColor(activeHex);
        int inactive = Color.parseColor(inactiveHex);
        BrandingStyler.tintSwitch(toggleSwitch, active, inactive);
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    public void setStatusColor(String colorHex) {
        statusView.setTextColor(Color.parseColor(colorHex));
    }

    public void setSwitchChecked(boolean checked) {
        toggleSwitch.setChecked(checked);
    }
}
