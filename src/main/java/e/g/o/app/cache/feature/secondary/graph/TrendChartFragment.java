package e.g.o.app.cache.feature.secondary.graph;

import android.graphics.Color;
import android.graphics.Paint;

import app.settings.StringUtils;
import app.resources.DimenIds;

import java.util.ArrayList;
import java.util.List;

import l.a.e.b_2;
import l.a.f.e_2;
import l.a.g.c_2;

import org.achartengine.GraphicalView;

public abstract class TrendChartFragment extends BaseBarGraphFragment {

    /**
     * Draws a stacked bar chart; an empty series list shows the no-data view and returns before
     * any renderer is built.
     */
    public void drawChart(List<e_2> seriesList, int numDataPoints, int maxY, List<String> dataLabels, List<c.i.o.e_2<Integer, String>> yAxisDataLabels, List<String> colors, boolean xAxisVertical) {
        List<e_2> fixedSeriesList = new ArrayList<>(seriesList);
        int numSeries = fixedSeriesList.size();

        if (numSeries == 0) {
            showNoData(true);
            return;
        }
        // Colours are reused cyclically, so three series with two colours give colours 0, 1, 0; an
        // empty colour list makes the modulo below throw ArithmeticException.
        int seriesColorsLength = colors.size();

        // Create chart
        l.a.g.d_2 renderer = new l.a.g.d_2();

        // Fewer than four data points get the larger axis text size.
        float textSize = numDataPoints < 4 ? A().getResources().getDimension(DimenIds.graph_xaxis_txt_large) : A().getResources().getDimension(DimenIds.graph_xaxis_txt_small);

        // Add one entry to legend details for each series for colors and labels
        List<c.i.o.e_2<String, String>> legendDetails = new ArrayList<>();

        for (int i = 0; i < numSeries; ++i) {
            e_2 series = fixedSeriesList.get(i);

            c_2 seriesRenderer = new l.a.g.e_2();
            String seriesColor = colors.get(i % seriesColorsLength);
            seriesRenderer.s(Color.parseColor(seriesColor));
            seriesRenderer.t(false);
            renderer.a(seriesRenderer);

            String seriesTitle = series.p();
            legendDetails.add(new c.i.o.e_2<>(seriesTitle, seriesColor));
        }


        // Global renderer settings
        renderer.T(false);
        renderer.R(true);
        renderer.g1(Color.parseColor(getGraphForegroundColorHex2()));
        renderer.S(isShowYGrid());

        // Format specific settings
        {
            int graph_margin_side_axis_start = (int) A().getResources().getDimension(DimenIds.graph_margin_side_axis_start);
            int graph_margin_side_axis_end = (int) A().getResources().getDimension(DimenIds.graph_margin_side_axis_end);
            int graph_margin_bottom_vertical_labels = 0;
            if (xAxisVertical) {
                graph_margin_bottom_vertical_labels = (int) A().getResources().getDimension(DimenIds.graph_margin_bottom_vertical_labels);
            }
            // Margins are ordered top, start side, bottom, end side; bottom space is reserved only
            // for vertical x labels.
            renderer.O(new int[]{0, graph_margin_side_axis_start, graph_margin_bottom_vertical_labels, graph_margin_side_axis_end});

            renderer.h1(Color.parseColor(getGraphBackgroundColorHex2()));

            // Bar width and spacing depend on the number of data points
            double seriesPadding;
            int seriesWidth;
            if (numDataPoints == 1) {
                // Bar width is a share of the width left after side margins; e.g. a chart width of
                // 500 with margins 40 and 20 leaves 440, giving 44 for one point, 66 for two or
                // three, and 33 for ten points.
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

            renderer.f1(seriesWidth);
            renderer.e1(seriesPadding);


            renderer.J(false);
            renderer.L(Color.argb(0, 255, 255, 255));
            renderer.K(Color.parseColor(getGraphForegroundColorHex2()));
            renderer.m1(getDefaultColor());

            renderer.k1(getXAxisMax());
            renderer.Z(false);
            renderer.P(false);
            renderer.i1(false, false);
            renderer.A1(false, false);

            renderer.A1(false, false);

            renderer.X(false);
            renderer.M(false);

            renderer.o1(0);
            renderer.p1(xAxisVertical ? -90 : 0);
            renderer.q1(Color.parseColor(getGraphForegroundColorHex2()));
            // The y maximum gets 10% headroom so the tallest bar does not touch the top edge.
            renderer.r1(maxY * 1.1F);
            renderer.N(textSize);

            for (int i = 0; i < dataLabels.size(); i++) {
                renderer.b0(i, dataLabels.get(i));
            }
            renderer.v1(0);

            renderer.v1(0);

            renderer.y1(0, Color.parseColor(getGraphForegroundColorHex2()));

            for (c.i.o.e_2<Integer, String> pair : yAxisDataLabels) {
                // Null pairs and pairs without a position are skipped rather than failing the
                // whole draw.
                if (pair == null || pair.a == null) {
                    continue;
                }

                // The trailing space keeps right-aligned y labels off the axis line.
                renderer.c0(pair.a, pair.b + " ");
            }
            renderer.w1(Paint.Align.RIGHT);
        }

        // Add x/y values for each series
        l.a.f.d_2 dataset = new l.a.f.d_2();
        dataset.a(fixedSeriesList);

        // Make the chart ready to display
        TrendChartRenderer chartRenderer = new TrendChartRenderer(dataset, renderer, b_2.a.STACKED);
        chartRenderer.setVerticalLabels(xAxisVertical);
        chartRenderer.setShowYGrid(isShowYGrid());

        GraphicalView chartView = new GraphicalView(A(), chartRenderer);
        setChartView(chartView);

        // Draw the legend
        renderLegend(legendDetails);
        setLegendVisibility(legendVisible);
    }

    public final List<c.i.o.e_2<Integer, String>> buildYAxisLabels(double maxY) {
        List<c.i.o.e_2<Integer, String>> yAxisDataLabels = new ArrayList<c.i.o.e_2<Integer, String>>();

        boolean shortSize = shouldShowYAxis();

        // Five evenly spaced y labels at 0, 25%, 50%, 75% and 100%; for maxY 1000 the positions
        // are 0, 250, 500, 750 and 1000.
        yAxisDataLabels.add(new c.i.o.e_2<Integer, String>(0, "0"));
        yAxisDataLabels.add(new c.i.o.e_2<Integer, String>((int) (maxY * 0.25), StringUtils.formatSize((long) (maxY * 0.25), shortSize)));
        yAxisDataLabels.add(new c.i.o.e_2<Integer, String>((int) (maxY * 0.50), StringUtils.formatSize((long) (maxY * 0.50), shortSize)));
        yAxisDataLabels.add(new c.i.o.e_2<Integer, String>((int) (maxY * 0.75), StringUtils.formatSize((long) (maxY * 0.75), shortSize)));
        yAxisDataLabels.add(new c.i.o.e_2<Integer, String>((int) maxY, StringUtils.formatSize((long) maxY, shortSize)));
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
        // The number of data points is taken from the x-axis maximum, so it matches the axis range
        // set in drawChart.
        int numDataPoints = getXAxisMax();
        int graphOption = getGraphOption();

        // Bar Graph
        List<e_2> seriesList = getTimeFrameEntries(graphOption);
        double maxY = maxValue(seriesList);
        List<c.i.o.e_2<Integer, String>> yAxisDataLabels = buildYAxisLabels(maxY);

        List<String> dataLabels = getLegendNames(timeFrame);

        LOGGER.debug("Chart: timeFrame={}, numDataPoints={}, graphOption={}, seriesList size={}, maxY={}", timeFrame, numDataPoints, graphOption, seriesList.size(), maxY);
        drawChart(seriesList, numDataPoints, (int) maxY, dataLabels, yAxisDataLabels, getGraphSeriesColors(), xAxisVertical);
        // The loading view is hidden only after drawChart; the empty-series path still reaches
        // this line.
        setLoadingVisible(false);
    }

    public static int maxValue(List<e_2> series) {
        // Double.MIN_VALUE is the smallest positive double, so an empty list or all non-positive
        // values yields 0 after the int cast.
        double maxValue = Double.MIN_VALUE;
        for (e_2 aSeries : series) {
            if (aSeries.j() > maxValue) {
                maxValue = aSeries.j();
            }
        }

        return (int) maxValue;
    }

    /**
     * For each series, every later series' values are added into it point by point; with three
     * series the first ends up holding the sum of all three.
     */
    public static void addPairwiseSums(List<e_2> series) {
        for (int i = 0; i < series.size(); i++) {
            e_2 left = series.get(i);
            int k = i + 1;

            for (int j = k; j < series.size(); j++) {
                e_2 right = series.get(j);
                // k is advanced before removal so the entry just inserted at k is kept and the one
                // after it goes, leaving the point count unchanged.
                for (k = 0; k < left.h(); ) {
                    double v = left.r(k) + right.r(k);
                    double prevK = left.q(k);
                    // Insert the summed value, then remove the entry it replaces
                    left.b(k, prevK, v);
                    k++;
                    left.t(k);
                }
            }
        }
    }
}
