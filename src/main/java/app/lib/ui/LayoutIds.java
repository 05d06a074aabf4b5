package app.lib.ui;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class LayoutIds {
    public static final int permission_request_dialog = R.layout.permission_request_dialog;

    private LayoutIds() {
    }
}
