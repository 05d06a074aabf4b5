/*
 * Builds the chart data for one bond graph page as two groups of AChartEngine series and hands the
 * base chart class whichever group the graph option selects. fetchChartData clears both lists and
 * refills the mode group from the message DAO and the session group from the queue DAO, using
 * bucket sizes derived from this page's time frame. It then runs the base class's pairwise-sum
 * step on each group and reports completion. The count and lookup methods read the same two lists.
 * Because fetchChartData reads the injected DAO registry, the injection in onActivityCreated must
 * have run before any fetch.
 */
package app.bond.graph;

import android.os.Bundle;

import com.velledex.common.config.LocalizedTextConfig;

import app.settings.SettingsStore2;
import wifi.stats.source.BondedSessionStats;
import wifi.stats.source.TrafficStats2;
import app.usage.stats.chart.TimeBuckets;
import e.g.o.app.cache.feature.secondary.graph.TrendChartUtils;
import e.g.o.app.cache.feature.secondary.graph.TrendChartFragment;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.api.CacheManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.achartengine.model.XYSeries;

public class BondGraphFragment extends TrendChartFragment {
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public StoreManager objectStoreManager;
    @Inject
    public DaoRegistry dataUsageDataSourceFactory;
    @Inject
    public CacheManager cacheUsage;
    /**
     * Bond-mode series, refilled by every fetchChartData call and served when the graph option is
     * 1.
     */
    public final List<XYSeries> modeSeries = new ArrayList<>();
    /**
     * Session series, served for every graph option other than 1, including 0.
     */
    public final List<XYSeries> sessionSeries = new ArrayList<>();

    /**
     * The time frame stored here is what fetchChartData later turns into TimeBuckets, so each
     * instance charts one fixed period.
     */
    public static BondGraphFragment newInstance(int timeFrame) {
        BondGraphFragment chart = new BondGraphFragment();
        chart.setTimeFrame(timeFrame);
        return chart;
    }

    /**
     * True when either group has entries, so a page whose only data is in the group that is not
     * shown still reports data.
     */
    @Override
    public boolean hasData() {
        return !modeSeries.isEmpty() || !sessionSeries.isEmpty();
    }

    /**
     * Only the bond-mode view (option 1) shows a Y axis; every other option hides it.
     */
    @Override
    public boolean shouldShowYAxis() {
        return getGraphOption() == 1;
    }

    @Override
    public void fetchChartData(GraphCallback callback) {
        // Both lists are emptied first so that a repeated fetch replaces earlier series instead of
        // appending copies after them.
        modeSeries.clear();
        sessionSeries.clear();

        // Both sources get the same bucket mode, so the mode and session series cover the same
        // time slots.
        TimeBuckets range = TrendChartUtils.toRangeMode(getTimeFrame());
        // The three legend titles are positional constructor arguments, so their order has to
        // match what BondedSessionStats expects for each series.
        BondedSessionStats modeSource = new BondedSessionStats(dataUsageDataSourceFactory.getMessageDao(),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.legendTitleBondMode0And1.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.legendTitleBondMode2.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.legendTitleBondMode3.name()));
        modeSeries.addAll(TrendChartUtils.buildSeries(modeSource.buildChart(range)));

        TrafficStats2 sessionSource = new TrafficStats2(dataUsageDataSourceFactory.getQueueDao(),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondDeadzoneSessionsLegendTitle.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondAcceleratedSessionsLegendTitle.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondBothSessionsLegendTitle.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondNotBoostedLegendTitle.name()));
        sessionSeries.addAll(TrendChartUtils.buildSeries(sessionSource.buildChart(range)));

        // The sum step runs only after both groups are filled, and it runs once per group, so the
        // two groups never mix.
        addPairwiseSums(modeSeries);
        addPairwiseSums(sessionSeries);
        // There is no error path: if a source throws, the exception escapes and the callback is
        // never called.
        callback.onComplete();
    }

    /**
     * Option 1 picks the mode group; any other value, including 0 or a negative number, picks the
     * session group.
     */
    @Override
    public List<XYSeries> getTimeFrameEntries(int option) {
        return option == 1 ? modeSeries : sessionSeries;
    }

    /**
     * The index is not checked, so an index at or past the chosen list's size throws
     * IndexOutOfBoundsException; getDataCount gives the bound for the current option.
     */
    @Override
    public XYSeries getChartData(int i, int option) {
        return option == 1
                ? modeSeries.get(i)
                : sessionSeries.get(i);
    }

    /**
     * This reads the stored graph option rather than taking a parameter, so it matches
     * getChartData only when the caller passes that same option.
     */
    @Override
    public int getDataCount() {
        return getGraphOption() == 1
                ? modeSeries.size()
                : sessionSeries.size();
    }

    /**
     * The injected fields stay null until the line after super, so nothing that reads them may run
     * before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getContext()).getComponent()).injectBondGraph(this);
    }
}
