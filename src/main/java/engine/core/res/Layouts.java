package engine.core.res;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class Layouts {
    public static final int activity_webview_mobo = R.layout.activity_webview_mobo;

    private Layouts() {
    }
}
