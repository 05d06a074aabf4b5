/*
 * Draws a chart legend entry with a name beside a color swatch, where the name is also shown as a
 * tooltip on tap. Each setter binds the child views lazily because they may be missing when the
 * constructor runs.
 */
package com.velledex.cacheengine.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import core.platform.res.Ids;

public class CustomLegendLabelView extends RelativeLayout {
    public TextView valueText;
    public ImageView colorView;

    public CustomLegendLabelView(Context context) {
        super(context);
        bindViews();
    }

    public CustomLegendLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public CustomLegendLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews();
    }

    /**
     * Returns null for children not yet added, which is why each setter checks its view and
     * rebinds.
     */
    public final void bindViews() {
        valueText = (TextView) findViewById(Ids.txt_legend_value);
        colorView = (ImageView) findViewById(Ids.img_legend_col);
    }

    /**
     * A tap is routed to a long click so the text shown by TooltipCompat.setTooltipText appears on a plain tap.
     */
    public final void showTooltip(String title) {
        TooltipCompat.setTooltipText(this, title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performLongClick();
            }
        });
    }

    public void setLegendColor(String hex) {
        if (colorView == null) {
            bindViews();
        }
        // hex must parse with Color.parseColor, for example "#00FF00"; otherwise an
        // IllegalArgumentException is thrown.
        colorView.setBackgroundColor(Color.parseColor(hex));
    }

    public void setLegendName(String text) {
        if (valueText == null) {
            bindViews();
        }
        valueText.setText(text);
        // The tooltip text always matches the shown name, and each call replaces both.
        showTooltip(text);
    }

    public void setLegendNameTextColor(String hex) {
        if (valueText == null) {
            bindViews();
        }
        // Throws IllegalArgumentException for a string Color.parseColor cannot read, leaving the
        // text color unchanged.
        int color = Color.parseColor(hex);
        valueText.setTextColor(color);
    }
}
