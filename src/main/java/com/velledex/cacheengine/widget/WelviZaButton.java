package com.velledex.cacheengine.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One feature tile of the old UI front screen: a title, a description, an on/off state line and a
 * next-item arrow. Tiles that cannot be opened hide the arrow.
 */
public class WelviZaButton extends LinearLayout {
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView stateView;
    public final ImageView nextItemView;
    public boolean active;

    public WelviZaButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionView = new TextView(context);
        stateView = new TextView(context);
        texts.addView(titleView);
        texts.addView(descriptionView);
        texts.addView(stateView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        nextItemView = new ImageView(context);
        nextItemView.setImageResource(android.R.drawable.ic_media_play);
        addView(nextItemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** An empty or null description hides the description line. */
    public void setDescription(CharSequence description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public CharSequence getDescription() {
        return descriptionView.getText();
    }

    public void setActive(boolean active, CharSequence stateText) {
        this.active = active;
        stateView.setText(stateText);
        stateView.setTextColor(active ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x9E, 0x9E, 0x9E));
    }

    public boolean isActive() {
        return active;
    }

    public void setNextItemVisible(boolean visible) {
        nextItemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isNextItemVisible() {
        return nextItemView.getVisibility() == View.VISIBLE;
    }
}
