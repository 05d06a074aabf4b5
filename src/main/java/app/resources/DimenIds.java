package app.resources;

/** Dimension ids of the app's resources, as aapt numbers them in R. */
public final class DimenIds {
    public static final int _12ssp = R.dimen._12ssp;
    public static final int _14ssp = R.dimen._14ssp;
    public static final int bottom_bar_txt_active_small = R.dimen.bottom_bar_txt_active_small;
    public static final int bottom_bar_txt_inactive_small = R.dimen.bottom_bar_txt_inactive_small;
    public static final int graph_margin_bottom_no_labels = R.dimen.graph_margin_bottom_no_labels;
    public static final int graph_margin_bottom_vertical_labels = R.dimen.graph_margin_bottom_vertical_labels;
    public static final int graph_margin_side_axis_end = R.dimen.graph_margin_side_axis_end;
    public static final int graph_margin_side_axis_start = R.dimen.graph_margin_side_axis_start;
    public static final int graph_margin_side_no_axis = R.dimen.graph_margin_side_no_axis;
    public static final int graph_margin_top = R.dimen.graph_margin_top;
    public static final int graph_margin_top_axis = R.dimen.graph_margin_top_axis;
    public static final int graph_xaxis_txt_large = R.dimen.graph_xaxis_txt_large;
    public static final int graph_xaxis_txt_small = R.dimen.graph_xaxis_txt_small;
    public static final int setup_wiz_button_width = R.dimen.setup_wiz_button_width;
    public static final int setup_wiz_preferences_text_size = R.dimen.setup_wiz_preferences_text_size;
    public static final int setup_wiz_small_margin = R.dimen.setup_wiz_small_margin;

    private DimenIds() {
    }
}
