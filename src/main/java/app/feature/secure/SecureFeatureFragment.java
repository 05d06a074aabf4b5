package app.feature.secure;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.LocalizedTextConfig;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.cache.file.AbstractConnectionManager;
import app.feature.secure.graph.SecureGraphFragment;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.resources.DrawableIds;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportBase;
import app.store.api.StoreManager;
import app.ui.feature.secondary.FeatureSecondaryFragment;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;

import javax.inject.Inject;

/**
 * Fragment for the Secure feature secondary screen. It shows the summary text and one
 * graph page for each of the four timeframes.
 */
public class SecureFeatureFragment extends FeatureSecondaryFragment<SecureView, SecurePresenter> implements SecureView {
    @Inject
    public FeatureManager featureManager;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public DaoRegistry dataUsageDataSourceFactory;
    @Inject
    public StoreManager objectStoreManager;
    @Inject
    public CacheManager cacheUsage;
    @Inject
    public SettingsDaoProvider domainBlacklistDataSource;
    @Inject
    public AbstractConnectionManager connectionDetailsManager;

    /**
     * The four graph pages are built once with the fragment and reused, so createFragment hands
     * back the same instance for a page each time.
     */
    public final SecureGraphFragment firstGraph = SecureGraphFragment.createForTab(0);
    public final SecureGraphFragment secondGraph = SecureGraphFragment.createForTab(1);
    public final SecureGraphFragment thirdGraph = SecureGraphFragment.createForTab(2);
    public final SecureGraphFragment fourthGraph = SecureGraphFragment.createForTab(3);


    /**
     * Returns a new instance of the Secure fragment
     *
     * @return Secure fragment object
     */
    public static SecureFeatureFragment newInstance() {
        return new SecureFeatureFragment();
    }


    @Override
    public int getMainIconResource() {
        return DrawableIds.ic_secure_wifi_black;
    }

    @NonNull
    @Override
    public SecurePresenter createPresenter() {
        // Injected fields are read here, so the presenter can only be created after setupViews has
        // run the injection.
        SavingsReportBase reporter = UIHelper.createStatsReader(getContext(), moboSharedPrefs, dataUsageDataSourceFactory, domainBlacklistDataSource, objectStoreManager, cacheUsage);
        return new SecurePresenter(reporter, dataUsageDataSourceFactory);
    }

    /*
     * Injects the dependencies of this fragment through the app component
     */
    @Override
    public void setupViews() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE
                .requireContext(getActivity().getApplicationContext())
                .getComponent())
                .injectSecureFeature(this);
    }


    /**
     * This screen has no second main icon, which -1 stands for.
     */
    @Override
    public int getMainSecondIconResource() {
        return -1;
    }

    /**
     * Fetch the fragment to display as a page in the pager, depending on the timeframe
     *
     * @param currentPage the current page to be displayed
     * @return fragment that relates to the page
     */
    @Override
    public BaseGraphCardFragment createFragment(int currentPage) {
        // Any page number other than 0, 1 or 2, including negatives and numbers above 3, falls
        // through to the fourth graph.
        switch (currentPage) {
            case 0:
                return firstGraph;
            case 1:
                return secondGraph;
            case 2:
                return thirdGraph;
            default:
                return fourthGraph;
        }
    }


    @Override
    public int getSubIconResource() {
        return DrawableIds.ic_data_usage_black;
    }


    @Override
    public String getLastDayStatus(String storedSSIDName) {
        // The localized text must hold one format slot for the SSID; a text with no slot drops the
        // name, and extra slots throw at format time.
        return String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureGeneralStatusLastDay.name()), storedSSIDName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Labels are posted only after the base view setup so the target views exist.
        postMainLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureMainLabel.name()));
        postSubLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureSubLabel.name()));
        postGraphOption1Text((LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureGraphOptionSessions.name())));
        postGraphOption2Text((LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureGraphOptionData.name())));
    }
}
