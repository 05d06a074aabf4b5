package app.welviza;

import app.billing.product.DeviceInfo;

/**
 * Helpers of the front screen's view shared with the setup wizard and the simple screens.
 */
public class WelviZaView {
    /** Returned when the app has no toolbar logo; callers hide the toolbar instead. */
    public static final int NO_LOGO = -100;

    /**
     * The toolbar logo drawable, the variant drawn on the coloured toolbar (the home screen uses
     * the other one), or {@link #NO_LOGO} when the app has none.
     */
    public static int contrastTextColor(DeviceInfo clientContext) {
        int logo = clientContext.resolveState(false);
        return logo != 0 ? logo : NO_LOGO;
    }
}
