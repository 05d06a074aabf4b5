/*
 * Draws a chart legend entry for an app: a color swatch, an app icon and a tooltip label. The
 * color comes from a hex string, and setLegendApp fills the icon and label from the installed
 * package. setAppIcon switches the entry into a grouped "other" state whose label replaces any app
 * name. Each setter binds the child views lazily because they may not exist yet when the
 * constructor runs. Each label change ends in showLabel, which also makes a plain tap show the
 * tooltip.
 */
package com.velledex.cacheengine.app.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.TooltipCompat;

import com.velledex.common.config.LocalizedTextConfig;

import core.platform.app.usage.charts.legend.AppIconLoader;
import core.platform.res.Drawables;
import core.platform.res.Ids;

public class CustomAppLegendLabelView extends RelativeLayout {
    /**
     * When true, showLabel replaces legendLabel with the localized singular "other" text.
     */
    public boolean hasApp = false;
    public View colorView;
    public ImageView appIcon;
    public String legendLabel;

    public CustomAppLegendLabelView(Context context) {
        super(context);
        bindViews();
    }

    public CustomAppLegendLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public CustomAppLegendLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews();
    }

    /**
     * Children inflated from XML are added after the constructor runs, so these lookups can return
     * null; the setters call this again while their view is still null.
     */
    public final void bindViews() {
        colorView = findViewById(Ids.v_app_col);
        appIcon = (ImageView) findViewById(Ids.img_app_icon);
    }

    public final void showLabel() {
        if (hasApp) {
            legendLabel =
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.otherSingular.name());
        }
        TooltipCompat.setTooltipText(this, legendLabel);
        // A tap is turned into a long click so the text shown by TooltipCompat.setTooltipText appears on a plain tap as
        // well.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performLongClick();
            }
        });
    }

    /**
     * With otherFlag false, only hasApp is cleared, and icon visibility and label stay as they
     * were.
     */
    public void setAppIcon(boolean otherFlag, String specialApp) {
        if (appIcon == null) {
            bindViews();
        }
        hasApp = otherFlag;
        if (hasApp) {
            appIcon.setVisibility(View.VISIBLE);
            // Loads the icon for specialApp through AppIconLoader, passing ic_app_others as a
            // drawable resource.
            AppIconLoader.loadIcon(appIcon, Drawables.ic_app_others, specialApp);
            showLabel();
        }
    }

    public void setColorHex(String colorHex) {
        if (colorView == null) {
            bindViews();
        }
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException otherwise.
        colorView.setBackgroundColor(Color.parseColor(colorHex));
    }

    public void setLegendApp(String appName) {
        if (appIcon == null) {
            bindViews();
        }
        try {
            // appName is used as a package name for both the icon lookup and the label lookup.
            Drawable icon = getContext().getPackageManager().getApplicationIcon(appName);
            appIcon.setImageDrawable(icon);

            ApplicationInfo info =
                    getContext().getPackageManager().getApplicationInfo(appName, PackageManager.GET_META_DATA);
            legendLabel = (String) (info != null ?
                    getContext().getPackageManager().getApplicationLabel(info) : "Unknown");
        } catch (PackageManager.NameNotFoundException e) {
            // For an unknown package, the entry shows the default system icon and uses the raw
            // package name as its label.
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
            legendLabel = appName;
        }
        // If hasApp is already true, showLabel replaces the label just found with the "other"
        // text.
        showLabel();
    }
}
