/*
 * Draws a single-series bar chart for one time frame inside a graph card, with a legend built from
 * the series title and color. Loading runs off the UI thread: onChartHidden starts a thread
 * running loadRunnable, and scheduleLoad skips overlapping loads and calls loadChartData.
 * loadChartData calls the subclass's fetchChartData under a lock, with finishScheduledLoad as the
 * callback. finishScheduledLoad renders on the UI thread when the fragment is alive, or otherwise
 * defers the load to onResume. renderChart picks a draw method by time frame, and each one calls
 * drawBarChart, which builds the renderer, dataset and legend.
 */
package e.g.o.app.cache.feature.secondary.graph;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.velledex.cacheengine.app.view.CustomAppLegendLabelView;
import com.velledex.cacheengine.app.view.CustomLegendLabelView;
import com.velledex.cacheengine.app.view.FlowLayout;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.settings.StringUtils;
import app.resources.DimenIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.slf4j.Logger;

public abstract class BaseBarGraphFragment extends BaseGraphCardFragment {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BaseBarGraphFragment.class.getSimpleName());

    /**
     * Last requested legend visibility, reapplied at the end of every drawBarChart.
     */
    public boolean legendVisible = true;

    /**
     * loadOnResume defers a load until onResume. hasLoadedData records that a load has started at
     * least once, and it decides whether the loading indicator shows.
     */
    public boolean loadOnResume = false;
    public boolean hasLoadedData = false;

    /**
     * Serializes fetchChartData calls across loading threads.
     */
    public final Object lock = new Object();
    public View legendHolder;
    public ViewGroup legendContainer;
    public FlowLayout legendFlow;
    /**
     * Set when a load starts and cleared only in finishScheduledLoad; while it is true,
     * scheduleLoad returns without fetching.
     */
    public boolean loadScheduled = false;

    /**
     * Number of data sets: 0 makes renderChart show the no-data state, and the default of 1 always
     * draws.
     */
    public int getDataCount() {
        return 1;
    }

    public abstract boolean hasData();

    public abstract void fetchChartData(GraphCallback callback);

    public abstract List<XYSeries> getTimeFrameEntries(int graphOption);

    public abstract XYSeries getChartData(int seriesIndex, int graphOption);

    /**
     * Runs on the thread started by onChartHidden.
     */
    public Runnable loadRunnable = this::scheduleLoad;

    /**
     * Callback given to fetchChartData. It clears the in-flight flag first, so a later load can
     * start. It then renders on the UI thread, or, if the fragment is no longer alive, asks for a
     * reload on the next resume.
     */
    private void finishScheduledLoad() {
        loadScheduled = false;
        if (isAlive()) {
            getActivity().runOnUiThread(this::renderChart);
        } else {
            requestLoadOnResume();
        }
    }

    private void scheduleLoad() {

        if (loadScheduled) {

            // Prevent overlapping loads
            return;
        }
        loadScheduled = true;
        loadChartData(this::finishScheduledLoad);
    }

    public abstract boolean shouldShowYAxis();

    /**
     * Labels of the time buckets for the given time frame, in order. drawBarChart uses them as
     * x-axis text labels, placing label i at x = i.
     */
    public List<String> getLegendNames(int timeFrame) {
        TimeBuckets buckets = TrendChartUtils.toRangeMode(timeFrame);
        List<String> legendLabels = new ArrayList<>(buckets.getBuckets().size());
        for (UsageChartBuilder.TimeBucket bucket : buckets.getBuckets()) {
            legendLabels.add(bucket.getLabel());
        }
        return legendLabels;
    }

    public boolean useAppLegend() {
        return false;
    }

    /**
     * 0 selects legendContainer and 1 selects legendFlow, both for getLegendContainer and for
     * setLegendVisibility.
     */
    public int getLegendMode() {
        return 0;
    }

    /**
     * Upper x bound per time frame: 0 gives 24, 1 gives 7, 2 gives 4 and 3 gives 12. With
     * getXAxisMin at -1, the time frame 1 axis spans -1 to 7. Any other value throws
     * IllegalStateException.
     */
    public int getXAxisMax() {

        int axisMax;

        switch (getTimeFrame()) {

            case 0:
                axisMax = 24;
                break;
            case 1:
                axisMax = 7;
                break;
            case 2:
                axisMax = 4;
                break;
            case 3:
                axisMax = 12;
                break;
            default:
                throw new IllegalStateException("BaseBarGraphFragment.getXAxisMax() timeframe not valid: " + getTimeFrame());
        }
        return axisMax;
    }

    /**
     * Loads the chart data content
     */
    public final void loadChartData(final GraphCallback callback) {

        // Only one thread fetches the chart data at a time
        synchronized (lock) {
            fetchChartData(callback);
        }
    }

    /**
     * Returns without drawing when the fragment is not alive. Otherwise it hides the loading
     * indicator and either shows the no-data state or draws the chart for getTimeFrame.
     * setChartVisible also toggles the legend.
     */
    public final void renderChart() {
        if (!isAlive()) {
            return;
        }
        setLoadingVisible(false);

        if (getDataCount() == 0) {
            LOGGER.debug("Chart: timeFrame={} showing no data", getTimeFrame());
            setChartVisible(false);
            showNoData(true);
        } else {
            setChartVisible(true);
            showNoData(false);

            switch (getTimeFrame()) {
                case 0:
                    drawLast24HoursChart();
                    break;
                case 1:
                    drawLast7DaysChart();
                    break;
                case 2:
                    drawLast4WeeksChart();
                    break;
                case 3:
                    drawAllTimeChart();
                    break;
                default:
                    Asserts.assertWithMessage(false, "Not possible");
            }
        }
    }

    public void renderLegend(List<Pair<String, String>> legendData) {
        if (useAppLegend()) {
            renderAppLegend(legendData);
        } else {
            renderLegendLabels(legendData);
        }
    }

    /**
     * Clears the container and adds one label per entry. An entry with an empty name or color is
     * inflated but not added.
     */
    public final void renderLegendLabels(List<Pair<String, String>> legendData) {
        ViewGroup container = getLegendContainer();

        container.removeAllViews();

        CustomLegendLabelView legendLabel;
        LayoutInflater inflater = getLayoutInflater();

        for (Pair<String, String> dataItem : legendData) {
            legendLabel = (CustomLegendLabelView) inflater.inflate(LayoutRes.custom_graph_legend_label_and_col, null);

            if (StringUtils.isNullOrEmpty(dataItem.first) || StringUtils.isNullOrEmpty(dataItem.second)) {
                continue;
            }

            legendLabel.setLegendName(dataItem.first);
            legendLabel.setLegendColor(dataItem.second);

            legendLabel.setLegendNameTextColor(getGraphForegroundColorHex());
            container.addView(legendLabel);
        }
    }

    /**
     * The holder follows visible. The list container shows only in legend mode 0 and the flow
     * layout only in mode 1.
     */
    public void setLegendVisibility(boolean visible) {
        legendVisible = visible;
        if (legendHolder != null) {
            legendHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (legendContainer != null) {
            legendContainer.setVisibility(visible && getLegendMode() == 0 ? View.VISIBLE : View.GONE);
        }
        if (legendFlow != null) {
            legendFlow.setVisibility(visible && getLegendMode() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public ViewGroup getLegendContainer() {
        return getLegendMode() == 0 ? legendContainer : legendFlow;
    }

    /**
     * Uses the same skipping rule as renderLegendLabels. The icon depends on whether the name
     * equals the "other" label, ignoring case, and on the color hex.
     */
    public final void renderAppLegend(List<Pair<String, String>> legendData) {
        ViewGroup container = getLegendContainer();

        container.removeAllViews();
        CustomAppLegendLabelView appLegendLabel;
        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < legendData.size(); i++) {

            Pair<String, String> dataItem = legendData.get(i);

            appLegendLabel = (CustomAppLegendLabelView) inflater.inflate(LayoutRes.custom_graph_legend_app_side, null);

            if (StringUtils.isNullOrEmpty(dataItem.first) || StringUtils.isNullOrEmpty(dataItem.second)) {
                continue;
            }
            appLegendLabel.setLegendApp(dataItem.first);
            appLegendLabel.setAppIcon(dataItem.first.equalsIgnoreCase(UsageChartBuilder.getOtherLabel()), dataItem.second);
            appLegendLabel.setColorHex(dataItem.second);

            container.addView(appLegendLabel);
        }
    }


    /**
     * Before the first load, a fragment that is not resumed only sets loadOnResume and returns;
     * onResume then calls this again. The loading indicator shows only on the first load, and
     * hasLoadedData is set before the loading thread starts.
     */
    @Override
    public void onChartHidden() {

        boolean isResumed = isResumed();
        boolean hasData = hasData();
        boolean canContinue = isAlive();

        LOGGER.debug("Chart: hasLoadedData={}, timeframe={}, isResumed={}, hasData={}, canContinue={}", hasLoadedData, getTimeFrame(), isResumed, hasData, canContinue);

        if (!hasLoadedData && !isResumed) {
            loadOnResume = true;
            return;
        }

        onChartReady();
        setLoadingVisible(!hasLoadedData);

        hasLoadedData = true;

        Thread t = new Thread(loadRunnable);
        t.start();
    }

    public void requestLoadOnResume() {
        loadOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loadOnResume) {
            LOGGER.debug("Chart: timeFrame={} loading on resume", getTimeFrame());
            // Cleared before calling onChartHidden, so the deferred load runs once.
            loadOnResume = false;
            onChartHidden();
        }
    }

    /**
     * Binds both legend views; getLegendMode decides which one is used.
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        legendHolder = rootView.findViewById(ViewIds.legend_holder);
        // Assign appropriate ref to legend
        legendContainer =  rootView.findViewById(ViewIds.graph_legend);
        legendFlow = rootView.findViewById(ViewIds.graph_legend_flow);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.fragment_graph_bar_chart;
    }


    public List<String> getGraphSeriesColors() {
        return Arrays.asList(getBrandingConfig().getGraphSeriesColorHexes());
    }




    /**
     * Shows no data and returns when the series is empty. Label size depends on the point count:
     * under 4 gives 12 sp, 10 or more gives 7 sp, and anything else 10 sp. Chart value text is 10
     * percent larger, so 7 points give 10 sp labels and 11 sp values. Margin dimen ids are chosen
     * by showYAxis and isVertical, then resolved to pixels.
     */
    public final void drawBarChart(XYSeries chartModel, List<String> xAxisLabels, String seriesColorHex,
                                   boolean isVertical, boolean isAnimated, boolean showYAxis, boolean useStorageFormat) {

        if (chartModel.getItemCount() == 0) {
            showNoData(true);
            return;
        }

        // 3. Configure Renderers
        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

        int chartModelCount = chartModel.getItemCount();

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        int labelSizeUnscaled = chartModelCount < 4 ? 12 : chartModelCount >= 10 ? 7 : 10;
        float labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelSizeUnscaled, dm);
        float labelSizeLarger = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelSizeUnscaled * 1.1f, dm);
        SimpleSeriesRenderer valueRenderer = new XYSeriesRenderer();
        valueRenderer.setColor(Color.parseColor(seriesColorHex));
        valueRenderer.setDisplayChartValues(isAnimated);
        valueRenderer.setChartValuesTextSize(labelSizeLarger);
        valueRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        // Chart values are printed through StringUtils.formatSize. Doubles are truncated to long,
        // and useStorageFormat chooses the format.
        valueRenderer.setChartValuesFormat(new NumberFormat() {
            @Override
            public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {

                toAppendTo.append(StringUtils.formatSize((long)number, useStorageFormat));
                return toAppendTo;
            }
            @Override
            public Number parse(String source, ParsePosition parsePosition) {
                return Long.parseLong(source);
            }

            @Override
            public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {

                toAppendTo.append(StringUtils.formatSize(number, useStorageFormat));
                return toAppendTo;
            }
        });
        multiRenderer.addSeriesRenderer(valueRenderer);

        multiRenderer.setShowGrid(false);
        multiRenderer.setShowAxes(showYAxis);
        multiRenderer.setShowCustomTextGrid(false);
        multiRenderer.setAxesColor(Color.parseColor(getGraphForegroundColorHex()));

        int topMargin = showYAxis ? DimenIds.graph_margin_top_axis : DimenIds.graph_margin_top;
        int rightMargin = showYAxis ? DimenIds.graph_margin_side_axis_start : DimenIds.graph_margin_side_no_axis;
        int bottomMargin = isVertical ? DimenIds.graph_margin_bottom_vertical_labels : DimenIds.graph_margin_bottom_no_labels;
        int leftMargin = showYAxis ? DimenIds.graph_margin_side_axis_end : DimenIds.graph_margin_side_no_axis;


        topMargin = (int) getContext().getResources().getDimension(topMargin);
        rightMargin = (int) getContext().getResources().getDimension(rightMargin);
        bottomMargin = (int) getContext().getResources().getDimension(bottomMargin);
        leftMargin = (int) getContext().getResources().getDimension(leftMargin);

        multiRenderer.setMargins(new int[] {topMargin, rightMargin, bottomMargin, leftMargin});

        multiRenderer.setMarginsColor(Color.parseColor(getGraphForegroundColorHex()));
        multiRenderer.setPanEnabled(false, false);
        multiRenderer.setZoomEnabled(false, false);
        multiRenderer.setZoomEnabled(false, false);
        multiRenderer.setShowLegend(false);
        multiRenderer.setClickEnabled(false);

        // Bar Dimensions:
        // Width and sizing
        if (chartModelCount == 1) {
            multiRenderer.setBarWidth((int) (((getChartWidth() - rightMargin - leftMargin)) * 0.1f));
            multiRenderer.setBarSpacing(2.0);
        } else if (xAxisLabels.size() < 3) {
            // If the graph has less than 3 labels
            multiRenderer.setBarWidth((int) (((getChartWidth() - rightMargin - leftMargin)) * 0.15f));
            multiRenderer.setBarSpacing(1.0);
        } else {

            multiRenderer.setBarWidth((int) (((getChartWidth() - rightMargin - leftMargin) * 0.75f) / (1.0f * chartModelCount)));
            multiRenderer.setBarSpacing(0.3);
        }

        // Background: make chart background transparent to see Android UI background
        multiRenderer.setApplyBackgroundColor(false);
        multiRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
        multiRenderer.setXAxisMin(getXAxisMin());
        multiRenderer.setXAxisMax(getXAxisMax());

        multiRenderer.setZoomButtonsVisible(false);
        multiRenderer.setPanEnabled(false);
        multiRenderer.setXLabels(0);
        multiRenderer.setXLabelsAngle(isVertical ? -90 : 0);
        multiRenderer.setXLabelsColor(Color.parseColor(getGraphForegroundColorHex()));

        // Headroom above the tallest bar is 5 percent, plus another 5 percent when labels are
        // vertical or values are shown. Example: a maximum of 100 becomes 105, then 110.25.
        double yMax = chartModel.getMaxY();
        double yOffset = yMax * 0.05;
        yMax += yOffset;
        yMax = isVertical || isAnimated ? yMax * 1.05 : yMax;

        multiRenderer.setYAxisMax(yMax);
        multiRenderer.setLabelsTextSize(labelSize);

        for (int i = 0; i < xAxisLabels.size(); i++) {
            multiRenderer.addXTextLabel(i, xAxisLabels.get(i));
        }

        multiRenderer.setYLabels(0);

        // With a y axis, three text labels are placed at 0, the maximum and half the maximum,
        // formatted like the bar values.
        if (showYAxis) {
            multiRenderer.setYLabels(0);
            multiRenderer.setYLabelsColor(0, Color.parseColor(getGraphForegroundColorHex()));
            multiRenderer.addYTextLabel(0, "0");
            multiRenderer.addYTextLabel(chartModel.getMaxY(), StringUtils.formatSize((long)chartModel.getMaxY(), useStorageFormat));
            multiRenderer.addYTextLabel(chartModel.getMaxY() * 0.5, StringUtils.formatSize((long)(chartModel.getMaxY() * 0.5), useStorageFormat));
        }

        multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        // 4. Prepare Dataset
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        dataset.addSeries(chartModel);


        // 5. Render
        TrendChartRenderer chartRenderer = new TrendChartRenderer(dataset, multiRenderer, BarChart.Type.DEFAULT);
        // The chart's label color comes from the graph background color.
        chartRenderer.setLabelColor(Color.parseColor(getGraphBackgroundColorHex()));
        chartRenderer.setVerticalLabels(isVertical);

        // The new GraphicalView replaces the chart view, and the legend is rebuilt with one entry:
        // the series title and its color.
        GraphicalView mView = new GraphicalView(getContext(), chartRenderer);
        setChartView(mView);
        List<Pair<String, String>> legendData = new ArrayList<>();
        legendData.add(new Pair<>(chartModel.getTitle(), seriesColorHex));
        renderLegend(legendData);

        // Update Graph Legend visibility
        setLegendVisibility(legendVisible);
    }

    /**
     * The four draw methods differ only in the time frame passed to getLegendNames and in
     * isVertical, which only the 24-hour chart sets. Each draws series 0 for the current graph
     * option, using the first branding series color.
     */
    public void drawLast7DaysChart() {

        drawBarChart(getChartData(0, getGraphOption()), getLegendNames(1),
                getGraphSeriesColors().get(0), false, true, false, shouldShowYAxis());
        setLoadingVisible(false);
    }

    public void drawLast4WeeksChart() {

        drawBarChart(getChartData(0, getGraphOption()), getLegendNames(2),
                getGraphSeriesColors().get(0), false, true, false, shouldShowYAxis());
        setLoadingVisible(false);
    }

    public void drawLast24HoursChart() {

        drawBarChart(getChartData(0, getGraphOption()), getLegendNames(0),
                getGraphSeriesColors().get(0), true, true, false, shouldShowYAxis());
        setLoadingVisible(false);
    }

    public void drawAllTimeChart() {

        drawBarChart(getChartData(0, getGraphOption()), getLegendNames(3),
                getGraphSeriesColors().get(0), false, true, false, shouldShowYAxis());
        setLoadingVisible(false);
    }


    /**
     * Redraws from the data already loaded, without fetching again.
     */
    @Override
    public void onGraphOptionChanged(int graphOption) {

        renderChart();
    }

    @Override
    public void setChartVisible(boolean visible) {
        super.setChartVisible(visible);

        setLegendVisibility(visible);
    }

    public int getXAxisMin() {
        return -1;
    }

    /**
     * True only when the fragment is added, resumed and not detached, and its activity is present
     * and not finishing. isDestroyed is checked only above SDK 17.
     */
    @Override
    public boolean isAlive() {
        return isAdded() && isResumed() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT <= 17 || !getActivity().isDestroyed());
    }
}
