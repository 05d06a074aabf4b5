package app.reminder;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class ReminderLayoutRes {
    public static final int incompatability_dialog = R.layout.incompatability_dialog;

    private ReminderLayoutRes() {
    }
}
