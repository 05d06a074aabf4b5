package com.velledex.cacheengine.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * PreferenceCategory whose heading takes the branding main colour and whose row is underlined
 * with the divider colour.
 */
public class BrandedPreferenceCategory extends PreferenceCategory {
    public String mainColor;
    public String dividerColor;

    public BrandedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainColor(String hexColor) {
        mainColor = hexColor;
        notifyChanged();
    }

    public void setDividerColor(String hexColor) {
        dividerColor = hexColor;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        if (mainColor != null && title != null) {
            title.setTextColor(Color.parseColor(mainColor));
        }
        if (dividerColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A thin line of the divider colour along the bottom of the heading row.
            LayerDrawable line = new LayerDrawable(new Drawable[] {new ColorDrawable(Color.parseColor(dividerColor))});
            line.setLayerGravity(0, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            line.setLayerHeight(0, Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)));
            view.setBackground(line);
        }
    }
}
