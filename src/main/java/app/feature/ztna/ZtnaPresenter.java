/*
 * Keeps the ZTNA screen's status text and value fields in step with the UI status source. The
 * constructor subscribes to that source, and every update it reports runs updateView, which, if a
 * view is attached, reads the ZTNA status model into three text lines and then builds a
 * FeatureStats from the ZTNA status source and UI status to fill the main, second and sub values.
 * The four timeframe stats methods throw and reloadGraphs does nothing, as this screen has no
 * graphs.
 */
package app.feature.ztna;

import androidx.annotation.NonNull;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.status.MoboStatusBase;
import com.velledex.common.status.ZtnaStatus;

import app.billing.prefs.DaoRegistry;
import app.billing2.OutsideProtocolStatusApi;
import app.settings.Feature;
import app.settings.StringUtils;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.status.StatusApi;
import app.ui.feature.secondary.BaseFeatureSecondaryPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * No graphs for the ZTNA feature. This presenter only updates the status lines and the
 * values shown on the screen whenever the status changes.
 * <p>
 */
public class ZtnaPresenter extends BaseFeatureSecondaryPresenter<ZtnaView> {
    public final OutsideProtocolStatusApi ztnaStatusSource;
    public final StatusApi uiStatus;

    public ZtnaPresenter(@NonNull SavingsReportBase statsReader,
                         @NonNull DaoRegistry dataUsageDataSourceFactory,
                         @NonNull OutsideProtocolStatusApi ztnaStatusSource,
                         @NonNull StatusApi uiStatus) {
        super(statsReader, dataUsageDataSourceFactory);
        this.ztnaStatusSource = ztnaStatusSource;
        this.uiStatus = uiStatus;
        // The listener is registered during construction, so updates can arrive as soon as the
        // presenter exists; each one ignores the status passed in and rereads everything.
        uiStatus.addStatusListener(x -> onStatusUpdate(x));
    }

    private void onStatusUpdate(MoboStatusBase base) {
        updateView(0);
    }

    @NonNull
    @Override
    public FeatureStats getAllTimeStats() {
        // Any call fails with IllegalStateException; the same holds for the other three timeframe
        // methods below.
        throw new IllegalStateException("Not used for ZTNA");
    }

    @NonNull
    @Override
    public FeatureStats getLast4WeeksStats() {
        throw new IllegalStateException("Not used for ZTNA");
    }

    @NonNull
    @Override
    public FeatureStats getLast24HoursStats() {
        throw new IllegalStateException("Not used for ZTNA");
    }

    @NonNull
    @Override
    public FeatureStats getLast7DaysStats() {
        throw new IllegalStateException("Not used for ZTNA");
    }

    @Override
    public Feature getFeature() {
        return Feature.ZTNA;
    }


    @Override
    public void updateView(int attemptNumber) {
        // With no view attached nothing is loaded; attemptNumber is not used, and the status lines
        // are set before the values.
        if (!isViewAttached()) return;
        loadStatus();
        updateCharts();
    }



    public final FeatureStats buildZtnaChart() {
        return SavingsReportBase.buildZtnaStatusFromSession(ztnaStatusSource, uiStatus, SavingsReportBase.getUnitNames());
    }

    public void updateCharts() {
        FeatureStats stats = buildZtnaChart();
        // stats is built once and read by each lambda; every setter goes through its own withView
        // call.
        super.withView(view -> view.setMainValue(stats.getMainValue()));
        super.withView(view -> view.setMainValueUnits(stats.getMainValueUnits()));

        super.withView(view -> view.setMainSecondValue(stats.getMainSecondValue()));
        super.withView(view -> view.setMainSecondUnits(stats.getMainSecondValueUnits()));

        super.withView(view -> view.setSubValue(stats.getSubValue()));
        super.withView(view -> view.setSubValueUnits(stats.getSubValueUnits()));
    }

    @Override
    public void reloadGraphs() {
        // override to be empty
    }

    public final void loadStatus() {
        // The cast throws ClassCastException if the model stored for Feature.ZTNA is not a
        // ZtnaStatus.
        ZtnaStatus status = (ZtnaStatus) uiStatus.getFeatureStatusModel(Feature.ZTNA);
        showStatus(status);
    }

    public final void showStatus(ZtnaStatus status) {
        // Lines are added in a fixed order: status text, server host, client IP.
        List<String> lines = new ArrayList<>();
        String zeroValue = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaValueNone.name());
        lines.add(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaStatusPrefix.name()), status.getStatusText()));

        String lastConnectedHost = status.getOutsideConnectionHost();
        // When isEmptyString reports the host empty, the localized none text takes its place, so
        // an empty host gives the server prefix formatted with that none text; the client IP below
        // follows the same rule.
        lastConnectedHost = StringUtils.isEmptyString(lastConnectedHost) ? zeroValue : lastConnectedHost;
        lines.add( String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaServerPrefix.name()), lastConnectedHost) );

        String lastConnectedIp = status.getClientIp();
        lastConnectedIp = !StringUtils.isEmptyString(lastConnectedIp) ? lastConnectedIp : zeroValue;
        lines.add( String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaClientIPPrefix.name()), lastConnectedIp) );

        // The list is built fresh on each call and passed to the view through withView.
        super.withView(view -> view.setStatuses(lines));
    }
}
