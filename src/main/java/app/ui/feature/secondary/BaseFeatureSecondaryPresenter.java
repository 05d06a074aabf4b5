/*
 * Presents a feature's secondary statistics screen. It gets figures for several time frames from
 * subclass hooks, caches them per time frame, and pushes values, labels, icons and toggle styling
 * into the attached view. onViewCreated and onViewResumed start a LoadingRunnable on a new thread,
 * which refills the featureStats map through reloadGraphs and then asks the view, through
 * runIfAttached, to call updateView. updateView reads the chart time frame held by
 * TrendChartUtils, sets the period label and hands the cached stats to loadFeatureStats. If no
 * entry exists yet, loadFeatureStats starts another LoadingRunnable with a higher attempt count.
 * The featureStats map is shared between threads and is read and written only inside blocks
 * synchronized on it.
 */
package app.ui.feature.secondary;

import android.annotation.SuppressLint;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.DateUtils;
import app.settings.Feature;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.billing.prefs.DaoRegistry;
import app.settings.StringUtils;
import e.g.o.app.cache.feature.secondary.graph.TrendChartUtils;
import app.mvp.base.BasePresenter;
import app.ui.theme.ColoredTextRange;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public abstract class BaseFeatureSecondaryPresenter<T extends FeatureSecondaryView> extends BasePresenter<T> {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(BaseFeatureSecondaryPresenter.class.getSimpleName());

    public final SavingsReportBase model;
    public final DaoRegistry helper;

    public BaseFeatureSecondaryPresenter(SavingsReportBase model, DaoRegistry helper) {
        this.model = model;
        this.helper = helper;
    }



    /**
     * Index of the graph toggle shown as selected: selectDayTimeFrame sets 0 and
     * selectWeekTimeFrame sets 1. It is passed to the view's toggle styling and is separate from
     * the chart time frame kept by TrendChartUtils.
     */
    public int timeFrame = 0;

    /**
     * Stats cached per time frame key. reloadGraphs fills it on the loading thread and
     * loadFeatureStats reads it. Keys 0 and 1 are always written, and 2 and 3 only when
     * getAvailableTimeFrames lists them.
     */
    @SuppressLint("UseSparseArrays")
    public final Map<Integer, FeatureStats> featureStats = new HashMap<>();

    // Track whether this feature's statistics card should be enabled
    public boolean enabled = true;

    /**
     * Set while a LoadingRunnable is running; another runnable that starts meanwhile sees it and
     * returns without loading.
     */
    public boolean loading = false;

    /**
     * Subclass hooks returning the figures for keys 0, 1, 2 and 3; reloadGraphs calls them on the
     * loading thread.
     */
    public abstract FeatureStats getLast24HoursStats();

    public abstract FeatureStats getLast7DaysStats();

    public abstract FeatureStats getLast4WeeksStats();

    public abstract FeatureStats getAllTimeStats();

    public SavingsReportBase getModel() {
        return model;
    }

    /**
     * The second icon is set only when hasPreviousStats is true. The no-data text is set before
     * the first load starts, so an empty graph already shows it.
     */
    @Override
    public void onViewCreated() {
        final FeatureSecondaryView view = requireView();
        refreshBackground();
        BrandingConfig branding = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        view.setColorScheme(branding.getMainColorHex(), branding.getForegroundLineDividerColorHex());

        boolean hasPreviousStats = hasPreviousStats();

        // Show secondary layout only if we have previous stats
        view.setSecondaryLayoutVisible(hasPreviousStats);

        int mainSecondIcon = view.getMainSecondIconResource();

        if (hasPreviousStats) {
            // A second icon of -1 is treated as an error whenever previous stats exist.
            Asserts.assertCondition(mainSecondIcon != -1);
        }

        // Branding decides whether icons are tinted with the main color or set as plain resources.
        if (getBranding().isApplyColorToFeatureScreenStatsIcons()) {
            String colorHex = getBranding().getMainColorHex();
            view.setMainIcon(view.getMainIconResource(), colorHex);
            view.setSubIcon(view.getSubIconResource(), colorHex);

            if (hasPreviousStats) {
                view.setMainSecondIcon(mainSecondIcon, colorHex);
            }
        } else {
            view.setMainIconResource(view.getMainIconResource());
            view.setSubIconResource(view.getSubIconResource());

            if (hasPreviousStats) {
                view.setMainSecondIconResource(mainSecondIcon);
            }
        }

        // Set graph no data text
        view.setNoDataText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.featureSecondaryNoStats.name()));

        loadDataAsync();
    }

    @Override
    public void refreshTextColors() {
        super.refreshTextColors();
        BrandingConfig branding = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        withView(view -> view.setMainLabelColor(branding.getForegroundColorHex()));
        withView(view -> view.setSubLabelColor(branding.getForegroundColorHex()));

        // The time frame label color is overridden only when branding supplies a non-empty hex.
        if (!StringUtils.isNullOrEmpty(branding.getFeatureSecondaryTimeFrameTextColHex())) {
            withView(view -> view.setLastTimeColor(branding.getFeatureSecondaryTimeFrameTextColHex()));
        }
    }

    /**
     * Position of the chart's current time frame in getAvailableTimeFrames, used as the pager
     * page. For example, with [1, 2] and time frame 2 the index is 1, and a time frame missing
     * from the list, such as 0, gives -1.
     */
    public int getCurrentTimeFrameIndex() {
        return getAvailableTimeFrames().indexOf(TrendChartUtils.getTimeFrame());
    }

    /**
     * Defaults to false, which hides the secondary layout and skips the second icon; subclasses
     * return true to show them.
     */
    public boolean hasPreviousStats() {
        return false;
    }

    /**
     * Rebuilds the cache under the map's lock, so loadFeatureStats never reads a half-filled map.
     * The clear comes first, so keys for time frames no longer available are dropped. Example: a
     * 30-day collection window gives [1, 2], so keys 0, 1 and 2 are written.
     */
    public void reloadGraphs() {

        // Keys: 0 = last 24 hours, 1 = last 7 days, 2 = last 4 weeks, 3 = all time
        synchronized (featureStats) {
            featureStats.clear();

            featureStats.put(0, getLast24HoursStats());
            featureStats.put(1, getLast7DaysStats());

            if (getAvailableTimeFrames().contains(2)) {
                featureStats.put(2, getLast4WeeksStats());
            }

            if (getAvailableTimeFrames().contains(3)) {
                featureStats.put(3, getAllTimeStats());
            }
        }
    }

    /**
     * Each call starts a new thread running LoadingRunnable(true, 0), which reloads the stats and
     * then updates the view from attempt 0.
     */
    public final void loadDataAsync() {
        Thread t = new Thread(new LoadingRunnable());
        t.start();
    }

    /**
     * Unlimited aggregation gives [1, 2, 3]. Otherwise a collection window under 28 days gives
     * [1], and 28 days or more gives [1, 2]; for example, 14 days gives [1]. The returned lists
     * are fixed-size, and time frame 0 is never listed.
     */
    public List<Integer> getAvailableTimeFrames() {

        List<Integer> availableTimeFrames;

        if (!MoboConfigInstance.get().getGlobal().getDataUsageAggregatorConfig().isUnlimited()) {

            int dataAggregationDurationDays = MoboConfigInstance.get().getGlobal().getDataUsageAggregatorConfig().getDataCollectionDurationDays();
            logger.info("dataAggregationDuration: {}", dataAggregationDurationDays);
            if  (dataAggregationDurationDays < 28) {
                // Less than four weeks of stored data: only the last 7 days graph is available
                availableTimeFrames = Collections.singletonList(1);
            } else {
                availableTimeFrames = Arrays.asList(1, 2);
            }
        } else {
            availableTimeFrames = Arrays.asList(1, 2, 3);
        }

        return availableTimeFrames;
    }

    /**
     * timeFrameIndex is a position in getAvailableTimeFrames, not a time frame: with [1, 2], index
     * 1 sets time frame 2. An index outside the list throws IndexOutOfBoundsException.
     */
    public void setTimeFrame(int timeFrameIndex, boolean updateView) {
        List<Integer> timeFrames = getAvailableTimeFrames();
        TrendChartUtils.setTimeFrame(timeFrames.get(timeFrameIndex));
        if (updateView) {
            updateView(0);
        }
    }

    /**
     * Returns the install time the view reports when it is not null. Otherwise it asks DateUtils
     * for an offset, passing the negated time frame as the fourth argument, or null there when
     * timeFrame is null.
     */
    public long getTimeFrameOffset(Integer timeFrame) {
        Long firstInstallTime = (Long) withViewResult(FeatureSecondaryView::getInstallTime);
        if (firstInstallTime != null) {
            return firstInstallTime;

        } else {
            return DateUtils.offsetTimeMillis(null, null, null, timeFrame != null ? Integer.valueOf(-timeFrame.intValue()) : null, 0, 0, 0, 0);
        }
    }

    /**
     * Does nothing on a disabled card; otherwise it marks the day toggle as selected and restyles
     * the toggles without changing the chart time frame.
     */
    public void selectDayTimeFrame() {

        if (!isEnabled()) {
            return;
        }

        timeFrame = 0;
        applyBrandingToggles();
    }

    /**
     * Checks to see if this statistics card is enabled
     *
     * @return {@code true} if the card is enabled, {@code false} otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void selectWeekTimeFrame() {

        if (!isEnabled()) {
            return;
        }

        timeFrame = 1;
        applyBrandingToggles();
    }

    /**
     * Moves the pager to the page for the current chart time frame, or to page -1 when that frame
     * is not available.
     */
    private void updateTimeFrameSelection(FeatureSecondaryView view) {
        view.setCurrentPage(getCurrentTimeFrameIndex());
    }

    private void refreshTimeFrameSelection(FeatureSecondaryView view) {
        view.setCurrentPage(getCurrentTimeFrameIndex());
    }

    /**
     * Styles the toggles using the selected index from timeFrame and the branding colors.
     * applyGraphToggleState does the same and also passes whether the main graph is enabled.
     */
    private void applyGraphToggleColors(BrandingConfig branding, FeatureSecondaryView featureSecondaryView) {
        featureSecondaryView.setGraphToggleStyle(timeFrame,
                branding.getGraphToggleActiveBackgroundColHex(),
                branding.getGraphToggleActiveTextColHex(),
                branding.getGraphToggleInactiveBackgroundColHex(),
                branding.getGraphToggleInactiveTextColHex());
    }

    private void applyGraphToggleState(boolean mainEnabled, BrandingConfig branding, FeatureSecondaryView featureSecondaryView) {
        featureSecondaryView.setGraphToggleIndicator(mainEnabled, timeFrame,
                branding.getGraphToggleActiveBackgroundColHex(),
                branding.getGraphToggleActiveTextColHex(),
                branding.getGraphToggleInactiveBackgroundColHex(),
                branding.getGraphToggleInactiveTextColHex());
    }

    public final void applyBrandingToggles() {
        BrandingConfig branding = getBranding();
        withView(featureSecondaryView -> applyGraphToggleColors(branding, featureSecondaryView));
    }

    public final void updateToggleState(boolean mainEnabled) {
        BrandingConfig branding = getBranding();
        withView(featureSecondaryView -> applyGraphToggleState(mainEnabled, branding, featureSecondaryView));
    }

    public void reloadData() {
        loadDataAsync();
    }

    /**
     * Returns true when stats for the time frame were cached and pushed to the view. On a miss it
     * starts a LoadingRunnable with attemptNumber + 1, which calls updateView again with that
     * count. Starting from 0, this allows retries at attempts 1 to 4, and the call with attempt 4
     * logs an error instead of retrying. A retry started while another load runs returns at once
     * because of the loading flag.
     */
    public boolean loadFeatureStats(int currentTimeFrame, int attemptNumber) {

        final FeatureStats stats;

        // We need to sync on the featureStats as it is a resource shared with the update thread
        synchronized (featureStats) {
            stats = featureStats.get(currentTimeFrame);
        }

        if (stats == null) {
            if (attemptNumber > 3) {
                // Catch forever-loop case
                logger.error("Unable to load the featureStats for the timeframe: {}", currentTimeFrame);
            } else {
                // Stats not loaded yet: reload them on a new thread, then update the graphs
                new Thread(new LoadingRunnable(true, attemptNumber + 1)).start();
            }
            return false;
        }

        logger.debug("feature={}, timeFrame={}, setting featureStats={}", getFeature().name(), currentTimeFrame, stats);

        withView(view -> view.setMainValue(stats.getMainValue()));
        withView(view -> view.setMainValueUnits(stats.getMainValueUnits()));


        withView(view1 -> view1.setMainSecondValue(stats.getMainSecondValue()));
        withView(view1 -> view1.setMainSecondUnits(stats.getMainSecondValueUnits()));

        withView(view -> view.setSubValue(stats.getSubValue()));
        withView(view -> view.setSubValueUnits(stats.getSubValueUnits()));
        // With no sub-string, the status is shown plain; otherwise the sub-string's range is
        // colored. Example: status "Saved 5 MB today" with sub-string "5 MB" gives start 6 and end
        // 9.
        if (StringUtils.isNullOrEmpty(stats.getGeneralSubString())) {

            withView(view -> view.setGeneralStatus(stats.getGeneralStatus()));
        } else {
            // indexOf returns -1 when the substring is missing from the status. The highlight
            // range then starts at -1 and ends at length - 2, not at the real substring. The end
            // is inclusive, as setColoredStatus reads it.
            int start = stats.getGeneralStatus().indexOf(stats.getGeneralSubString());
            int end = start + stats.getGeneralSubString().length() - 1;

            withView(view -> view.setColoredStatus(stats.getGeneralStatus(), Collections.singletonList(new ColoredTextRange
                        (MoboConfigInstance.get().getGlobal().getBrandingConfig().getFeatureMainStatTextColHex(), start, end))));
        }
        return true;
    }

    /**
     * attemptNumber is passed through to loadFeatureStats to bound retries. On success the
     * fragments are refreshed, the pager notified, no-data hidden and the toggles marked enabled.
     * On failure the view is left as it is until a retry runs.
     */
    public void updateView(int attemptNumber) {

        if (!isViewAttached()) {
            return;
        }

        // A disabled card shows the no-data state. Stats are not loaded.
        if (!isEnabled()) {
            withView(view -> view.showNoDataOnPages(true));
            withView(view -> view.setNoDataVisible(true));
            updateToggleState(false);
            return;
        }

        withView(this::updateTimeFrameSelection);

        final int currentTimeFrame = TrendChartUtils.getTimeFrame();

        switch (currentTimeFrame) {
            case 0:
                withView(view -> view.setLastTime(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.timeFrameLast24Hours.name())));
                break;
            case 1:
                withView(view -> view.setLastTime(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.timeFrameLast7Days.name())));
                break;
            case 2:
                withView(view -> view.setLastTime(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.timeFrameLast4Weeks.name())));
                break;
            case 3:
                withView(view -> view.setLastTime(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.timeFrameAllTime.name())));
                break;
            // Time frame values outside 0 to 3 throw here.
            default:
                throw new IllegalStateException("BaseFeatureSecondaryPresenter.updateView() currentTimeFrame invalid: " + currentTimeFrame);
        }

        boolean success = loadFeatureStats(currentTimeFrame, attemptNumber);
        if (success) {
            withView(FeatureSecondaryView::refreshFragments);
            withView(FeatureSecondaryView::notifyPagerChanged);
            withView(view -> view.showNoDataOnPages(false));
            withView(view -> view.setNoDataVisible(false));
            updateToggleState(true);
        }
    }

    /**
     * Realigns the pager with the current time frame before reloading, so a time frame changed
     * while paused is shown.
     */
    @Override
    public void onViewResumed() {
        super.onViewResumed();

        if (isViewAttached()) {
            withView(this::refreshTimeFrameSelection);
            withView(FeatureSecondaryView::notifyPagerChanged);
        }

        // Data is reloaded each time the view resumes.
        loadDataAsync();
    }

    public abstract Feature getFeature();

    /**
     * Static accessors for the loading flag, used by LoadingRunnable; setLoading returns the value
     * it assigned.
     */
    public static boolean isLoading(BaseFeatureSecondaryPresenter presenter) {
        return presenter.loading;
    }

    public static boolean setLoading(BaseFeatureSecondaryPresenter presenter, boolean loading) {
        return presenter.loading = loading;
    }

    /**
     * Refreshes the stats cache, then, when isUpdateGraphs is set, asks the attached view to run
     * updateView with this runnable's attempt count.
     */
    public final class LoadingRunnable implements Runnable {

        public final boolean isUpdateGraphs;
        public final int attempt;

        public LoadingRunnable(boolean isUpdateGraphs, int attempt) {
            logger.debug("LoadingRunnable: isUpdateGraphs={} attempt={}", isUpdateGraphs, attempt);
            this.isUpdateGraphs = isUpdateGraphs;
            this.attempt = attempt;
        }

        public LoadingRunnable() {
            this(true, 0);
        }

        @Override
        public void run() {
            if (isLoading(BaseFeatureSecondaryPresenter.this)) {
                return;
            } else {
                setLoading(BaseFeatureSecondaryPresenter.this, true);
            }

            // Reload the feature stats
            reloadGraphs();


            if (isUpdateGraphs) {
                if (isViewAttached()) {
                    logger.debug("View attached, updating");
                    withView(this::postRetryUpdate);
                } else {
                    logger.error("View not attached, skipping");
                }
            }
            // Cleared whether or not the view was attached, so the next load can proceed.
            setLoading(BaseFeatureSecondaryPresenter.this, false);
        }

        private void postRetryUpdate(FeatureSecondaryView view) {
            view.runIfAttached(this::retryUpdate);
        }

        /**
         * Passes the stored attempt, so repeated misses keep counting up toward the limit in
         * loadFeatureStats.
         */
        private void retryUpdate() {
            updateView(attempt);
        }
    }
}
