package com.velledex.cacheengine.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

/**
 * The on/off row of the simple Secure Wi-Fi screen (automatic or manual protection).
 */
public class WelviZaSwitchPreference extends SwitchPreference {

    public WelviZaSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WelviZaSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelviZaSwitchPreference(Context context) {
        super(context);
    }
}
