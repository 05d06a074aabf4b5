package core.platform.res;

import com.dish.secure.R;

/** View ids of the app's resources, as aapt numbers them in R. */
public final class Ids {
    public static final int action_report_problem = R.id.action_report_problem;
    public static final int appbar_layout = R.id.appbar_layout;
    public static final int icon = R.id.icon;
    public static final int img_app_icon = R.id.img_app_icon;
    public static final int img_legend_col = R.id.img_legend_col;
    public static final int logo_image = R.id.logo_image;
    public static final int simple_lanrilix_activity_mb = R.id.simple_lanrilix_activity_mb;
    public static final int simple_lanrilix_activity_performance_percentage = R.id.simple_lanrilix_activity_performance_percentage;
    public static final int simple_lanrilix_bytes_mb = R.id.simple_lanrilix_bytes_mb;
    public static final int text = R.id.text;
    public static final int txt_boosted_by_cellular = R.id.txt_boosted_by_cellular;
    public static final int txt_legend_value = R.id.txt_legend_value;
    public static final int v_app_col = R.id.v_app_col;

    private Ids() {
    }
}
