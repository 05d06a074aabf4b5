/*
 * Builds two bar-chart series lists for one time frame from the message and record DAOs, and tells
 * the chart host whether any usage exists. fetchChartData clears and refills sessionEntries and
 * dataEntries, then signals the callback, and the getters choose between the two lists by a 0
 * versus non-zero switch. hasNoUsage keeps a one-way cached flag that the lifecycle hooks, the
 * legend methods and chart loading all read. onStart and onResume compare that flag so the chart
 * reloads once data first appears. Injection happens in onCreate, so anything that reads the
 * injected stores must run after it.
 */
package app.main.feature.block.graph;

import android.os.Bundle;

import com.velledex.utilities.Constants;

import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.api.CacheManager;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.stats.report.FeatureFilter;
import app.usage.stats.chart.TimeBuckets;
import wifi.stats.source.StatsSourceSelector;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.RecordDao;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;
import e.g.o.app.cache.feature.secondary.graph.TrendChartFragment;
import e.g.o.app.cache.feature.secondary.graph.TrendChartUtils;
import app.resources.LayoutRes;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BlockGraphFragment extends TrendChartFragment {

    /**
     * Static, so a change alters how every instance labels its series on its next fetch; when
     * true, both series share one label extractor.
     */
    public static boolean sDualGraphEnabled = true;

    // injected dependencies
    @Inject public DaoRegistry dataUsageDataSourceFactory;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public StoreManager objectStoreManager;
    @Inject public CacheManager cacheUsage;
    @Inject public SettingsDaoProvider domainBlacklistDataSourceFactory;

    /**
     * Series list used for graph option or time frame 0; only fetchChartData refills it.
     */
    public final List<XYSeries> sessionEntries = new ArrayList<>();
    /**
     * Series list used for any non-zero graph option or time frame.
     */
    public final List<XYSeries> dataEntries = new ArrayList<>();

    /**
     * Null until onStart records the empty state; onResume skips its comparison while it is still
     * null.
     */
    public Boolean cachedEmptyState = null;
    /**
     * Starts true and only hasNoUsage changes it; once it is false, no further query runs.
     */
    public boolean lastEmptyResult = true;

    public static BlockGraphFragment newInstance(int timeFrame) {
        BlockGraphFragment fragment = new BlockGraphFragment();
        fragment.setTimeFrame(timeFrame);
        return fragment;
    }

    @Override
    public boolean hasData() {
        // True if either list holds at least one series, for example after a fetch that produced
        // only data series.
        return !sessionEntries.isEmpty() || !dataEntries.isEmpty();
    }

    @Override
    public void fetchChartData(final BaseGraphCardFragment.GraphCallback callback) {
        // Clearing first keeps a repeated fetch from appending a second copy of every series.
        sessionEntries.clear();
        dataEntries.clear();

        // Read once, so both label choices and the empty scope below rest on the same value even
        // if the cached flag changes later.
        final boolean empty = hasNoUsage();
        final TimeBuckets filterConfig = TrendChartUtils.toRangeMode(getTimeFrame());

        StatsSourceSelector.NameExtractor primaryLabelExtractor;
        StatsSourceSelector.NameExtractor secondaryLabelExtractor;
        boolean emptyScope = empty;

        // With dual graph off, the scanned and blocked labels are used and emptyScope is forced to
        // false whatever the usage state.
        if (!sDualGraphEnabled) {
            primaryLabelExtractor = StatsSourceSelector.NameExtractor.scannedLabel;
            secondaryLabelExtractor = StatsSourceSelector.NameExtractor.blockedLabel;
            emptyScope = false;
        } else {
            // both series are labelled the same way
            secondaryLabelExtractor = empty ? StatsSourceSelector.NameExtractor.rawName : StatsSourceSelector.NameExtractor.alternateName;
            primaryLabelExtractor = secondaryLabelExtractor;
        }

        // This two-element DAO array is shared by both sources below.
        RecordDao[] recordDaos = {dataUsageDataSourceFactory.getRecordDao(), dataUsageDataSourceFactory.getArchiveDao()};

        // Primary series: lengthValue values under the DNS filter chained with this app's id.
        StatsSourceSelector primarySource = new StatsSourceSelector(StatsSourceSelector.ValueExtractor.lengthValue, primaryLabelExtractor, withAppId(FeatureFilter.DNS_FILTER),
            dataUsageDataSourceFactory.getMessageDao(), recordDaos
        );

        // Secondary series: volumeValue values under the blocked filter, with the same app-id
        // chaining, message DAO and record DAOs.
        StatsSourceSelector secondarySource = new StatsSourceSelector(StatsSourceSelector.ValueExtractor.volumeValue, secondaryLabelExtractor,
            withAppId(FeatureFilter.BLOCKED_FILTER), dataUsageDataSourceFactory.getMessageDao(), recordDaos
        );

        // Both charts are built over the same TimeBuckets and the same emptyScope flag.
        sessionEntries.addAll(TrendChartUtils.buildSeries(primarySource.buildChart(filterConfig, emptyScope)));
        dataEntries.addAll(TrendChartUtils.buildSeries(secondarySource.buildChart(filterConfig, emptyScope)));
        addPairwiseSums(sessionEntries);
        addPairwiseSums(dataEntries);

        // Runs on the calling thread after both lists are filled, so the callback can read them at
        // once.
        callback.onComplete();
    }

    @Override
    public boolean useAppLegend() {
        // Exact inverse of hasNoUsage, so it can run a query while no usage has been seen yet.
        return !hasNoUsage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Snapshot taken after super.onStart; the injected fields are set by now because onCreate
        // ran first.
        cachedEmptyState = hasNoUsage();
    }

    @Override
    public void onResume() {
        // The cached flag only moves from true to false, so a mismatch here means usage appeared
        // since onStart. For example, onStart saw true and onResume now sees false, so a reload is
        // requested before super.onResume.
        if (cachedEmptyState != null && cachedEmptyState != hasNoUsage()) {
            requestLoadOnResume();
        }
        super.onResume();
    }

    /**
     * Wraps the given filter in a chained filter that also applies Constants.getAppId().
     */
    public final FeatureFilter withAppId(FeatureFilter base) {
        return new FeatureFilter.ChainedFeatureFilter(Constants.getAppId(), base);
    }

    /**
     * Uses the same value extractor and filter as the primary series in fetchChartData, with a
     * label extractor the caller chooses.
     */
    public final StatsSourceSelector createDataSource(StatsSourceSelector.NameExtractor extractor) {
        return createSourceWith(StatsSourceSelector.ValueExtractor.lengthValue, extractor, withAppId(FeatureFilter.DNS_FILTER));
    }

    /**
     * Builds a new record-DAO array on every call, so each source gets its own array.
     */
    public final StatsSourceSelector createSourceWith(StatsSourceSelector.ValueExtractor extractor, StatsSourceSelector.NameExtractor labeler, FeatureFilter filter) {
        RecordDao[] recordDaos = {dataUsageDataSourceFactory.getRecordDao(), dataUsageDataSourceFactory.getArchiveDao()};
        return new StatsSourceSelector(extractor, labeler, filter,
            dataUsageDataSourceFactory.getMessageDao(), recordDaos
        );
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.fragment_graph_bar_chart;
    }

    /**
     * Recomputed from the current time frame on each call, the same way fetchChartData derives its
     * buckets.
     */
    public final TimeBuckets getFilterConfig() {
        return TrendChartUtils.toRangeMode(getTimeFrame());
    }

    /**
     * Once any entries are found, the cached false is returned for the life of the instance. While
     * GUI_PER_SITE_SHOWING is true, no query runs and the current cached value is returned.
     */
    public final boolean hasNoUsage() {
        // The query is skipped when the per-site setting is on or when usage was already found.
        // For example, a first call with the setting off and entries present sets the flag to
        // false for good.
        if (lastEmptyResult && !moboSharedPrefs.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING)) {
            StatsSourceSelector checker = createDataSource(StatsSourceSelector.NameExtractor.alternateName);
            TimeBuckets check = getFilterConfig();
            // Only the length-value, DNS-filtered source is checked, between the start and end of
            // the current buckets.
            lastEmptyResult = !checker.hasEntries(check.getStart(), check.getEnd());
        }
        return lastEmptyResult;
    }

    @Override
    public List<XYSeries> getTimeFrameEntries(int timeFrame) {
        // 0 selects the session series; any other value, negatives included, selects the data
        // series.
        return timeFrame == 0 ? sessionEntries : dataEntries;
    }

    @Override
    public XYSeries getChartData(int index, int timeFrame) {
        // index must be below the chosen list's size, or List.get throws.
        return (timeFrame == 0) ? sessionEntries.get(index) : dataEntries.get(index);
    }

    @Override
    public boolean shouldShowYAxis() {
        return false;
    }

    @Override
    public int getDataCount() {
        // Switches on getGraphOption instead of a time-frame argument, using the same 0 versus
        // non-zero split.
        return getGraphOption() == 0 ? sessionEntries.size() : dataEntries.size();
    }

    @Override
    public int getLegendMode() {
        // Returns 1 while no usage is known and 0 once usage has been found.
        return hasNoUsage() ? 1 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must follow super.onCreate; until it runs, every @Inject field is null and
        // hasNoUsage would fail on moboSharedPrefs.
        super.onCreate(savedInstanceState);
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getContext()).getComponent()).injectBlockGraph(this);
    }
}
