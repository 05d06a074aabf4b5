package app.core.res;

import com.dish.secure.R;

/** Styleable attribute ids of the app's resources, as aapt numbers them in R. */
public final class StyleableRes {
    public static final int[] SeekBarPreferenceCustom = R.styleable.SeekBarPreferenceCustom;
    public static final int SeekBarPreferenceCustom_max = R.styleable.SeekBarPreferenceCustom_max;
    public static final int SeekBarPreferenceCustom_min = R.styleable.SeekBarPreferenceCustom_min;
    public static final int SeekBarPreferenceCustom_progressTextSuffix = R.styleable.SeekBarPreferenceCustom_progressTextSuffix;

    private StyleableRes() {
    }
}
