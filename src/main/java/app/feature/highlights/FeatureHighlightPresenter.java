/*
 * Base presenter for a feature highlight card. onViewCreated picks an initial time-frame label
 * from the configured stats day count. Each resume runs refreshValues on a background executor: it
 * asks the subclass's createFeatureData for stats and stores four strings in fields, then
 * bindValues pushes those fields, a chart-based time label and the sub-row visibility to the view
 * while it is attached. Subclasses supply the stats and the feature UI config, and
 * resolveInstallTime and getTimeFrameKey are shared helpers for them.
 */
package app.feature.highlights;

import com.velledex.common.config.FeatureUIConfig.BaseFeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;

import android.graphics.Color;
import android.os.AsyncTask;

import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.settings.DateUtils;
import app.mvp.base.BasePresenter;
import app.billing.prefs.DaoRegistry;
import app.posture.PostureMonitor;
import e.g.o.app.cache.feature.secondary.graph.TrendChartUtils;

public abstract class FeatureHighlightPresenter extends BasePresenter<FeatureHighlightsView> {
    /**
     * Stats reader shared with the fragment that created it; subclasses reach it through
     * getUsageHelper.
     */
    public final SavingsReportBase usageHelper;
    public final DaoRegistry dataSourceFactory;

    /**
     * These four fields hold the last computed card text. refreshValues writes them on the
     * executor thread, and bindValues reads them afterwards.
     */
    public String mainValue;
    public String mainValueUnits;
    public String subValue;
    public String subValueUnits;

    public FeatureHighlightPresenter(SavingsReportBase usageHelper, DaoRegistry dataSourceFactory, PostureMonitor devicePosture) {
        // Sets the two base fields first, then the inherited devicePosture field.
        this(usageHelper, dataSourceFactory);
        this.devicePosture = devicePosture;
    }

    /**
     * Leaves devicePosture unset; ZtnaHighlightPresenter uses this form.
     */
    public FeatureHighlightPresenter(SavingsReportBase usageHelper, DaoRegistry dataSourceFactory) {
        this.usageHelper = usageHelper;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Stats are recomputed each time the view resumes, on the shared AsyncTask executor.
     */
    @Override
    public void onViewResumed() {
        super.onViewResumed();
        AsyncTask.execute(this::loadValuesAsync);
    }

    /**
     * Runs on the executor thread. The stats query runs first and attachment is checked
     * afterwards, because the view may have gone away while the query ran.
     */
    private void loadValuesAsync() {
        refreshValues();
        if (!isViewAttached()) {
            return;
        }

        withView(this::runRefresh);
    }

    private void runRefresh(FeatureHighlightsView view) {
        // runIfAttached checks attachment again at the moment bindValues actually runs.
        view.runIfAttached(() -> {
            bindValues();
        });
    }

    public final void bindValues() {
        // This label is keyed by the chart's current time frame (getTimeFrameKey) and replaces the
        // one onViewCreated chose from config.
        withView(view -> applyTimeFrameLabel(view));
        withView(view -> applyMainValue(view));
        withView(view -> applyMainUnits(view));
        withView(view -> applySubValue(view));
        withView(view -> applySubUnits(view));
        // getFeatureUIConfig must return a non-null config; its hide flag, when set, makes the
        // whole sub row GONE.
        BaseFeatureUIConfig featureUIConfig = getFeatureUIConfig();
        withView(view -> view.setSubVisible(!featureUIConfig.isHideHighlightCardSubValue()));
    }

    private void applyTimeFrameLabel(FeatureHighlightsView view) {
        view.setLastTimeLabel(LocalizedTextConfig.get(getTimeFrameKey().name()));
    }

    private void applyMainValue(FeatureHighlightsView view) {
        view.setMainValue(mainValue);
    }

    private void applyMainUnits(FeatureHighlightsView view) {
        view.setMainValueUnits(mainValueUnits);
    }

    private void applySubValue(FeatureHighlightsView view) {
        view.setSubValue(subValue);
    }

    private void applySubUnits(FeatureHighlightsView view) {
        view.setSubValueUnits(subValueUnits);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Default key; every branch below either reassigns it or throws.
        CustomizableStrings timeFrameKey = CustomizableStrings.featureHighlightLastDay;
        // Example: a configured count equal to FeatureStats.SCORE_WARN selects the last-week
        // label. A value matching none of the four constants throws, so the config must hold one
        // of them.
        Integer statsDays = MoboConfigInstance.get().getGlobal().getFeatureUI().getNumMainFeatureStatsDays();
        if (FeatureStats.SCORE_MIN.equals(statsDays)) {
            timeFrameKey = CustomizableStrings.featureHighlightLastDay;
            // last day
        } else if (FeatureStats.SCORE_WARN.equals(statsDays)) {
            // last week
            timeFrameKey = CustomizableStrings.featureHighlightLastWeek;
        } else if (FeatureStats.SCORE_MAX.equals(statsDays)) {
            // last 4 weeks
            timeFrameKey = CustomizableStrings.featureHighlightLast4Weeks;
        } else if (statsDays  == FeatureStats.SCORE_NONE) {
            timeFrameKey = CustomizableStrings.timeFrameAllTime;
        } else {
            // A misconfigured day count fails view creation instead of showing a wrong label.
            throw new IllegalStateException("Invalid statsDays=" + statsDays);
        }

        // update time frame
        final CustomizableStrings finalTimeFrameKey = timeFrameKey;
        // The copy exists because the lambda can only capture an effectively final variable.
        withView(view -> view.setLastTimeLabel(LocalizedTextConfig.get(finalTimeFrameKey.name())));
    }

    public void refreshValues() {
        // toLabelId turns the chart's selected time frame into the day count passed to the
        // subclass. The stats therefore follow the chart selection, not the config value used for
        // the first label.
        FeatureStats featureData = createFeatureData(TrendChartUtils.toLabelId(TrendChartUtils.getTimeFrame()));
        // Each call overwrites all four fields, including any units a subclass set in
        // onViewCreated.
        setMainValue(featureData.getMainValue());
        setMainValueUnits(featureData.getMainValueUnits());
        setSubValue(featureData.getSubValue());
        setSubValueUnits(featureData.getSubValueUnits());
    }

    public void dispatchFeatureClick(boolean mainStat) {
        withView(view -> view.notifyFeatureClicked(mainStat));
    }

    public void dispatchFeatureFocus(boolean mainStat) {
        withView(view -> view.notifyFeatureFocus(mainStat));
    }

    public abstract FeatureStats createFeatureData(Integer statsDays);

    abstract public BaseFeatureUIConfig getFeatureUIConfig();

    public void setMainValue(String mainValue) {
        this.mainValue = mainValue;
    }

    public void setMainValueUnits(String mainValueUnits) {
        this.mainValueUnits = mainValueUnits;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }

    @Override
    public void refreshBackground() {
        String colorHex = getBranding().getFeatureBackgroundColorHex();
        setBackground(colorHex);
    }

    public void setSubValueUnits(String subValueUnits) {
        this.subValueUnits = subValueUnits;
    }

    @Override
    public void refreshTextColors() {
        super.refreshTextColors();
        String txtColorHex = getBranding().getFeatureHighlightNameTextColHex();
        // Each Color.parseColor here throws IllegalArgumentException if branding supplies a
        // malformed hex string.
        withView(view -> view.setFeatureNameColor(Color.parseColor(txtColorHex)));

        String mainStatTextColor = getBranding().getFeatureMainStatTextColHex();
        withView(view -> view.setMainTextColor(Color.parseColor(mainStatTextColor)));

        String subTextColorHex = getBranding().getFeatureHighlightSubTextColHex();
        withView(view -> view.setSubTextColor(Color.parseColor(subTextColorHex)));
    }

    public String[] getStatNames() {
        // Copies UNIT_NAMES into a new array on each call; subclasses pass it to their report
        // builders.
        return SavingsReportBase.UNIT_NAMES.toArray(new String[0]);
    }

    public long resolveInstallTime(Integer statsDays) {
        // try to get install time
        Long installTime = (Long) withViewResult(FeatureHighlightsView::getInstallTime);

        // without an install time, fall back to statsDays days before now
        if (installTime == null) {
            // beforeDays stays null when statsDays is null, and that null goes to DateUtils as is.
            // Example: statsDays 7 gives beforeDays -7.
            Integer beforeDays = null;
            if (statsDays != null) {
                beforeDays = -statsDays;
            }

            // Only the day offset varies; the other arguments are null or zero.
            installTime = DateUtils.offsetTimeMillis(null, null, null, beforeDays, 0,0,0,0);
        }

        return installTime;
    }

    public SavingsReportBase getUsageHelper() {
        return usageHelper;
    }

    public final CustomizableStrings getTimeFrameKey() {
        // Example: a time frame of 1 returns timeFrameLast7Days. Values outside 0 to 3 throw
        // IllegalStateException, and the throw propagates out of bindValues.
        int timeFrame = TrendChartUtils.getTimeFrame();

        // customized time frames
        switch (timeFrame) {
            case 0:
                return CustomizableStrings.timeFrameLast24Hours;
            case 1:
                return CustomizableStrings.timeFrameLast7Days;
            case 2:
                return CustomizableStrings.timeFrameLast4Weeks;
            case 3:
                return CustomizableStrings.timeFrameAllTime;
            default:
                throw new IllegalStateException("Invalid time frame: " + timeFrame);
        }
    }
}
