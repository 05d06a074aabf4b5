package app.reminder;

import com.dish.secure.R;

/** View ids of the app's resources, as aapt numbers them in R. */
public final class ReminderViewIds {
    public static final int ok_button = R.id.ok_button;
    public static final int show_again = R.id.show_again;

    private ReminderViewIds() {
    }
}
