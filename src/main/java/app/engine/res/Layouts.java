package app.engine.res;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class Layouts {
    public static final int permission_request_dialog = R.layout.permission_request_dialog;

    private Layouts() {
    }
}
