/*
 * Provides the shared card shell for graph fragments: a subclass supplies the layout id,
 * onCreateView inflates it, and bindViews caches the card, title, chart container, no-data and
 * loading views in public fields. Callers set timeFrame before the view is created, because
 * onViewCreated reads it to choose the localized trend title. Colors are read from the global
 * branding config on each call, and a subclass builds a chart view and passes it to setChartView,
 * which replaces whatever the container held. onGraphOptionChanged, onChartReady and onChartHidden
 * are empty here; setGraphOption is the only shown caller of the first.
 */
package e.g.o.app.cache.feature.secondary.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.resources.ViewIds;
import app.mvp.base.ActivityFragment;
import app.mvp.base.BaseView;
import app.color.ColorUtils;

public abstract class BaseGraphCardFragment extends ActivityFragment implements BaseView {

    /**
     * Filled by bindViews; a view whose id is missing from the subclass layout stays null, since
     * findViewById returns null for unknown ids.
     */
    public CardView cardView;
    public TextView typeAndTimeText;
    public TextView titleText;
    public LinearLayout chartParent;
    public View noDataView;
    public ImageView noDataImage;
    public View loadingView;
    public TextView loadingText;

    /**
     * timeFrame uses the 0–3 codes handled in onViewCreated; both fields are 0 until their setters
     * run, so an unset timeFrame gives the one-day title.
     */
    public int timeFrame;
    public int graphOption;

    public interface GraphCallback {
        void onComplete();
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        Bundle savedInstanceState
    ) {
        // Inflates through the fragment's own inflater rather than the parameter. attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        final View view = getLayoutInflater().inflate(getLayoutResId(), container, false);
        bindViews(view);
        return view;
    }

    public abstract int getLayoutResId();

    public void bindViews(View view) {
        cardView = view.findViewById(ViewIds.v_background);
        typeAndTimeText = view.findViewById(ViewIds.txt_graph_type_and_time);
        titleText = view.findViewById(ViewIds.txt_graph_title);
        chartParent = view.findViewById(ViewIds.chart_parent);
        noDataView = view.findViewById(ViewIds.v_no_data);
        noDataImage = view.findViewById(ViewIds.img_no_data);
        loadingView = view.findViewById(ViewIds.v_loading);
        loadingText = view.findViewById(ViewIds.txt_loading);
    }

    /**
     * Looked up fresh on each call, so every color and grid getter reflects the current global
     * config rather than a value captured when the fragment was created.
     */
    public BrandingConfig getBrandingConfig() {
        return MoboConfigInstance.get().getGlobal().getBrandingConfig();
    }

    public String getGraphBackgroundColorHex() {
        return getBrandingConfig().getGraphBackgroundColorHex();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Time frames: 0 = day, 1 = week, 2 = month, 3 = all time; anything else leaves the text unchanged
        String customizableString;
        switch (timeFrame) {
            case 0:
                customizableString = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.oneDayTrend.name());
                break;

            case 1:
                customizableString = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.oneWeekTrend.name());
                break;

            case 2:
                customizableString = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.oneMonthTrend.name());
                break;

            case 3:
                customizableString = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.allTimeTrend.name());
                break;

            default:
                return;
        }

        // typeAndTimeText is bound by now because onViewCreated runs after onCreateView has called
        // bindViews.
        setTitle(customizableString);
    }

    public String getGraphForegroundColorHex() {
        return getBrandingConfig().getGraphForegroundColorHex();
    }

    public int getChartWidth() {
        // Converts 220 dp to pixels and uses 500 for any result under 330. For example, density
        // 1.0 gives 220 and therefore 500, density 1.5 gives exactly 330 and keeps it, and density
        // 2.0 gives 440.
        int width = (int) (220F * requireContext().getResources().getDisplayMetrics().density);

        if (width < 330) {
            width = 500;
        }

        return width;
    }

    public int getGraphOption() {
        return graphOption;
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public boolean isShowYGrid() {
        return getBrandingConfig().isGraphShowYGrid();
    }

    public void setGraphOption(final int graphOption) {
        // The hook fires only on a real change. Setting 1 when the option is 0 calls
        // onGraphOptionChanged(1), and setting 1 again does nothing. The field is updated first,
        // so getGraphOption inside the hook already returns the new value.
        final boolean dirty = this.graphOption != graphOption;
        this.graphOption = graphOption;
        if (dirty) {
            onGraphOptionChanged(graphOption);
        }
    }

    public void setChartVisible(boolean show) {
        // Returns quietly when the view has not been bound, which is before onCreateView or when
        // the layout lacks the chart container id.
        if (chartParent == null) {
            return;
        }
        chartParent.setVisibility(show ? View.VISIBLE : View.GONE);
        typeAndTimeText.setVisibility(show ? View.VISIBLE : View.GONE);
        titleText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Final so the null-guarded visibility logic stays fixed; subclasses change the no-data
     * behaviour by overriding showNoData instead.
     */
    public final void setNoDataVisible(boolean visible) {
        if (noDataView == null) {
            return;
        }

        noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showNoData(boolean show) {
        setNoDataVisible(show);
    }

    public void onGraphOptionChanged(int graphOption) {
    }

    public void onChartReady() {
    }

    public void onChartHidden() {
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    public void setTitle(String title) {
        typeAndTimeText.setText(title);
    }

    @Override
    public void setBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a hex string it can't parse. The
        // same background is given to the card and to the no-data and loading overlays so that
        // they match.
        int colorRgb = Color.parseColor(getGraphBackgroundColorHex());
        cardView.setCardBackgroundColor(colorRgb);
        noDataView.setBackgroundColor(colorRgb);
        loadingView.setBackgroundColor(colorRgb);
    }

    /**
     * Old chart views are removed first so repeated draws do not stack charts; a null chartView
     * just leaves the container empty.
     */
    public void setChartView(View chartView) {
        chartParent.removeAllViews();
        if (null != chartView) {
            // The chart view gets the card's background color so the drawn chart blends with the
            // card behind it.
            chartView.setBackgroundColor(Color.parseColor(getGraphBackgroundColorHex()));
            chartParent.addView(chartView);
        }
    }

    @Override
    public void setTextColors(String title, String subtitle, String normalReportUri) {
        // Applies the branding foreground color to the time-frame text and the loading text, fills
        // the loading text from localized config, and tints the no-data image with the
        // inactive-toggle color.
        int foreground = Color.parseColor(getGraphForegroundColorHex());
        typeAndTimeText.setTextColor(foreground);
        loadingText.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.loading.name()));
        loadingText.setTextColor(foreground);
        ColorUtils.tintImageView(noDataImage, Color.parseColor(getBrandingConfig().getGraphToggleInactiveBackgroundColHex()));
    }

}
