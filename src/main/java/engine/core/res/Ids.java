package engine.core.res;

import com.dish.secure.R;

/** View ids of the app's resources, as aapt numbers them in R. */
public final class Ids {
    public static final int action_open_in_browser = R.id.action_open_in_browser;
    public static final int progress_bar = R.id.progress_bar;
    public static final int web_view = R.id.web_view;

    private Ids() {
    }
}
