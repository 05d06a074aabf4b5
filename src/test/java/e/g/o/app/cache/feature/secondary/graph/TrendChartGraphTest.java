package e.g.o.app.cache.feature.secondary.graph;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import app.bond.graph.BondGraphFragment;

import com.velledex.common.config.ShippedConfig;

import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.UsageChartBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feature graph's data: usage ranges summed into hourly buckets, the five largest apps kept and
 * the rest folded into "other", turned into one chart series per app and drawn as stacked bars;
 * a card given no chart view is left empty.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendChartGraphTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadShippedConfig() throws Exception {
        ShippedConfig.install(folder.getRoot());
    }

    /** Keeps the bars drawn, as (left, top, right, bottom, colour). */
    static class RecordingCanvas extends Canvas {
        final List<float[]> bars = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            bars.add(new float[] {left, top, right, bottom, paint.getColor()});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        }
    }

    @Test
    public void topFiveAppsPlusOtherPerHourAreDrawnAsStackedBars() {
        long hour = 3_600_000L;
        List<UsageChartBuilder.TimeBucket> buckets = Arrays.asList(
                new UsageChartBuilder.TimeBucket(0, hour, "0h"),
                new UsageChartBuilder.TimeBucket(hour, 2 * hour, "1h"));
        List<UsageChartBuilder.NamedRange> ranges = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // app i uses (i + 1) * 100 bytes in the first hour and a tenth of that in the second;
            // a range counts its start value and is placed by its end time
            ranges.add(new UsageChartBuilder.NamedRange("app" + i, (i + 1) * 100, 1000));
            ranges.add(new UsageChartBuilder.NamedRange("app" + i, (i + 1) * 10, hour + 1000));
        }
        ranges.add(new UsageChartBuilder.NamedRange("", 999, 1000));

        ChartData chart = new UsageChartBuilder().build(ranges, buckets);

        String other = UsageChartBuilder.getOtherLabel();
        assertEquals("Other", other);
        assertEquals(Arrays.asList("app6", "app5", "app4", "app3", "app2", other), chart.getLabels());
        List<XYSeries> series = TrendChartUtils.buildSeries(chart);
        assertEquals(6, series.size());
        assertEquals(700, series.get(0).getY(0), 0);
        assertEquals(70, series.get(0).getY(1), 0);
        assertEquals(300, series.get(4).getY(0), 0);
        assertEquals(other, series.get(5).getTitle());
        assertEquals(200 + 100, series.get(5).getY(0), 0);
        assertEquals(20 + 10, series.get(5).getY(1), 0);

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW};
        for (int color : colors) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(color);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        renderer.setMargins(new int[] {0, 0, 0, 0});
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(1.5);
        renderer.setYAxisMax(700);
        renderer.setBarWidth(20);
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addAllSeries(series);
        RecordingCanvas canvas = new RecordingCanvas();

        new TrendChartRenderer(dataset, renderer, BarChart.Type.STACKED).draw(canvas, 0, 0, 200, 700, new Paint());

        assertEquals(12, canvas.bars.size());
        float[] largestFirstHour = canvas.bars.get(0);
        assertEquals(Color.RED, (int) largestFirstHour[4]);
        assertEquals(700, largestFirstHour[3] - largestFirstHour[1], 0.5);
        assertEquals(20, largestFirstHour[2] - largestFirstHour[0], 0.01);
        float[] otherSecondHour = canvas.bars.get(11);
        assertEquals(Color.YELLOW, (int) otherSecondHour[4]);
        assertEquals(30, otherSecondHour[3] - otherSecondHour[1], 0.5);
    }

    @Test
    public void nullChartViewClearsTheChart() {
        BondGraphFragment card = new BondGraphFragment();
        card.chartParent = new LinearLayout(RuntimeEnvironment.getApplication());
        card.chartParent.addView(new View(RuntimeEnvironment.getApplication()));

        card.setChartView(null);

        assertEquals(0, card.chartParent.getChildCount());
    }
}
