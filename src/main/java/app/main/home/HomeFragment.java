/*
 * Shows the home screen: a logo, a status line, a row of up to five feature names with status
 * icons, and a pager with one highlight fragment per feature. HomePresenter drives it through the
 * HomeView methods. setupViews injects the fields the presenter is built from, findViews binds the
 * widgets, and initPager creates FeaturePagerAdapter; showFeatures notifies that adapter, so
 * initPager must run before it. Tapping a feature icon or name opens a tooltip, which hideTooltip
 * and onPause close. A page asked for before the pager exists waits in pendingPage until initPager
 * applies it.
 */
package app.main.home;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.api.AgentSettings;
import app.api.CacheManager;
import app.settings.StringUtils;
import app.billing2.OutsideProtocolStatusApi;
import app.billing.product.DeviceInfo;
import app.status.StatusApi;
import app.status.StatusItem;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.mvp.base.BaseFragment;
import app.feature.highlights.BlockHighlightFragment;
import app.feature.highlights.BondHighlightFragment;
import app.feature.highlights.EncryptHighlightFragment;
import app.feature.highlights.FeatureHighlightsFragment;
import app.feature.highlights.OptimizeHighlightFragment;
import app.feature.highlights.ZtnaFeatureHighlightsFragment;
import app.ui.feature.listener.FeatureClickListener;
import app.cache.file.AbstractConnectionManager;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.Feature;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.widget.ChromeAwareViewTooltip;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class HomeFragment extends BaseFragment<HomeView, HomePresenter> implements HomeView {

    @Inject
    public AgentSettings ssidPreferences;

    @Inject
    public ProtectionService serviceManagerState;

    @Inject
    public EventBus eventBus;

    @Inject
    public VpnBase uiHelper;

    @Inject public OutsideProtocolStatusApi ztnaStatusApi;

    public ImageView logo;
    public RelativeLayout logoLayout;

    public TextView statusText;
    public TextView featureName0;
    public TextView featureName1;
    public TextView featureName2;
    public TextView featureName3;
    public TextView featureName4;

    public ImageView featureImage0;
    public ImageView featureImage1;
    public ImageView featureImage2;
    public ImageView featureImage3;
    public ImageView featureImage4;

    public View featureDivider1;
    public View featureDivider2;
    public View featureDivider3;
    public View featureDivider4;

    public ViewPager viewPager;

    public View statusArea;
    public View lineBreakLogo;
    public View lineBreakStatuses;

    /**
     * Null until initPager runs. onResume checks for null, but showFeatures calls it directly, so
     * the first showFeatures must come after initPager.
     */
    public FeaturePagerAdapter pagerAdapter;

    /**
     * Page index that selectPage stored before the pager was bound; -1 means no page is waiting,
     * and applyPendingPage resets it to -1 after use.
     */
    public int pendingPage = -1;

    @Inject
    public FeatureManager featureManager;

    @Inject
    public StatusApi uiStatus;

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

    @Inject
    public DeviceInfo clientContext;

    /**
     * Handed to each highlight fragment by featureFragmentOf, so it must be set before the pager
     * first asks for a page if the fragments are to receive it when they are created.
     */
    public FeatureClickListener featureListener;

    /**
     * Last tooltip returned by show(); the reference stays after closing, so hideTooltip may call
     * close on the same view again.
     */
    public ChromeAwareViewTooltip.ChromeAwareTooltipView tooltipView;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public HomePresenter createPresenter() {
        // HomePresenter keeps six of these eight arguments as fields; the FeatureManager and
        // VpnBase are passed but not stored.
        return new HomePresenter(featureManager, uiStatus, moboSharedPrefs,
                connectionDetailsManager, ssidPreferences, serviceManagerState, eventBus, uiHelper);
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_home;
    }

    @Override
    public void findViews(View view) {
        super.findViews(view);
        statusText = (TextView) view.findViewById(ViewIds.txt_general_status);
        logo = (ImageView) view.findViewById(ViewIds.logo);
        logoLayout = (RelativeLayout) view.findViewById(ViewIds.logo_layout);

        viewPager = (ViewPager) view.findViewById(ViewIds.view_pager);

        statusArea = view.findViewById(ViewIds.vStatusArea);
        featureName0 = (TextView) view.findViewById(ViewIds.feature_status_name_0);
        featureName1 = (TextView) view.findViewById(ViewIds.feature_status_name_1);
        featureName2 = (TextView) view.findViewById(ViewIds.feature_status_name_2);
        featureName3 = (TextView) view.findViewById(ViewIds.feature_status_name_3);
        featureName4 = (TextView) view.findViewById(ViewIds.feature_status_name_4);
        featureImage0 = (ImageView) view.findViewById(ViewIds.feature_status_img_0);
        featureImage1 = (ImageView) view.findViewById(ViewIds.feature_status_img_1);
        featureImage2 = (ImageView) view.findViewById(ViewIds.feature_status_img_2);
        featureImage3 = (ImageView) view.findViewById(ViewIds.feature_status_img_3);
        featureImage4 = (ImageView) view.findViewById(ViewIds.feature_status_img_4);
        featureDivider1 = view.findViewById(ViewIds.v_feature_status_img_1);
        featureDivider2 = view.findViewById(ViewIds.v_feature_status_img_2);
        featureDivider3 = view.findViewById(ViewIds.v_feature_status_img_3);
        featureDivider4 = view.findViewById(ViewIds.v_feature_status_img_4);

        lineBreakStatuses = view.findViewById(ViewIds.line_break_statuses);
        lineBreakLogo = view.findViewById(ViewIds.line_break_logo);

    }

    @Override
    public void setupViews() {
        // Resolves the app component from the application context and injects this fragment's
        // @Inject fields; getActivity() must be non-null, so this only works while the fragment is
        // attached.
        AppSubcomponent appSubcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        appSubcomponent.injectHome(this);
    }

    public void setFeatureListener(FeatureClickListener featureListener) {
        this.featureListener = featureListener;
    }

    @Override
    public void setLogoBackgroundColor(String colorHex) {
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for any string it cannot parse; the same holds for every color
        // setter here.
        logoLayout.setBackgroundColor(Color.parseColor(colorHex));
    }

    @Override
    public void setStatusBackgroundColor(String colorHex) {
        statusArea.setBackgroundColor(Color.parseColor(colorHex));
    }

    @Override
    public void setLineBreakVisible(boolean visible) {
        // Both dividers share one flag; GONE rather than INVISIBLE, so hidden dividers take no
        // space in the layout.
        lineBreakLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
        lineBreakStatuses.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLineBreakColor(String colorHex) {
        int color = Color.parseColor(colorHex);
        lineBreakLogo.setBackgroundColor(color);
        lineBreakStatuses.setBackgroundColor(color);
    }

    @Override
    public void setStatusText(String statusTextString) {
        // The presenter's label passes through VpnBase.resolveHost before it is shown.
        statusText.setText(uiHelper.resolveHost(statusTextString));
    }

    @Override
    public void showFeatures(List<StatusItem> features, String featureBackgroundColor,
                             String featureForegroundColor, String statusActiveColor,
                             String statusInactiveColor, String statusDisabledColor,
                             boolean statusIconShouldMatchFeatureForegroundColor) {
        // Rebuilds the pager first; its getCount reads the feature count from the config on each
        // call, so a changed count takes effect here.
        pagerAdapter.notifyDataSetChanged();
        int longestName = 0;
        int longestNameIndex = -1;
        // Only names 1 to 4 and their dividers are toggled; name 0 and all five icons keep their
        // layout visibility. For example, three features show names 0 to 2 and dividers 1 and 2.
        // An empty list or one longer than five matches no branch and leaves visibility unchanged.
        if (features.size() == 1) {
            featureName4.setVisibility(View.GONE);
            featureName3.setVisibility(View.GONE);
            featureName2.setVisibility(View.GONE);
            featureName1.setVisibility(View.GONE);

            featureDivider4.setVisibility(View.GONE);
            featureDivider3.setVisibility(View.GONE);
            featureDivider2.setVisibility(View.GONE);
            featureDivider1.setVisibility(View.GONE);
        } else if (features.size() == 2) {
            featureName4.setVisibility(View.GONE);
            featureName3.setVisibility(View.GONE);
            featureName2.setVisibility(View.GONE);
            featureName1.setVisibility(View.VISIBLE);

            featureDivider4.setVisibility(View.GONE);
            featureDivider3.setVisibility(View.GONE);
            featureDivider2.setVisibility(View.GONE);
            featureDivider1.setVisibility(View.VISIBLE);
        } else if (features.size() == 3) {
            featureName4.setVisibility(View.GONE);
            featureName3.setVisibility(View.GONE);
            featureName2.setVisibility(View.VISIBLE);
            featureName1.setVisibility(View.VISIBLE);

            featureDivider4.setVisibility(View.GONE);
            featureDivider3.setVisibility(View.GONE);
            featureDivider2.setVisibility(View.VISIBLE);
            featureDivider1.setVisibility(View.VISIBLE);
        } else if (features.size() == 4) {
            featureName4.setVisibility(View.GONE);
            featureName3.setVisibility(View.VISIBLE);
            featureName2.setVisibility(View.VISIBLE);
            featureName1.setVisibility(View.VISIBLE);

            featureDivider4.setVisibility(View.GONE);
            featureDivider3.setVisibility(View.VISIBLE);
            featureDivider2.setVisibility(View.VISIBLE);
            featureDivider1.setVisibility(View.VISIBLE);
        } else if (features.size() == 5) {
            featureName4.setVisibility(View.VISIBLE);
            featureName3.setVisibility(View.VISIBLE);
            featureName2.setVisibility(View.VISIBLE);
            featureName1.setVisibility(View.VISIBLE);

            featureDivider4.setVisibility(View.VISIBLE);
            featureDivider3.setVisibility(View.VISIBLE);
            featureDivider2.setVisibility(View.VISIBLE);
            featureDivider1.setVisibility(View.VISIBLE);
        }

        List<TextView> nameViews = getNameViews();
        List<ImageView> imageViews = getIconViews();
        // The list may hold at most five items: nameViews and imageViews have exactly five
        // entries, and get(5) would throw IndexOutOfBoundsException.
        for (int i = 0; i < features.size(); i++) {
            String text;
            // The detail text is used when it is non-empty; otherwise the label is shown.
            if (StringUtils.isEmpty(features.get(i).getDetail())) {
                text = features.get(i).getLabel();
            } else {
                text = features.get(i).getDetail();
            }
            if (features.size() > 1) {
                // replace the first space with a newline, to split up the text into two lines
                text = text.replaceFirst(" ", "\n");
            }

            // The length counts the inserted newline: a text of "Block Ads" becomes Block,
            // newline, Ads, length 9. On a tie the earlier index is kept, because only a strictly
            // longer text replaces it.
            if (text.length() > longestName) {
                longestName = text.length();
                longestNameIndex = i;
            }
            nameViews.get(i).setText(text);
            final Feature feature = features.get(i).getFeature();
            final String tip = features.get(i).getTip();

            // Sets the icon and, optionally, its tint; a null state makes bindFeatureStatus throw.
            bindFeatureStatus(imageViews.get(i), features.get(i).getStatus(),
                    statusActiveColor, statusInactiveColor,
                    statusDisabledColor, statusIconShouldMatchFeatureForegroundColor);

            // Final copies for the anonymous listeners below, which capture this item's feature,
            // tip, colors and icon.
            final String finalFeatureBackgroundColor = featureBackgroundColor;
            final String finalfeatureForegroundColor = featureForegroundColor;
            final ImageView finalImageView = imageViews.get(i);
            final View anchor = imageViews.get(i);
            // setOnClickListener replaces any earlier listener, so repeated showFeatures calls do
            // not stack click handlers.
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTooltip(feature, anchor, tip, finalFeatureBackgroundColor, finalfeatureForegroundColor);
                }
            });

            // A tap on a name is routed to the icon's listener, so both open the same tooltip
            // anchored at the icon.
            nameViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalImageView.performClick();
                }
            });
        }
        // Set lines to the max number of lines used for text in TextView

        if (longestNameIndex != -1) {
            // Only the text with the most characters is measured. applyLineCount is handed to
            // runIfAttached and copies that view's line count to all five name views.
            final TextView longest = nameViews.get(longestNameIndex);
            runIfAttached(() -> applyLineCount(longest));
        }
    }

    /**
     * The color is parsed only when tinting is on, so a bad color string fails only in that case.
     * Switching on a null statusState throws NullPointerException before any case is reached.
     */
    public final void bindFeatureStatus(ImageView imageView, StatusItem.StatusState statusState,
                                   String statusActiveColor, String statusInactiveColor,
                                   String statusDisabledColor, boolean statusIconShouldMatchFeatureForegroundColor) {
        String color;
        switch (statusState) {

            case DISABLED:
                color = statusDisabledColor;
                imageView.setImageResource(DrawableIds.ic_status_disabled);
                break;

            case INACTIVE:
            case ACTIVE_BAD:
                color = statusInactiveColor;
                imageView.setImageResource(DrawableIds.ic_status_enabled_not_running);
                break;

            case WARNING:
                color = statusInactiveColor;
                imageView.setImageResource(DrawableIds.ic_status_warning);
                break;

            case ACTIVE_GOOD:
                color = statusActiveColor;
                imageView.setImageResource(DrawableIds.ic_status_on);
                break;

            // Any enum constant not listed above ends here with IllegalStateException.
            default:
                throw new IllegalStateException("Invalid status=" + statusState);
        }

        // When the flag is false, no color filter is set here, so a filter from an earlier call
        // stays on the view.
        if (statusIconShouldMatchFeatureForegroundColor) {
            // Tint the status icon with the color of its status
            imageView.setColorFilter(Color.parseColor(color));
        }
    }

    /**
     * Fixed-size list of five in slot order; index i matches feature i and icon i from
     * getIconViews.
     */
    public final List<TextView> getNameViews() {
        return Arrays.asList(featureName0, featureName1, featureName2, featureName3, featureName4);
    }

    public final List<ImageView> getIconViews() {
        return Arrays.asList(featureImage0, featureImage1, featureImage2, featureImage3, featureImage4);
    }

    @Override
    public void initPager() {
        pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager(), getPresenter());
        // Converts dp to pixels: at density 2.0 the page margin is 2 px and the side padding is 2
        // + 64 = 66 px.
        int pageMargin = (int) (1 * getResources().getDisplayMetrics().density);
        int padding = pageMargin + (int) (32 * getResources().getDisplayMetrics().density);
        viewPager.setPageMargin(pageMargin);
        viewPager.setPadding(padding, 0, padding, 0);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setClickable(true);
        // Keeps up to four pages on each side of the current page, so with five features no page
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is forwarded to the presenter; the scroll callbacks are left
                // empty.
                getPresenter().onPageSelected(position);
            }
        });
        // Runs after setAdapter, so a page asked for earlier through selectPage is applied to a
        // pager that already has its pages.
        applyPendingPage();
    }

    public void goToFeaturePage(int i) {
        viewPager.setCurrentItem(i, true);
    }

    public void focusNextFeature() {
        // On page 4 of 5 this asks for index 5, which ViewPager clamps to its last page, 4.
        goToFeaturePage(Math.min(pagerAdapter.getCount(), viewPager.getCurrentItem() + 1));
    }

    public void focusPreviousFeature() {
        // Math.max keeps the index at 0 when the first page is already shown.
        goToFeaturePage(Math.max(0, viewPager.getCurrentItem() - 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pass the call on to every added page fragment that has a view
        if (pagerAdapter == null) {
            return;
        }
        // getItem goes through featureFragmentOf, so this loop can create a cached fragment that
        // is not yet added; the checks below skip such fragments.
        for (int position = 0; position < pagerAdapter.getCount(); position++) {
            Fragment fragment = pagerAdapter.getItem(position);
            if (fragment == null || !fragment.isAdded() || fragment.getContext() == null)
                continue;
            fragment.onResume();
        }
    }

    public final void showTooltip(Feature feature, View featureView, String tip, String
                             bubbleColor, String textColor) {
        // Closing first keeps at most one tooltip open, and a tap on a feature without a tip still
        // closes the previous tooltip.
        hideTooltip();

        if (StringUtils.isEmpty(tip)) {
            return;
        }

        final ChromeAwareViewTooltip tooltipView = ChromeAwareViewTooltip
                .on(this, featureView);

        // The tooltip hides itself after 4000 (the value passed to autoHide) or when tapped. It is
        // centred below the tapped icon and uses the branding background and foreground colors.
        tooltipView.autoHide(true, 4000);
        tooltipView.clickToHide(true);
        tooltipView.align(ChromeAwareViewTooltip.Align.CENTER);
        tooltipView.position(ChromeAwareViewTooltip.Position.BOTTOM);
        tooltipView.text(tip);
        tooltipView.color(Color.parseColor(bubbleColor));
        tooltipView.textColor(Color.parseColor(textColor));
        tooltipView.corner(10);
        tooltipView.arrowWidth(15);
        tooltipView.arrowHeight(15);
        tooltipView.distanceWithView(0);

        // The shown view is kept so that hideTooltip and onPause can close it later.
        this.tooltipView = tooltipView.show();
    }

    public final void hideTooltip() {
        if (tooltipView != null) {
            tooltipView.close();
        }
    }

    /**
     * Applies the same line count to all five name views, hidden ones included, so the visible
     * names line up.
     */
    public final void setFeatureNameLines(int lines) {
        for (TextView v : getNameViews()) {
            v.setLines(lines);
        }
    }

    /**
     * Supplies one highlight fragment per pager position. The count comes from the presenter, and
     * the fragment for each position comes from the config's feature at that position.
     */
    public class FeaturePagerAdapter extends FragmentStatePagerAdapter {
        public final HomePresenter presenter;

        public FeaturePagerAdapter(FragmentManager supportFragmentManager, HomePresenter presenter) {
            super(supportFragmentManager);
            this.presenter = presenter;
        }

        @Override
        public int getCount() {
            // Reads the config on every call, so notifyDataSetChanged in showFeatures picks up a
            // changed count.
            return presenter.getFeatureCount();
        }

        @Override
        public Fragment getItem(int i) {
            // Maps the position to a Feature through the config and returns that feature's cached
            // fragment, so the same instance serves a feature across calls.
            final Feature feature = MoboConfigInstance.get().getGlobal().getFeatureUI().getFeatureAtPosition(i);
            final FeatureHighlightsFragment feat = featureFragmentOf(feature);
            return feat;
        }
    }

    /**
     * One cached fragment per feature, created on first use by featureFragmentOf and kept while
     * this fragment lives.
     */
    public FeatureHighlightsFragment optimizeFeature;
    public FeatureHighlightsFragment encryptFeature;
    public FeatureHighlightsFragment bondFeature;
    public FeatureHighlightsFragment blockFeature;
    public FeatureHighlightsFragment ztnaFeature;

    public final FeatureHighlightsFragment featureFragmentOf(Feature feature) {
        // Lazily create the fragment of each feature and hand it the feature listener if it has none
        switch (feature) {
            case OPTIMIZE:
                // When featureListener is still null, the fragment receives null. A listener set
                // later through setFeatureListener reaches a cached fragment only on a later call
                // where isListenerMissing is still true.
                optimizeFeature = optimizeFeature != null ? optimizeFeature : OptimizeHighlightFragment.newInstance();
                if (optimizeFeature.isListenerMissing()) {
                    optimizeFeature.setFeatureListener(featureListener);
                }
                return optimizeFeature;
            case ENCRYPT:
                encryptFeature = encryptFeature != null ? encryptFeature : EncryptHighlightFragment.newInstance();
                if (encryptFeature.isListenerMissing()) {
                    encryptFeature.setFeatureListener(featureListener);
                }
                return encryptFeature;
            case BOND:
                bondFeature = bondFeature != null ? bondFeature : BondHighlightFragment.newInstance();
                if (bondFeature.isListenerMissing()) {
                    bondFeature.setFeatureListener(featureListener);
                }
                return bondFeature;
            case BLOCK:
                blockFeature = blockFeature != null ? blockFeature : BlockHighlightFragment.newInstance();
                if (blockFeature.isListenerMissing()) {
                    blockFeature.setFeatureListener(featureListener);
                }
                return blockFeature;
            case ZTNA:
                ztnaFeature = ztnaFeature != null ? ztnaFeature :
                        ZtnaFeatureHighlightsFragment.newInstance();
                if (ztnaFeature.isListenerMissing()) {
                    ztnaFeature.setFeatureListener(featureListener);
                }
                return ztnaFeature;
            default:
                // Any Feature value outside the five handled cases ends here.
                throw new IllegalStateException("Invalid UIFeature=" + feature);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open tooltip when the fragment pauses, so it is not left on screen.
        hideTooltip();
    }

    @Override
    public void refreshLogo() {
        // Called from HomePresenter.onViewCreated; needs clientContext, so injection must have run
        // first.
        logo.setImageResource(clientContext.getAppLogoRes(true));
    }

    public final void applyPendingPage() {
        // Does nothing before findViews has bound the pager; selectPage stores the page in that
        // case instead.
        if (viewPager == null) {
            return;
        }
        if (pendingPage != -1) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
    }

    /**
     * Before findViews binds the pager, the request is stored, and a later request overwrites an
     * earlier one; afterwards it is applied at once.
     */
    public void selectPage(int page) {
        if (viewPager == null) {
            pendingPage = page;
        } else {
            viewPager.setCurrentItem(page);
        }
    }

    /*
     * Gives all feature name views the line count of the longest name, while the activity is alive
     * */
    private void applyLineCount(TextView longest) {
        // Skips when the fragment has no activity or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Activity.isDestroyed exists only from API 17, so that check is guarded by the SDK
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
            return;
        }
        int lines = longest.getLineCount();
        // A one-line result leaves the views' line settings unchanged; a longest text of two lines
        // sets all five names to two lines.
        if (lines > 1) {
            setFeatureNameLines(lines);
        }
    }
}
