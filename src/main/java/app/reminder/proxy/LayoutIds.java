package app.reminder.proxy;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class LayoutIds {
    public static final int activity_method_test = R.layout.activity_method_test;

    private LayoutIds() {
    }
}
