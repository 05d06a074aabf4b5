/*
 * Turns a list of achartengine XYSeries into a stacked bar chart shown in the card. The four
 * time-frame overrides all go through drawTimeFrameChart, which fetches series for the current
 * graph option, finds the y maximum with maxValue, builds five y labels, and gets x labels for the
 * frame. It then calls drawChart and hides the loading view. drawChart configures one renderer
 * with colors, margins, bar sizing and axis labels, wraps the dataset in a TrendChartRenderer,
 * hands the GraphicalView to setChartView and renders the legend. addPairwiseSums is a separate
 * static helper that rewrites series values in place.
 */
package e.g.o.app.cache.feature.secondary.graph;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.util.Pair;

import app.settings.StringUtils;
import app.resources.DimenIds;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.model.XYMultipleSeriesDataset;

import org.achartengine.GraphicalView;

public abstract class TrendChartFragment extends BaseBarGraphFragment {

    public void drawChart(List<XYSeries> seriesList, int numDataPoints, int maxY, List<String> dataLabels, List<Pair<Integer, String>> yAxisDataLabels, List<String> colors, boolean xAxisVertical) {
        // The chart's dataset receives this copy rather than the caller's list object.
        List<XYSeries> fixedSeriesList = new ArrayList<>(seriesList);
        int numSeries = fixedSeriesList.size();

        // With no series, the method shows the no-data view and returns before any renderer or
        // chart view is built, so setChartView is not called and the container keeps its previous
        // contents.
        if (numSeries == 0) {
            showNoData(true);
            return;
        }
        // colors must be non-empty, because it is used as a modulo divisor below; an empty list
        // throws ArithmeticException.
        int seriesColorsLength = colors.size();

        // Create chart
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        // Fewer than four data points get the larger x-axis text dimension, because there is more
        // room per bar.
        float textSize = numDataPoints < 4 ? requireContext().getResources().getDimension(DimenIds.graph_xaxis_txt_large) : requireContext().getResources().getDimension(DimenIds.graph_xaxis_txt_small);

        // Add one entry to legend details for each series for colors and labels
        List<Pair<String, String>> legendDetails = new ArrayList<>();

        // Renderers are added in the same order as the series, since achartengine pairs renderer i
        // with series i. Colors cycle: with 5 series and 3 colors, series 3 reuses color 0.
        for (int i = 0; i < numSeries; ++i) {
            XYSeries series = fixedSeriesList.get(i);

            SimpleSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            String seriesColor = colors.get(i % seriesColorsLength);
            seriesRenderer.setColor(Color.parseColor(seriesColor));
            seriesRenderer.setDisplayChartValues(false);
            renderer.addSeriesRenderer(seriesRenderer);

            String seriesTitle = series.getTitle();
            legendDetails.add(new Pair<>(seriesTitle, seriesColor));
        }


        // Global renderer settings
        renderer.setShowGrid(false);
        renderer.setShowAxes(true);
        renderer.setGridColor(Color.parseColor(getGraphForegroundColorHex()));
        renderer.setShowCustomTextGrid(isShowYGrid());

        // Format specific settings
        {
            int graph_margin_side_axis_start = (int) requireContext().getResources().getDimension(DimenIds.graph_margin_side_axis_start);
            int graph_margin_side_axis_end = (int) requireContext().getResources().getDimension(DimenIds.graph_margin_side_axis_end);
            int graph_margin_bottom_vertical_labels = 0;
            if (xAxisVertical) {
                graph_margin_bottom_vertical_labels = (int) requireContext().getResources().getDimension(DimenIds.graph_margin_bottom_vertical_labels);
            }
            // achartengine reads margins as top, left, bottom, right. Bottom space is reserved
            // only when the x labels are rotated vertical.
            renderer.setMargins(new int[]{0, graph_margin_side_axis_start, graph_margin_bottom_vertical_labels, graph_margin_side_axis_end});

            renderer.setMarginsColor(Color.parseColor(getGraphBackgroundColorHex()));

            // Bar width and spacing depend on the number of data points
            double seriesPadding;
            int seriesWidth;
            // Bar width is a share of the chart width after the side margins. With width 440 and
            // 20 px margins each side (400 left over), 1 point gives 40 px bars, 2–3 points give
            // 60 px, and 8 points give 400*0.75/8 = 37 px with spacing 0.3.
            if (numDataPoints == 1) {
                int unusedWidth = getChartWidth() - graph_margin_side_axis_start - graph_margin_side_axis_end;
                seriesWidth = (int) (unusedWidth * 0.10F);
                seriesPadding = 2.0;
            } else if (numDataPoints < 4) {
                int unusedWidth = getChartWidth() - graph_margin_side_axis_start - graph_margin_side_axis_end;
                seriesWidth = (int) (unusedWidth * 0.15F);
                seriesPadding = 1.0;
            } else {
                int unusedWidth = getChartWidth() - graph_margin_side_axis_start - graph_margin_side_axis_end;
                seriesWidth = (int) (unusedWidth * 0.75F / (numDataPoints * 1.0F));
                seriesPadding = 0.3;
            }

            renderer.setBarWidth(seriesWidth);
            renderer.setBarSpacing(seriesPadding);


            renderer.setApplyBackgroundColor(false);
            // Alpha 0 makes the chart background fully transparent, so the margins color and the
            // card show through.
            renderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
            renderer.setAxesColor(Color.parseColor(getGraphForegroundColorHex()));
            renderer.setXAxisMin(getXAxisMin());

            renderer.setXAxisMax(getXAxisMax());
            renderer.setZoomButtonsVisible(false);
            renderer.setPanEnabled(false);
            renderer.setPanEnabled(false, false);
            renderer.setZoomEnabled(false, false);

            renderer.setZoomEnabled(false, false);

            renderer.setShowLegend(false);
            renderer.setClickEnabled(false);

            // Zero automatic x labels leaves only the text labels added below, at x = 0, 1, 2 and
            // so on. These match the x values buildSeries assigns.
            renderer.setXLabels(0);
            renderer.setXLabelsAngle(xAxisVertical ? -90 : 0);
            renderer.setXLabelsColor(Color.parseColor(getGraphForegroundColorHex()));
            // Adds 10% headroom so the tallest bar stays below the top: a maxY of 100 gives an
            // axis maximum of 110.
            renderer.setYAxisMax(maxY * 1.1F);
            renderer.setLabelsTextSize(textSize);

            for (int i = 0; i < dataLabels.size(); i++) {
                renderer.addXTextLabel(i, dataLabels.get(i));
            }
            renderer.setYLabels(0);

            renderer.setYLabels(0);

            renderer.setYLabelsColor(0, Color.parseColor(getGraphForegroundColorHex()));

            // Null pairs or pairs without a position are skipped. The trailing space keeps the
            // right-aligned label text off the axis line.
            for (Pair<Integer, String> pair : yAxisDataLabels) {
                if (pair == null || pair.first == null) {
                    continue;
                }

                renderer.addYTextLabel(pair.first, pair.second + " ");
            }
            renderer.setYLabelsAlign(Paint.Align.RIGHT);
        }

        // Add x/y values for each series
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addAllSeries(fixedSeriesList);

        // Make the chart ready to display
        TrendChartRenderer chartRenderer = new TrendChartRenderer(dataset, renderer, BarChart.Type.STACKED);
        // STACKED draws the series of each x value on top of one another, so TrendChartRenderer
        // does not shift value labels sideways.
        chartRenderer.setVerticalLabels(xAxisVertical);
        chartRenderer.setShowYGrid(isShowYGrid());

        GraphicalView chartView = new GraphicalView(requireContext(), chartRenderer);
        setChartView(chartView);

        // Draw the legend
        renderLegend(legendDetails);
        // legendVisible is inherited state, so the legend is rebuilt on every draw but shown only
        // as that flag allows.
        setLegendVisibility(legendVisible);
    }

    /**
     * Places labels at 0, 25%, 50%, 75% and 100% of maxY, with positions truncated to int. A maxY
     * of 1000 gives 0, 250, 500, 750 and 1000, and a maxY of 10 gives positions 0, 2, 5, 7 and 10.
     * Texts come from StringUtils.formatSize, with shouldShowYAxis passed as its second argument.
     */
    public final List<Pair<Integer, String>> buildYAxisLabels(double maxY) {
        List<Pair<Integer, String>> yAxisDataLabels = new ArrayList<Pair<Integer, String>>();

        boolean shortSize = shouldShowYAxis();

        yAxisDataLabels.add(new Pair<Integer, String>(0, "0"));
        yAxisDataLabels.add(new Pair<Integer, String>((int) (maxY * 0.25), StringUtils.formatSize((long) (maxY * 0.25), shortSize)));
        yAxisDataLabels.add(new Pair<Integer, String>((int) (maxY * 0.50), StringUtils.formatSize((long) (maxY * 0.50), shortSize)));
        yAxisDataLabels.add(new Pair<Integer, String>((int) (maxY * 0.75), StringUtils.formatSize((long) (maxY * 0.75), shortSize)));
        yAxisDataLabels.add(new Pair<Integer, String>((int) maxY, StringUtils.formatSize((long) maxY, shortSize)));
        return yAxisDataLabels;
    }

    @Override
    public void drawAllTimeChart() {
        drawTimeFrameChart(3, false);
    }

    @Override
    public void drawLast4WeeksChart() {
        drawTimeFrameChart(2, false);
    }

    @Override
    public void drawLast24HoursChart() {
        drawTimeFrameChart(0, true);
    }

    @Override
    public void drawLast7DaysChart() {
        drawTimeFrameChart(1, false);
    }

    public final void drawTimeFrameChart(int timeFrame, boolean xAxisVertical) {
        // The number of data points is taken as the x-axis maximum, which also drives bar sizing
        // and label text size in drawChart.
        int numDataPoints = getXAxisMax();
        int graphOption = getGraphOption();

        // Bar Graph
        List<XYSeries> seriesList = getTimeFrameEntries(graphOption);
        double maxY = maxValue(seriesList);
        List<Pair<Integer, String>> yAxisDataLabels = buildYAxisLabels(maxY);

        List<String> dataLabels = getLegendNames(timeFrame);

        LOGGER.debug("Chart: timeFrame={}, numDataPoints={}, graphOption={}, seriesList size={}, maxY={}", timeFrame, numDataPoints, graphOption, seriesList.size(), maxY);
        // The int cast loses nothing, because maxValue already returned a truncated int.
        drawChart(seriesList, numDataPoints, (int) maxY, dataLabels, yAxisDataLabels, getGraphSeriesColors(), xAxisVertical);
        setLoadingVisible(false);
    }

    /**
     * Returns the largest getMaxY across the series, truncated to int. An empty list, or series
     * with no positive values, yield 0, because Double.MIN_VALUE is a tiny positive number that
     * casts to 0.
     */
    public static int maxValue(List<XYSeries> series) {
        double maxValue = Double.MIN_VALUE;
        for (XYSeries aSeries : series) {
            if (aSeries.getMaxY() > maxValue) {
                maxValue = aSeries.getMaxY();
            }
        }

        return (int) maxValue;
    }

    /**
     * Each series i ends up holding, point by point, its own value plus the original values of
     * every later series. Series with values 1, 2 and 3 at some point become 6, 5 and 3. Every
     * later series needs at least as many items as the one being summed into.
     */
    public static void addPairwiseSums(List<XYSeries> series) {
        for (int i = 0; i < series.size(); i++) {
            XYSeries left = series.get(i);
            int k = i + 1;

            for (int j = k; j < series.size(); j++) {
                XYSeries right = series.get(j);
                // k is advanced between the add and the remove rather than in the loop header,
                // because each step inserts and then deletes.
                for (k = 0; k < left.getItemCount(); ) {
                    double v = left.getY(k) + right.getY(k);
                    double prevK = left.getX(k);
                    // Insert the summed value, then remove the entry it replaces
                    left.add(k, prevK, v);
                    k++;
                    // After the insert at k, the old entry sits at k+1. Removing it keeps the item
                    // count unchanged and leaves k at the next original entry.
                    left.remove(k);
                }
            }
        }
    }
}
