/*
 * Feeds HomeView. When the view is created, it sets the logo, builds the pager and applies the
 * home colors from the branding config. On resume, it registers for connection, status and
 * traffic-redirect changes and refreshes at once. Every change ends in refreshStatus, which
 * through refreshAll schedules, via the view's runIfAttached, a rebuilt feature list and a new
 * status text. Each listed feature gets its state from StatusApi for the current connection type.
 * onViewPaused removes the same listeners that onViewResumed adds.
 */
package app.main.home;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.status.MoboStatusBase;
import com.velledex.manager.EventBus;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.api.AgentSettings;
import app.status.StatusApi;
import app.status.StatusItem;
import app.inject.FeatureManager;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.mvp.base.BasePresenter;
import app.mvp.base.BaseView;
import app.mvp.base.ViewAction;
import app.cache.file.AbstractConnectionManager;
import app.settings.Feature;
import app.settings.NetworkRedirectListener;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/*
 * The presenter of the home fragment: branding, feature statuses and the feature pager.
 */
public class HomePresenter extends BasePresenter<HomeView> implements SimpleCallbackAPI<ConnectionType>, NetworkRedirectListener, StatusApi.StatusListener {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(HomePresenter.class.getSimpleName());

    public final SettingsStore2 settings;

    public final StatusApi statusApi;

    public final AgentSettings ssidPreferences;

    public final ProtectionService serviceManagerState;

    public final EventBus eventBus;

    public final AbstractConnectionManager connectionDetailsManager;
    public NetworkTrafficRedirectingListener statusListener;

    /**
     * The FeatureManager and VpnBase arguments are not kept.
     */
    public HomePresenter(FeatureManager featureManager,
                         StatusApi uiStatus, SettingsStore2 moboSharedPrefs,
                         AbstractConnectionManager androidNetworkUtility,
                         AgentSettings ssidPreferences,
                         ProtectionService serviceManagerState,
                         EventBus eventBus, VpnBase uiHelper) {
        this.statusApi = uiStatus;
        this.settings = moboSharedPrefs;
        this.connectionDetailsManager = androidNetworkUtility;
        this.ssidPreferences = ssidPreferences;
        this.serviceManagerState = serviceManagerState;
        this.eventBus = eventBus;
    }

    /**
     * Passes a copy, so the view gets its own list.
     */
    private void showBranding(BrandingConfig brandingConfig, HomeView view) {
        List<StatusItem> features = buildFeatureList();
        view.showFeatures(new ArrayList<>(features),
                brandingConfig.getBackgroundColorHex(),
                brandingConfig.getForegroundColorHex(),
                brandingConfig.getStatusActiveColorHex(),
                brandingConfig.getStatusInactiveColorHex(),
                brandingConfig.getStatusDisabledColorHex(),
                brandingConfig.isShouldOverrideFeatureStatusIconColor());
    }

    private void refreshBranding() {
        BrandingConfig brandingConfig = getBranding();
        withView((ViewAction<HomeView>) (view) -> showBranding(brandingConfig, view));
    }

    private void scheduleBranding(HomeView input) {
        input.runIfAttached(this::refreshBranding);
    }


    private void scheduleStatusText() {
        withView((ViewAction<HomeView>) (view) -> applyStatusText(view));
    }

    private void scheduleStatusTextUpdate(HomeView input) {
        input.runIfAttached(this::scheduleStatusText);
    }

    /**
     * The text depends only on the current connection type, which is read afresh on each call.
     */
    private void applyStatusText(HomeView view) {
        ConnectionType connectionType = connectionDetailsManager.getNetworkState().getType();
        String statusInfo = statusApi.getConnectionLabel(connectionType);
        view.setStatusText(statusInfo);
    }


    /**
     * Rebuilds the branding first, then the status text and options menu, each behind its own
     * attachment check.
     */
    private void refreshAll(HomeView view) {
        refreshBrandingIfAttached();
        refreshFeatureStatusIfAttached();
    }


    /*
     * Set up the logo and the pager and apply the home branding colors
     * */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // refreshLogo and initPager run before any showFeatures, which needs the adapter that
        // initPager creates.
        withView((ViewAction<HomeView>) (HomeView::refreshLogo));
        withView((ViewAction<HomeView>) (HomeView::initPager));
        // One branding snapshot serves all five color and divider calls below.
        BrandingConfig brandingConfig = getBranding();
        withView((ViewAction<HomeView>) (view) -> view.setBackgroundColor(brandingConfig.getHomeBackgroundColorHex()));
        withView((ViewAction<HomeView>) (view) -> view.setStatusBackgroundColor(brandingConfig.getHomeStatusBackgroundColHex()));
        withView((ViewAction<HomeView>) (view) -> view.setLogoBackgroundColor(brandingConfig.getHomeLogoBackgroundColorHex()));
        withView((ViewAction<HomeView>) (view) -> view.setLineBreakVisible(brandingConfig.isShowHomeLineDividers()));
        withView((ViewAction<HomeView>) (view) -> view.setLineBreakColor(brandingConfig.getForegroundLineDividerColorHex()));
    }

    public final void refreshBrandingIfAttached() {
        if (!isViewAttached()) {
            return;
        }
        withView((ViewAction<HomeView>) (view) -> scheduleBranding(view));
    }

    public final void refreshFeatureStatusIfAttached() {
        if (!isViewAttached()) {
            return;
        }
        withView((ViewAction<HomeView>) (view) -> scheduleStatusTextUpdate(view));
        // Also invalidates the view's options menu on every status refresh.
        withView((ViewAction<HomeView>) BaseView::invalidateOptionsMenuIfAlive);
    }

    public final void refreshStatus() {
        if (!isViewAttached()) {
            return;
        }
        withView((ViewAction<HomeView>) (view) -> refreshAll(view));
    }

    @Override
    public void callback(ConnectionType info) {
        LOG.debug("ConnectionType change={}", info);
        try {
            refreshStatus();
        } catch (Exception e) {
            LOG.error("onConnectionChange() error", e);
        }
    }

    /**
     * Builds one row: the display name, home title and description from FeatureUIConfig, the state
     * for the current connection, and the text StatusApi gives for that state.
     */
    public final StatusItem createFeatureDisplay(Feature feature) {
        StatusItem.StatusState statusState = resolveFeatureStatus(feature);
        return new StatusItem(feature, FeatureUIConfig.getFeatureDisplayName(feature),
                FeatureUIConfig.getFeatureHomeStatusTitle(feature),
                FeatureUIConfig.getFeatureDescription(feature), statusState,
                getStatusText(feature, statusState));
    }

    public final String getStatusText(Feature feature, StatusItem.StatusState status) {
        return statusApi.getFeatureStatusText(feature, status);
    }

    public final StatusItem.StatusState resolveFeatureStatus(Feature feature) {
        ConnectionType connectionType = connectionDetailsManager.getNetworkState().getType();
        return statusApi.getFeatureState(feature, connectionType);
    }

    /**
     * The pager count comes from getNumberFeaturesDisplayed, while buildFeatureList uses the
     * display-order list; both read the current config on each call.
     */
    public int getFeatureCount() {
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getNumberFeaturesDisplayed();
    }

    public final List<StatusItem> buildFeatureList() {
        List<StatusItem> featureList = new ArrayList<>();
        for (Feature feature : MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderAsUIFeatureList()) {
            featureList.add(createFeatureDisplay(feature));
        }
        return featureList;
    }

    @Override
    public void onStatusChanged(MoboStatusBase status) {
        try {
            refreshStatus();
        } catch (Exception e) {
            LOG.error("onStatusUpdate() error", e);
        }
    }

    public void onPageSelected(int position) {

    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState newState) {
        LOG.debug("NetworkTrafficRedirectingState change={}", newState);
        try {
            refreshStatus();
        } catch (Exception e) {
            LOG.error("onNetworkTrafficRedirectingStateChange() error", e);
        }
    }

    @Override
    public void onViewPaused() {
        super.onViewPaused();
        LOG.debug("Stop listening to status updates");
        // Removes what onViewResumed added; statusListener is the object created at the latest
        // resume.
        statusApi.removeStatusListener(this);
        connectionDetailsManager.removeListener(this);
        eventBus.unregister(statusListener);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        LOG.debug("Start listening to status updates");
        // Registers again the listeners that onViewPaused removed, with a new redirect listener.
        connectionDetailsManager.addListener(this);
        // A new redirect listener is made on each resume and kept in the field, so onViewPaused
        // can unregister that same object.
        statusListener = new NetworkTrafficRedirectingListener(this);

        eventBus.register(statusListener);
        statusApi.addStatusListener(this);

        // Refreshes right away, because changes made while paused reached no listener.
        refreshStatus();
    }
}
