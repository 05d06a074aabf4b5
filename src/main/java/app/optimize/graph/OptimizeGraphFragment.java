/*
 * Builds the series for one optimize graph page from the record and archive DAOs. Both series
 * groups use the same filter and the same name rule; the primary group takes billable values and
 * the secondary group takes raw values. The per-site preference chooses the name rule and the
 * legend style. onPause saves that preference and onResume asks for a reload when it has changed.
 * Graph option 0 shows the primary group and every other option shows the secondary group.
 * Fetching needs the injection done in onActivityCreated to have run first.
 */
package app.optimize.graph;

import android.os.Bundle;

import com.velledex.utilities.Constants;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.stats.report.FeatureFilter;
import wifi.stats.source.StatsSourceSelector;
import app.usage.stats.chart.TimeBuckets;
import e.g.o.app.cache.feature.secondary.graph.TrendChartUtils;
import e.g.o.app.cache.feature.secondary.graph.TrendChartFragment;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.store.api.StoreManager;
import app.billing.prefs.RecordDao;
import app.billing.prefs.DaoRegistry;
import app.api.CacheManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.achartengine.model.XYSeries;

public class OptimizeGraphFragment extends TrendChartFragment {

    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public StoreManager objectStoreManager;
    @Inject
    public DaoRegistry dataUsageDataSourceFactory;
    @Inject
    public CacheManager cacheUsage;
    /**
     * Billable-value series, shown when the graph option is 0.
     */
    public final List<XYSeries> primaryEntries = new ArrayList<>();
    /**
     * Raw-value series, shown for every other graph option.
     */
    public final List<XYSeries> secondaryEntries = new ArrayList<>();
    /**
     * Stays null until the first onPause, so the first onResume can never trigger a reload.
     */
    public Boolean wasPerSiteShowing = null;

    public static OptimizeGraphFragment newInstance(int timeFrame) {
        OptimizeGraphFragment chart = new OptimizeGraphFragment();
        chart.setTimeFrame(timeFrame);
        return chart;
    }

    @Override
    public boolean hasData() {
        return !primaryEntries.isEmpty() || !secondaryEntries.isEmpty();
    }

    /**
     * Always true, so the Y axis is shown whichever graph option is selected.
     */
    @Override
    public boolean shouldShowYAxis() {
        return true;
    }

    @Override
    public void fetchChartData(GraphCallback callback) {
        secondaryEntries.clear();
        primaryEntries.clear();

        // The preference is read once, so both selectors and the name rule agree even if the
        // setting changes during the fetch.
        boolean isShowingPerSite = isPerSiteShowing();
        TimeBuckets range = TrendChartUtils.toRangeMode(getTimeFrame());
        // Both DAOs are passed, so each chart covers current records and archived records
        // together.
        RecordDao[] sources = new RecordDao[]{
                dataUsageDataSourceFactory.getRecordDao(),
                dataUsageDataSourceFactory.getArchiveDao()};
        StatsSourceSelector.NameExtractor nameExtractor = isShowingPerSite
                ? StatsSourceSelector.NameExtractor.alternateName
                : StatsSourceSelector.NameExtractor.rawName;

        // One filter object is shared by both selectors, so the two groups count the same records
        // and differ only in which value they extract.
        FeatureFilter.ChainedFeatureFilter applicationFilter = new FeatureFilter.ChainedFeatureFilter(Constants.getAppId(), FeatureFilter.CONNECTION_TYPE_FILTER);
        StatsSourceSelector secondarySource = new StatsSourceSelector(StatsSourceSelector.ValueExtractor.rawValue, nameExtractor, applicationFilter, dataUsageDataSourceFactory.getMessageDao(), sources);
        StatsSourceSelector primarySource = new StatsSourceSelector(StatsSourceSelector.ValueExtractor.billableValue, nameExtractor, applicationFilter, dataUsageDataSourceFactory.getMessageDao(), sources);
        secondaryEntries.addAll(TrendChartUtils.buildSeries(secondarySource.buildChart(range, isShowingPerSite)));
        primaryEntries.addAll(TrendChartUtils.buildSeries(primarySource.buildChart(range, isShowingPerSite)));

        // The sum step is applied to each group separately, after both groups are filled.
        addPairwiseSums(secondaryEntries);
        addPairwiseSums(primaryEntries);

        callback.onComplete();
    }

    public final boolean isPerSiteShowing() {
        return moboSharedPrefs.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING);
    }

    @Override
    public List<XYSeries> getTimeFrameEntries(int option) {
        // Option 0 selects primary here, whereas the bond page picks its first group on option 1.
        return option == 0 ? primaryEntries : secondaryEntries;
    }

    @Override
    public XYSeries getChartData(int i, int option) {
        // The index is not checked, so an index past the list's end throws
        // IndexOutOfBoundsException.
        return option == 0
                ? primaryEntries.get(i)
                : secondaryEntries.get(i);
    }

    /**
     * Returns legend mode 0 for raw names and 1 for per-site names; useAppLegend below is true in
     * exactly the opposite case.
     */
    @Override
    public int getLegendMode() {
        if(!isPerSiteShowing())
            return 0;
        return 1;
    }

    @Override
    public boolean useAppLegend() {
        return !isPerSiteShowing();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The value is saved after the base class has paused, so the next onResume can compare
        // against it.
        wasPerSiteShowing = isPerSiteShowing();
    }

    @Override
    public void onResume() {
        // The Boolean is unboxed for the comparison, so values are compared rather than
        // references. For example, if it was true at pause and false now, they differ and a reload
        // is requested before the base class resumes.
        if (wasPerSiteShowing != null && wasPerSiteShowing != isPerSiteShowing())
            requestLoadOnResume();
        super.onResume();
    }

    @Override
    public int getDataCount() {
        // Uses the stored graph option with the same rule as getTimeFrameEntries: 0 counts
        // primary, anything else counts secondary.
        return getGraphOption() == 0
                ? primaryEntries.size()
                : secondaryEntries.size();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The injection runs after super, so the injected fields are null during the base class's
        // own onActivityCreated.
        super.onActivityCreated(savedInstanceState);
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getContext()).getComponent()).injectOptimizeGraph(this);
    }
}
