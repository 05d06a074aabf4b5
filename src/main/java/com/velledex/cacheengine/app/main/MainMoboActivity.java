/*
 * Base home screen that hosts a bottom navigation bar and swaps feature fragments into one
 * container, acting as the view that BottomNavPresenter drives. setupFeatures builds the tabs,
 * with home at position 0 and each feature after it. A tab tap goes to the presenter, which
 * answers through callbacks such as setCurrentFeaturePage and setBottomBarTabPosition, and
 * changeFragment commits the swap. Hardware keys map to presenter actions: the D-pad moves focus,
 * Alt shows tooltips over the tabs until released, and Alt with a letter jumps to a feature. The
 * selected tab is saved under "tab" and given back to the presenter on recreation, and
 * initStatsCollection asks about sharing statistics while the stored setting is still "prompt".
 */
package com.velledex.cacheengine.app.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.widget.ChromeAwareViewTooltip;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.user.activity.UserActivityManager;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ScanCallback;
import app.settings.SettingKey;
import app.settings.TrialManager2;
import app.settings.Feature;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.cache.main.inject.BottomNavPresenter;
import app.cache.main.inject.BottomNavView;
import app.ui.feature.secondary.FeatureSecondaryView;
import app.main.home.HomeFragment;
import app.vpn.control.ProtectionService;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import auth.provider.DeeplinkHandler;
import app.permission.HandlerProvider;
import app.inject.FeatureManager;
import app.inject.HotKeyStyles;
import app.foreground.UiHelper;
import app.billing.core.ProductManagerFactory;
import app.account.lookup.VpnController;
import app.store.api.StoreManager;
import app.billing.product.DeviceInfo;
import app.status.StatusApi;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.ui.feature.listener.FeatureClickListener;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.DimenIds;
import app.resources.DrawableIds;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class MainMoboActivity extends BaseToolbarActivity<BottomNavView, BottomNavPresenter> implements BottomNavView, FeatureClickListener {
    /**
     * Titles longer than this many characters switch the tab labels to the smaller font sizes in
     * setupFeatures.
     */
    private static final int FEATURE_NAME_LONG_LEN = 12;
    /**
     * Tooltip bubble corner radius and arrow size, passed unchanged to ChromeAwareViewTooltip in
     * showTooltip.
     */
    private static final int TOOLTIP_CORNER_RADIUS = 10;
    private static final int TOOLTIP_ARROW_WIDTH = 15;
    private static final int TOOLTIP_ARROW_HEIGHT = 15;
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(MainMoboActivity.class.getSimpleName());

    @Inject public VpnBase uiHelper;
    @Inject public DeeplinkHandler deepLinkHandlerFactory;
    @Inject public ProductManagerFactory productManagerFactory;
    @Inject public DeviceInfo clientContext;
    @Inject public StoreManager objectStoreManager;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public TrialManager2 trialUtils;
    @Inject public UserActivityManager activityManager;
    @Inject public HandlerProvider permResultHandlerFactory;
    @Inject
    public StatusApi uiStatus;
    @Inject public FeatureManager featureManager;
    @Inject
    public CacheUsageInfo telephonyManager;
    @Inject
    public ProtectionService serviceManagerState;
    @Inject
    public ProblemReportHost problemReportHelper;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public ProblemReporterSubmitter problemReporterSubmitter;
    @Inject
    public ProblemReportHost prHelper;
    @Inject
    public VpnController authManager;

    @Inject
    public ScanCallback gpsLocation;

    private View rootView;
    private AHBottomNavigation bottomNavigation;
    private View vCover;
    private Dialog shareDataDialog;

    /**
     * Created once per activity and kept added while other features are shown, so returning home
     * only shows it again.
     */
    private final HomeFragment homeFragment = HomeFragment.newInstance();
    /**
     * Fragment last committed by changeFragment; null until the first page is set.
     */
    private Fragment currentFragment = null;
    /**
     * One slot per tab position; showBottomNavFeatureTooltips writes slot i for title i, so it
     * accepts at most five titles, and a null slot means no tooltip is open at that tab.
     */
    private final ChromeAwareViewTooltip.ChromeAwareTooltipView[] tooltips = new ChromeAwareViewTooltip.ChromeAwareTooltipView[5];

    @Override
    public void bindViews() {
    	super.bindViews();
        rootView = this.findViewById(ViewIds.root);
        bottomNavigation = findViewById(ViewIds.bottom_navigation);
        vCover = findViewById(ViewIds.v_cover);
    }

    @Override
    public BottomNavPresenter createPresenter() {
        return new BottomNavPresenter(uiStatus);
    }

    @Override
    public boolean showToolbarMenu(){ return true; }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_home;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the presenter, which decides whether to call closeView.
        this.getPresenter().closeView();
    }

    @Override
    public void closeView(){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeFragment.setFeatureListener(this);
        if (savedInstanceState != null) {
            // -1 marks a missing value; only a saved index is passed to the presenter so it can
            // restore that tab.
            int tab = savedInstanceState.getInt("tab", -1);
            if(tab != -1) {
                this.getPresenter().setCurrentPosition(tab);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // changeFragment also calls onResume right after a commit; here the current fragment is
        // told again whenever the activity resumes.
        if (currentFragment != null) {
            currentFragment.onResume();
        }
    }

    @Override
    public void onPause() {
        // Tooltips are closed before pausing so none are left open while the activity is paused.
        hideBottomNavFeatureTooltips();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Any exception from the superclass save is swallowed, so the tab index below is still
        // written.
        try {
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
        // Read back under the same "tab" key in onCreate.
        savedInstanceState.putInt("tab", bottomNavigation.getCurrentItem());
    }

    @Override
    public void onFeatureClicked(Feature feature, boolean isFrontendSuggested) {
        getPresenter().navigateToFeature(feature, isFrontendSuggested);
    }

    @Override
    public void onFeatureRequestFocus(Feature feature, boolean isFrontendSuggested) {
        getPresenter().focusFeature(feature, isFrontendSuggested);
    }

    public void hideScreenCover() {
        vCover.setVisibility(View.GONE);
    }

    public void showScreenCover() {
        vCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundColor(final String bgHexColor){
        // Returns quietly if called before bindViews has found the views.
        if (rootView == null || vCover == null){
            return;
        }

        // Root and cover get the same color so the cover blends with the background when shown;
        // parseColor throws on a malformed hex string.
        int backgroundColor = Color.parseColor(bgHexColor);
        rootView.setBackgroundColor(backgroundColor);
        vCover.setBackgroundColor(backgroundColor);
    }

    @Override
    public void setFeatureFocus(int position) {
        homeFragment.goToFeaturePage(position);
    }

    @Override
    public void setupFeatures(final List<Feature> featureList,
                              final String bgColorHex,
                              final String bgColorActiveHex,
                              final String bgColorInactiveHex,
                              final String homeBtnTitle)
    {
        // Clearing first lets the presenter call this again without duplicating tabs.
        bottomNavigation.removeAllItems();

        // create bottomNavigation tab for home button
        AHBottomNavigationItem item0 = new AHBottomNavigationItem(homeBtnTitle, DrawableIds.ic_home_black);
        item0.setColor(Color.parseColor(bgColorActiveHex));
        bottomNavigation.addItem(item0);

        // Longest title seen; for example a 14-character title exceeds 12 and triggers the smaller
        // label sizes.
        int maxFeatureWordLen = 0;
        for(Feature feature : featureList) {
            final HotKeyStyles.HotKeyStyle style = HotKeyStyles.hotKeyStyles.get(feature);
            if(style == null) {
                // Every feature must have a style entry, since the tab icon comes from it.
                throw new IllegalStateException("Invalid feature="+feature);
            }

            String featureTitle = FeatureUIConfig.getFeatureTitle(feature);
            AHBottomNavigationItem item = new AHBottomNavigationItem(featureTitle, style.getIconResId());
            bottomNavigation.addItem(item);

            if (featureTitle != null && featureTitle.length() > maxFeatureWordLen){
                maxFeatureWordLen = featureTitle.length();
            }
        }

        // Shrink the fonts if there are particularly long feature titles.
        if (maxFeatureWordLen > FEATURE_NAME_LONG_LEN) {
            // getDimension already returns pixels, and converting with COMPLEX_UNIT_PX returns
            // them unchanged, so these are the raw small sizes.
            float txtActiveSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(DimenIds.bottom_bar_txt_active_small),
                    getResources().getDisplayMetrics());

            float txtInActiveSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(DimenIds.bottom_bar_txt_inactive_small),
                    getResources().getDisplayMetrics());

            bottomNavigation.setTitleTextSize(txtActiveSize, txtInActiveSize);
        }

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor(bgColorHex));
        // disable the translation inside the CoordinatorLayout
        bottomNavigation.setBehaviorTranslationEnabled(false);

        // The selected tab uses the active color, the same one given to the home item, and the
        // other tabs use the inactive color.
        bottomNavigation.setAccentColor(Color.parseColor(bgColorActiveHex));
        bottomNavigation.setInactiveColor(Color.parseColor(bgColorInactiveHex));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Selects home, which is always position 0.
        bottomNavigation.setCurrentItem(0);
        // Tab taps go through onBottomTabSelected to the presenter; the position listener does
        // nothing.
        bottomNavigation.setOnTabSelectedListener(this::onBottomTabSelected);
        bottomNavigation.setOnNavigationPositionListener(y -> {
        });
    }

    @Override
    public void setHomeFeatureCardPosition(int number) {
        if(homeFragment == null) {
            return;
        }
        homeFragment.selectPage(number);
    }

    @Override
    public void setBottomBarTabPosition(int number, boolean smoothScroll) {
        bottomNavigation.setCurrentItem(number, smoothScroll);
    }

    @Override
    public void setBottomBarVisible(boolean isVisible) {
        if(bottomNavigation != null) {
            bottomNavigation.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCurrentFeaturePage(int index, Feature feature) {
        // Remembered so the Alt+S and Alt+W shortcuts in onKeyDown act on the feature now shown.
        currentFeature = feature;
        if(Feature.HOME.equals(feature)) {
            // Home has no screen title.
            setTitle("");
            changeFragment(homeFragment);
        } else {
            setTitle(FeatureUIConfig.getFeatureScreenTitle(feature));
            final HotKeyStyles.HotKeyStyle style = HotKeyStyles.hotKeyStyles.get(feature);
            if(style == null) {
                // Without a style there is no fragment to show, so the page stays as it was apart
                // from the title set above.
                Asserts.assertWithMessage(false, "Invalid feature="+feature);
                return;
            }
            final Fragment fragment = style.getFragment();
            // The same fragment instance from the style table is reused each time this feature is
            // shown.
            changeFragment(fragment);
            // Secondary feature fragments reload their data when they become visible, after the transaction
            // has been committed.
            if(fragment instanceof FeatureSecondaryView) {
                ((FeatureSecondaryView)fragment).onRefresh();
            }
        }
    }

    @Override
    public void focusNextFeature() {
        homeFragment.focusNextFeature();
    }

    @Override
    public void focusPreviousFeature() {
        homeFragment.focusPreviousFeature();
    }

    @Override
    public void setFeatureGraphOption(Feature feature, int option) {
        // Home has no graph options; for other features the option is stored on the feature
        // fragment as a pending action, and only FeatureSecondaryView fragments receive it.
        if(!Feature.HOME.equals(feature)) {
            final HotKeyStyles.HotKeyStyle style = HotKeyStyles.hotKeyStyles.get(feature);
            if(style == null) {
                Asserts.assertWithMessage(false, "Invalid feature="+feature);
                return;
            }
            final Fragment fragment = style.getFragment();
            if(fragment instanceof FeatureSecondaryView) {
                ((FeatureSecondaryView)fragment).setPendingAction(option);
            }
        }
    }

    private void onStatsPromptResult(final DialogInterface dialog, int which) {
        // Only the positive button enables stats; any other button stores "false", which also
        // stops initStatsCollection from prompting again.
        final String val = (which == DialogInterface.BUTTON_POSITIVE) ? "true" : "false";
        moboSharedPrefs.setStringValue(SettingKey.STATS_ENABLED, val);
        dialog.cancel();
    }

    public void initStatsCollection() {
    	String stats_enabled = moboSharedPrefs.getStringValue(SettingKey.STATS_ENABLED);
    	// Any stored value other than "prompt" means a choice was already made, so no dialog is
    	// shown.
    	if(!stats_enabled.equals("prompt")){
    		return;
		}

		// A dialog that is still showing is kept, so repeated calls don't stack prompts.
		if(shareDataDialog == null || !shareDataDialog.isShowing()) {
			shareDataDialog = UiHelper.createDialogFromKeys(this, uiHelper,
						LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.dlgShareDataTitle.name()),
						LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.dlgShareDataBody.name()),
						LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
						LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonNoThanks.name()),
						this::onStatsPromptResult);
		}
    }

    @Override
    public void goToDevOptions() {
        DevOptionsActivity.launch(this);
    }

    /// Helpers
    private boolean onBottomTabSelected(int position, boolean wasSelected) {
        // Re-tapping the selected tab does nothing; returning true lets the bar mark the tab as
        // selected.
        if(!wasSelected) {
            this.getPresenter().setCurrentPosition(position);
        }
        return true;
    }

    private void changeFragment(Fragment fragment){
        // Fragment instances come from shared tables and can still be attached to another activity
        // instance, such as one that was recreated, so they are removed there before this manager
        // adds them.
        FragmentActivity activity = fragment.getActivity();
        LOGGER.warn("changeFragment() currentFragment={}, new fragment={}, new fragment activity={}",
                currentFragment != null ? currentFragment.getClass().getSimpleName() : null,
                fragment.getClass().getSimpleName(),
                activity != null ? activity.getClass().getSimpleName() : null);
        if (activity != null && this != activity){
            // take the fragment away from its original activity
            FragmentManager fragmentManager  = activity.getSupportFragmentManager();
            boolean isInThere = fragmentManager.getFragments().contains(fragment);
            LOGGER.warn("changeFragment() removing fragment added to another activity, "
                    + "previousActivityContainsFragment={}", isInThere);

            if (isInThere){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                // State loss is allowed because the other activity may already have saved its
                // state, and a plain commit would then throw.
                transaction.commitNowAllowingStateLoss();
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // If current fragment is not the home fragment, take it out of view
        if (currentFragment != null && currentFragment.isAdded() && !(currentFragment instanceof HomeFragment)) {
            transaction.remove(currentFragment);
        }

        if (!fragment.isAdded()) {
            // New fragments are added to the shared container; fragments already added are only
            // shown.
            transaction.add(ViewIds.container, fragment, fragment.getTag());
        } else {
            transaction.show(fragment);
        }
        // The synchronous commit leaves the fragment attached before callers such as
        // setCurrentFeaturePage use it.
        transaction.commitNow();
        currentFragment = fragment;
        fragment.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Let this activity handle these.
        boolean eventHandled = false;
        // Each case asks the presenter; a false answer, or a key not listed, passes the event on
        // to the superclass.
        switch(keyCode){
            // Move focus to the next / prev icon
            case KeyEvent.KEYCODE_DPAD_LEFT:
                eventHandled = getPresenter().moveFocusToPrevious();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                eventHandled = getPresenter().moveFocusToNext();
                break;

            // Show feature labels
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                eventHandled = getPresenter().showTooltips();
                break;

            // Alt key shortcuts
            case KeyEvent.KEYCODE_B:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().selectBlockFeature();
                }
                break;

            case KeyEvent.KEYCODE_M:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().openFeaturePage();
                }
                break;

            case KeyEvent.KEYCODE_S:
                if (keyEvent.isAltPressed()){
                    // S and W act on the feature recorded by setCurrentFeaturePage.
                    eventHandled = getPresenter().tryNavigateFeature(this.getCurrentFeature());
                }
                break;

            case KeyEvent.KEYCODE_W:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().tryOpenFeature(this.getCurrentFeature());
                }
                break;

            case KeyEvent.KEYCODE_Z:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().selectZtnaFeature();
                }
                break;

            case KeyEvent.KEYCODE_H:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().selectHomeFeature();
                }
                break;

            case KeyEvent.KEYCODE_I:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().selectEncryptFeature();
                }
                break;

            case KeyEvent.KEYCODE_O:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().selectOptimizeFeature();
                }
                break;

            case KeyEvent.KEYCODE_P:
                if (keyEvent.isAltPressed()){
                    eventHandled = getPresenter().selectBondFeature();
                }
                break;

        }

        if (eventHandled){
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        switch(keyCode){
            // Releasing either Alt key hides the tooltips shown on key down and always consumes
            // the event.
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                getPresenter().hideFeatureTooltips();
                return true;
        }

        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void hideBottomNavFeatureTooltips() {
        // Each open tooltip is closed and its slot nulled so a later show can open it again.
        for(int i = 0; i < tooltips.length; i++) {
            final ChromeAwareViewTooltip.ChromeAwareTooltipView tip = tooltips[i];
            if(tip != null) {
                tip.close();
                tooltips[i] = null;
            }
        }
    }

    @Override
    public void showBottomNavFeatureTooltips(final List<Integer> featureTitleIds,
                                             final String onTextHex,
                                             final String offTextHex
    )
    {
        for(int i = 0; i < featureTitleIds.size(); i++) {
            final View v = bottomNavigation.getViewAtPosition(i);
            // Tab view i matches title i; slots already holding a tooltip are skipped, so repeated
            // Alt key-down events don't stack tooltips.
            if(v != null && tooltips[i] == null) {
                // offTextHex colors the text and onTextHex the bubble, following showTooltip's
                // parameter order.
                tooltips[i] = showTooltip(v,
                        getString(featureTitleIds.get(i)),
                        offTextHex,
                        onTextHex);

            }
        }
    }

    private ChromeAwareViewTooltip.ChromeAwareTooltipView showTooltip(final View v, final String msg, final String txtColor, final String bgColor) {
        // An empty title gives no tooltip and leaves the slot null.
        if(StringUtils.isEmpty(msg)) {
            return null;
        }

        final ChromeAwareViewTooltip tip = ChromeAwareViewTooltip.forView(this, v);
        // The tooltip stays until hideBottomNavFeatureTooltips closes it or it is tapped.
        tip.autoHide(false, 0);
        tip.clickToHide(true);
        tip.align(ChromeAwareViewTooltip.Align.CENTER);
        tip.position(ChromeAwareViewTooltip.Position.TOP);
        tip.text(msg);
        tip.textColor(Color.parseColor(txtColor));
        tip.color(Color.parseColor(bgColor));
        tip.corner(TOOLTIP_CORNER_RADIUS);
        tip.arrowHeight(TOOLTIP_ARROW_HEIGHT);
        tip.arrowWidth(TOOLTIP_ARROW_WIDTH);
        return tip.show();
    }

}
