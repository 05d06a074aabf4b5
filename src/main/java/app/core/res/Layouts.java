package app.core.res;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class Layouts {
    public static final int dialog_title = R.layout.dialog_title;
    public static final int do_not_warn_list = R.layout.do_not_warn_list;
    public static final int do_not_warn_list_item = R.layout.do_not_warn_list_item;
    public static final int remove_from_do_not_warn_dialog = R.layout.remove_from_do_not_warn_dialog;
    public static final int remove_from_do_not_warn_dialog_title = R.layout.remove_from_do_not_warn_dialog_title;
    public static final int secure_wifi_down_notification = R.layout.secure_wifi_down_notification;
    public static final int two_button_dialog = R.layout.two_button_dialog;
    public static final int vpn_prompt_activity = R.layout.vpn_prompt_activity;

    private Layouts() {
    }
}
