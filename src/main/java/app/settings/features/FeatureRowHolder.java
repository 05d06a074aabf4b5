/*
 * Holds the views of one feature row, found by id under a root view once, and passes user input on
 * to listeners that can be set later. The switch reports through this object's onCheckedChanged,
 * while the icon and the learn-more text use their own click handlers. Each dispatch is skipped
 * while its listener is null, so listeners may be attached after construction or left unset. The
 * styling setters take color strings that Color.parseColor turns into ints; an unparseable string
 * throws IllegalArgumentException. setChecked changes the switch without reporting to the toggle
 * listener.
 */
package app.settings.features;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.color.ColorUtils;
import app.resources.ViewIds;
import app.ui.theme.BrandingStyler;

public class FeatureRowHolder implements CompoundButton.OnCheckedChangeListener {
    public Switch toggleSwitch;
    public ImageView settingsIcon;
    public TextView featureNameView;
    public TextView descriptionView;
    public TextView learnMoreView;
    public View lineBreak;
    public View verticalDivider;

    public ToggleListener toggleListener;
    public IconClickListener iconClickListener;
    public LearnMoreListener learnMoreListener;

    public FeatureRowHolder(View root) {
        // Each cast assumes the view under that id has the stated widget type, or a
        // ClassCastException is thrown here; an id missing from the layout leaves a null that
        // fails at the first use below.
        toggleSwitch = (Switch) root.findViewById(ViewIds.switch_enabled);
        settingsIcon = (ImageView) root.findViewById(ViewIds.img_settings_icon);
        featureNameView = (TextView) root.findViewById(ViewIds.txt_feature_name);
        descriptionView = (TextView) root.findViewById(ViewIds.txt_description);
        learnMoreView = (TextView) root.findViewById(ViewIds.txt_learn_more);
        lineBreak = root.findViewById(ViewIds.line_break);
        verticalDivider = root.findViewById(ViewIds.v_vertical_divider);

        // The holder itself is the switch's listener, and setChecked detaches and reattaches this
        // same object, so no other listener should be registered on the switch directly.
        toggleSwitch.setOnCheckedChangeListener(this);

        learnMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so a listener set after construction,
                // or replaced on rebind, is the one that gets called.
                if (learnMoreListener == null) return;
                learnMoreListener.onClick3();
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener == null) return;
                iconClickListener.onClick2();
            }
        });
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setDescriptionColor(String appearanceColor) {
        descriptionView.setTextColor(Color.parseColor(appearanceColor));
    }

    public void setFeatureName(String featureName) {
        featureNameView.setText(featureName);
    }
    public void setFeatureNameColor(String appearanceColor) {
        featureNameView.setTextColor(Color.parseColor(appearanceColor));
    }

    public void setIconClickListener(IconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public void setLearnMore(String learnMore) {
        learnMoreView.setText(learnMore);
    }
    public void setLearnMoreColor(String appearanceColor) {
        learnMoreView.setTextColor(Color.parseColor(appearanceColor));
    }
    public void setLearnMoreVisible(boolean shown) {
        // INVISIBLE keeps the text's space in the layout, whereas setIconVisible uses GONE and
        // lets the icon's space collapse.
        learnMoreView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDividerColor(String colorHex) {
        // Both dividers get the same parsed int; for example "#CCCCCC" colors the horizontal and
        // the vertical line alike.
        lineBreak.setBackgroundColor(Color.parseColor(colorHex));
        verticalDivider.setBackgroundColor(Color.parseColor(colorHex));
    }

    public void setLearnMoreListener(LearnMoreListener learnMoreListener) {
        this.learnMoreListener = learnMoreListener;
    }

    public void setIconTint(String colorHex) {
        int color = Color.parseColor(colorHex);
        ColorUtils.tintImageView(this.settingsIcon, color);
    }

    public void setIconVisible(boolean shown) {
        settingsIcon.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }


    /**
     * Called for user taps and for any checked change made on the switch directly, but not for
     * changes made through setChecked below, which unhooks this listener first.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (toggleListener == null) return;
        toggleListener.onToggled(isChecked);
    }

    public void setChecked(boolean checked) {
        // avoid triggering the listener
        toggleSwitch.setOnCheckedChangeListener(null);
        toggleSwitch.setChecked(checked);
        // Reattaching must come after setChecked, because CompoundButton notifies its listener
        // synchronously inside setChecked; once reattached, later user taps reach the toggle
        // listener again.
        toggleSwitch.setOnCheckedChangeListener(this);
    }

    public void setSwitchColors(String activeHex, String inactiveHex) {
        int active = Color.parseColor(activeHex);
        int inactive = Color.parseColor(inactiveHex);
        BrandingStyler.tintSwitch(toggleSwitch, active, inactive);
    }

    public void setSwitchVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the switch is
        // shown.
        toggleSwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called from the icon's click handler with no arguments; the clicked view is not passed on.
     */
    public interface IconClickListener {
        void onClick2();
    }

    public interface LearnMoreListener {
        void onClick3();
    }

}
