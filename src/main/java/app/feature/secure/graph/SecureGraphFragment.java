/*
 * Builds and serves the chart series for one timeframe page of the Secure screen: a wifi sessions
 * series list and an encrypted versus unencrypted data series list. createForTab fixes the
 * timeframe, onCreate injects the data access registry, and fetchChartData then rebuilds both
 * lists from the queue, record and archive sources before signalling the callback. The remaining
 * overrides pick between the two lists by graph option or series index, with 1 meaning the
 * encrypted data list and any other value the sessions list.
 */
package app.feature.secure.graph;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velledex.common.config.LocalizedTextConfig;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import e.g.o.app.cache.feature.secondary.graph.TrendChartFragment;
import e.g.o.app.cache.feature.secondary.graph.TrendChartUtils;
import app.usage.stats.chart.TimeBuckets;
import wifi.stats.source.MultiSourceStats;
import wifi.stats.source.SingleSourceStats;

import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SecureGraphFragment extends TrendChartFragment {
    @Inject
    public DaoRegistry dataUsageDataSourceFactory;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public StoreManager objectStoreManager;
    @Inject
    public CacheManager cacheUsage;

    /**
     * Both lists are final and reused; fetchChartData empties and refills them in place, so a
     * caller holding a reference sees the new contents.
     */
    public final List<XYSeries> encryptedSeries = new ArrayList<>();
    public final List<XYSeries> sessionSeries = new ArrayList<>();


    /**
     * The timeframe is set before the fragment is returned; SecureFeatureFragment calls this with
     * 0 to 3, one per page.
     */
    public static SecureGraphFragment createForTab(int timeFrameType) {
        SecureGraphFragment fragment = new SecureGraphFragment();
        fragment.setTimeFrame(timeFrameType);
        return fragment;
    }

    @Override
    public boolean hasData() {
        // False only when both lists are empty, so series in either list count as data.
        return !(encryptedSeries.isEmpty() && sessionSeries.isEmpty());
    }

    @Override
    public boolean shouldShowYAxis() {
        return getGraphOption() == 1;
    }


    /**
     * Fetching data for the populate the charts (i.e. daily, weekly, monthly history)
     * <p>
     * Builds the encrypted/unencrypted data series and the wifi sessions series.
     */
    @Override
    public void fetchChartData(@NonNull GraphCallback callback) {
        // Clearing first keeps repeated fetches from appending onto the previous results.
        encryptedSeries.clear();
        sessionSeries.clear();

        TimeBuckets bucketType = TrendChartUtils.toRangeMode(getTimeFrame());
        String encryptedLabel = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureChartLegendTitleDataEncrypted.name());
        String unencryptedLabel = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureChartLegendTitleDataUnencrypted.name());

        final SingleSourceStats wifiSessions = new SingleSourceStats(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureChartLegendTitleWifiSessions.name()), dataUsageDataSourceFactory.getQueueDao());
        sessionSeries.addAll(TrendChartUtils.buildSeries(wifiSessions.buildChart(bucketType)));

        final MultiSourceStats wifiStatsSource = new MultiSourceStats(encryptedLabel, unencryptedLabel, dataUsageDataSourceFactory.getRecordDao(), dataUsageDataSourceFactory.getArchiveDao());
        encryptedSeries.addAll(TrendChartUtils.buildSeries(wifiStatsSource.buildChart(bucketType)));

        // Runs only after both lists are filled, since it works on their contents.
        TrendChartFragment.addPairwiseSums(encryptedSeries);
        TrendChartFragment.addPairwiseSums(sessionSeries);

        // Called synchronously, once both lists are ready.
        callback.onComplete();
    }


    @Override
    public List<XYSeries> getTimeFrameEntries(int interestingTimeFrame) {
        return (interestingTimeFrame == 1) ? encryptedSeries : sessionSeries;
    }

    @Override
    public XYSeries getChartData(int index, int series) {
        // Uses ArrayList.get, so an index at or past the chosen list's size throws
        // IndexOutOfBoundsException.
        return (series == 1) ? encryptedSeries.get(index) : sessionSeries.get(index);
    }


    /**
     * getTimeFrameEntries(0) is the sessions list, so with graph option 0 and 3 session series the
     * mode is 0, and with 4 it is 1.
     */
    @Override
    public int getLegendMode() {
        // 0 for graph option 1, or for graph option 0 with fewer than 4 entries; 1 otherwise
        return (getGraphOption() == 1 || (getGraphOption() == 0 && getTimeFrameEntries(0).size() < 4)) ? 0 : 1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection follows super.onCreate; fetchChartData reads dataUsageDataSourceFactory, which
        // stays null until this has run.
        super.onCreate(savedInstanceState);

        ((AppSubcomponent) MelvinorContextHolder.INSTANCE
                .requireContext(getContext())
                .getComponent())
                .injectSecureGraph(this);
    }
}
