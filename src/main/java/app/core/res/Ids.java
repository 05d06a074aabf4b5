package app.core.res;

import com.dish.secure.R;

/** View ids of the app's resources, as aapt numbers them in R. */
public final class Ids {
    public static final int action_search = R.id.action_search;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int dialog_description = R.id.dialog_description;
    public static final int dialog_title_icon = R.id.dialog_title_icon;
    public static final int dialog_title_text = R.id.dialog_title_text;
    public static final int do_not_warn_list_item_text = R.id.do_not_warn_list_item_text;
    public static final int do_not_warn_list_listview = R.id.do_not_warn_list_listview;
    public static final int do_not_warn_list_text_id = R.id.do_not_warn_list_text_id;
    public static final int do_not_warn_list_toolbar = R.id.do_not_warn_list_toolbar;
    public static final int remove_from_do_not_warn_dialog_cancel_button = R.id.remove_from_do_not_warn_dialog_cancel_button;
    public static final int remove_from_do_not_warn_dialog_forget_button = R.id.remove_from_do_not_warn_dialog_forget_button;
    public static final int remove_from_do_not_warn_dialog_title_text = R.id.remove_from_do_not_warn_dialog_title_text;
    public static final int search_src_text = R.id.search_src_text;

    private Ids() {
    }
}
