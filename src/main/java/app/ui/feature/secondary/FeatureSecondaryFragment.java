/*
 * Abstract fragment for a feature detail screen: the presenter pushes values, colours and statuses
 * through the FeatureSecondaryView setters, many of which hand a helper to runIfAttached, and the
 * helpers null-check the view fields they write. After the views are found, onViewCreated builds
 * one graph page per time frame the presenter reports and wires them into a ViewPager through the
 * inner adapter, which reads the shared fragments list. Page swipes, the two toggle options and
 * swipe-to-refresh call back into the presenter. The page listener is detached in onPause and
 * reattached by applyPendingAction in onResume, which first replays any day or week selection
 * stored with setPendingAction.
 */
package app.ui.feature.secondary;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velledex.cacheengine.app.view.CustomSwipeToRefresh;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.settings.Asserts;
import app.color.ColorUtils;
import app.mvp.base.BaseFragment;
import app.resources.R;
import app.ui.theme.ColoredTextRange;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class FeatureSecondaryFragment<V extends FeatureSecondaryView, P extends BaseFeatureSecondaryPresenter<V>> extends BaseFragment<V, P>
        implements FeatureSecondaryView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Pages of the pager, in the order of the presenter's available time frames; the adapter reads
     * this same list, so it is cleared and refilled in onViewCreated before setupPager builds a
     * new adapter over it.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public CustomSwipeToRefresh swipeRefresh;
    public TextView lastTimeText;
    public TextView mainValue;
    public TextView mainValueUnits;
    public TextView mainLabel;
    public ImageView mainValueIcon;
    public View mainSecondDivider;
    public View mainSecondLayout;
    public TextView mainSecondValue;
    public TextView mainSecondUnits;
    public TextView mainSecondLabel;
    public ImageView mainSecondIcon;
    public RelativeLayout subValueLayout;
    public TextView subValue;
    public TextView subValueUnits;
    public TextView subLabel;
    public ImageView subValueIcon;
    public View lineBreak;
    public TextView generalStatus;
    public View statusScrollView;
    public ViewGroup statusList;
    public View graphToggleLayout;
    public TextView graphOption1;
    public TextView graphOption2;
    public ViewPager viewPager;
    public FeaturePagerAdapter pagerAdapter;
    /**
     * Time-frame choice to replay on the next resume: 0 selects the day frame, 1 the week frame,
     * and null or any other value selects nothing; applyPendingAction clears it either way.
     */
    public Integer pendingAction = null;
    public TextView noDataText;

    /**
     * Only page selection acts: it forwards the page index to the presenter with true as the
     * second argument, while applyPendingAction calls the same method with false.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            getPresenter().setTimeFrame(position, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toggle listeners below dereference graphOption1 and graphOption2, so those fields
        // must already be assigned by the time the base onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        graphOption1.setOnClickListener(this::onGraphOption1Click);
        graphOption2.setOnClickListener(this::onGraphOption2Click);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(false);
        // The fragment instance and this list outlive a destroyed view, so clearing first keeps a
        // recreated view from appending a second set of pages.
        fragments.clear();
        fragments.addAll(createFragments());
        // Must follow the refill, since setupPager sizes the offscreen page limit from the list.
        setupPager();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewPager != null) {
            // Removed here because applyPendingAction adds it again on every resume; ViewPager
            // keeps listeners in a list, so without this one registration would pile up per resume
            // and each swipe would reach the presenter several times.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyPendingAction();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public abstract Fragment createFragment(int timeframe);

    // ------------------------------------------------------------------------------------
    // OVERRIDE
    // ------------------------------------------------------------------------------------

    @Override
    public String getColorForView(View view, String primaryText, String secondaryText, String lastTimeText) {
        // Icons get no text colour (null); the main value and its units use the branding config's
        // main-stat colour; the second value and its units use secondaryText; the last-time label
        // uses lastTimeText; every other view gets primaryText after the base method has run.
        int id = view.getId();
        if (id == R.id.img_main_value_icon || id == R.id.img_main_second_value_icon || id == R.id.img_sub_value_icon) {
            return null;
        }
        if (id == R.id.txt_main_value || id == R.id.txt_main_value_units) {
            return MoboConfigInstance.get().getGlobal().getBrandingConfig().getFeatureMainStatTextColHex();
        }
        if (id == R.id.txt_main_second_value || id == R.id.txt_main_second_value_units) {
            return secondaryText;
        }
        if (id == R.id.txt_last_time) {
            return lastTimeText;
        }

        super.getColorForView(view, primaryText, secondaryText, lastTimeText);
        return primaryText;
    }

    @Override
    public void setBackgroundColor(String color) {
        super.setBackgroundColor(color);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so color
        // must be in a form it accepts such as #RRGGBB; the same holds for every colour string
        // parsed in this class.
        int backgroundColor = Color.parseColor(color);
        noDataText.setBackgroundColor(backgroundColor);
        statusScrollView.setBackgroundColor(backgroundColor);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feature_secondary;
    }

    @Override
    public void findViews(View view) {
        super.findViews(view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        lastTimeText = view.findViewById(R.id.txt_last_time);
        mainValue = view.findViewById(R.id.txt_main_value);
        mainValueUnits = view.findViewById(R.id.txt_main_value_units);
        mainLabel = view.findViewById(R.id.txt_main_label);
        mainValueIcon = view.findViewById(R.id.img_main_value_icon);
        mainSecondDivider = view.findViewById(R.id.main_second_value_vert_divider);
        mainSecondLayout = view.findViewById(R.id.main_second_value_layout);
        mainSecondValue = view.findViewById(R.id.txt_main_second_value);
        mainSecondUnits = view.findViewById(R.id.txt_main_second_value_units);
        mainSecondLabel = view.findViewById(R.id.txt_main_second_label);
        mainSecondIcon = view.findViewById(R.id.img_main_second_value_icon);
        subValueLayout = view.findViewById(R.id.sub_value_layout);
        subValue = view.findViewById(R.id.txt_sub_value);
        subValueUnits = view.findViewById(R.id.txt_sub_value_units);
        subLabel = view.findViewById(R.id.txt_sub_label);
        subValueIcon = view.findViewById(R.id.img_sub_value_icon);
        lineBreak = view.findViewById(R.id.line_break_statuses);
        generalStatus = view.findViewById(R.id.txt_general_status);
        statusScrollView = view.findViewById(R.id.vStatusListScrollView);
        statusList = view.findViewById(R.id.vStatusList);
        graphToggleLayout = view.findViewById(R.id.graph_toggle_layout);
        graphOption1 = view.findViewById(R.id.txt_graph_toggle_option_1);
        graphOption2 = view.findViewById(R.id.txt_graph_toggle_option_2);
        viewPager = view.findViewById(R.id.view_pager);
        noDataText = view.findViewById(R.id.txt_no_data);
    }

    // ------------------------------------------------------------------------------------
    // VIEW
    // ------------------------------------------------------------------------------------

    @Override
    public void setLastTime(String time) {
        runIfAttached(() -> setLastTimeText(time));
    }

    @Override
    public void setLastTimeColor(String color) {
        runIfAttached(() -> applyLastTimeColor(color));
    }

    @Override
    public void setMainValue(String value) {
        runIfAttached(() -> setMainValueText(value));
    }

    @Override
    public void setMainValueUnits(String units) {
        runIfAttached(() -> setMainValueUnitsText(units));
    }

    @Override
    public void setMainLabelColor(String color) {
        runIfAttached(() -> applyLabelColors(color));
    }

    @Override
    public void setMainIcon(int resource, String color) {
        ColorUtils.setImageResourceTint(mainValueIcon, resource, color);
    }

    @Override
    public void setMainIconResource(int resource) {
        // Writes the view directly rather than through runIfAttached or a null check, as do the
        // other icon and no-data setters, so findViews must already have run.
        mainValueIcon.setImageResource(resource);
    }

    @Override
    public void setMainSecondValue(String value) {
        runIfAttached(() -> setMainSecondValueText(value));
    }

    @Override
    public void setMainSecondUnits(String units) {
        runIfAttached(() -> setMainSecondUnitsText(units));
    }

    @Override
    public void setMainSecondIcon(int resource, String color) {
        ColorUtils.setImageResourceTint(mainSecondIcon, resource, color);
    }

    @Override
    public void setMainSecondIconResource(int resource) {
        mainSecondIcon.setImageResource(resource);
    }

    @Override
    public void setSecondaryLayoutVisible(boolean visible) {
        runIfAttached(() -> setSecondValueVisible(visible));
    }

    @Override
    public void setSubValue(String value) {
        runIfAttached(() -> setSubValueText(value));
    }

    @Override
    public void setSubValueUnits(String units) {
        runIfAttached(() -> setSubValueUnitsText(units));
    }

    @Override
    public void setSubIcon(int resource, String color) {
        ColorUtils.setImageResourceTint(subValueIcon, resource, color);
    }

    @Override
    public void setSubIconResource(int resource) {
        subValueIcon.setImageResource(resource);
    }

    @Override
    public void setSubLabelColor(String color) {
        runIfAttached(() -> applySubLabelColor(color));
    }

    @Override
    public void showNoDataOnPages(boolean show) {
        // Each page is cast to BaseGraphCardFragment, so createFragment must return that type or
        // this loop throws ClassCastException; the same holds in refreshFragments and
        // setGraphToggleStyle.
        for (Fragment fragment : fragments) {
            ((BaseGraphCardFragment) fragment).showNoData(show);
        }
    }

    @Override
    public void setNoDataVisible(boolean visible) {
        noDataText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNoDataText(String string) {
        noDataText.setText(string);
    }

    @Override
    public void setGeneralStatus(String status) {
        runIfAttached(() -> setGeneralStatusText(status));
    }

    @Override
    public void setColoredStatus(String string, List<ColoredTextRange> colors) {
        runIfAttached(() -> setColoredStatusText(colors, string));
    }

    @Override
    public void setStatuses(List<String> statuses) {
        runIfAttached(() -> showStatusList(statuses));
    }

    @Override
    public void setColorScheme(String primary, String secondary) {
        // Primary colours the refresh spinner; secondary colours the status divider and the
        // vertical divider beside the second main value.
        swipeRefresh.setColorSchemeColors(Color.parseColor(primary));
        lineBreak.setBackgroundColor(Color.parseColor(secondary));
        mainSecondDivider.setBackgroundColor(Color.parseColor(secondary));
    }

    @Override
    public void refreshFragments() {
        for (Fragment fragment : getFragments()) {
            ((BaseGraphCardFragment) fragment).onChartHidden();
        }
    }

    @Override
    public void setGraphToggleStyle(int selectedOption, String primaryBackground, String primaryContent, String secondaryBackground, String secondaryContent) {
        // Restyles the toggle and also tells every page which option is selected, unlike
        // setGraphToggleIndicator.
        updateGraphToggle(selectedOption, primaryBackground, primaryContent, secondaryBackground, secondaryContent);
        for (Fragment fragment : getFragments()) {
            ((BaseGraphCardFragment) fragment).setGraphOption(selectedOption);
        }
    }

    @Override
    public void setGraphToggleIndicator(boolean enabled, int selectedOption, String primaryBackground, String primaryContent, String secondaryBackground, String secondaryContent) {
        // When disabled, -1 matches neither option 0 nor 1 in updateGraphToggle, so both options
        // are drawn unselected; the pages are not told about any option here.
        updateGraphToggle(enabled ? selectedOption : -1, primaryBackground, primaryContent, secondaryBackground, secondaryContent);
    }

    @Override
    public void setCurrentPage(int position) {
        // Jumps without animation, and only when the pager exists and is not already on that page.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void notifyPagerChanged() {
        // The adapter exists only once setupPager has run from onViewCreated.
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public long getInstallTime() {
        try {
            // Any failure, including a null context once the fragment is detached, falls back to
            // the current time.
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    @Override
    public void setPendingAction(Integer action) {
        pendingAction = action;
    }

    @Override
    public void onRefresh() {
        getPresenter().reloadData();
        // The spinner is cleared by a stopRefreshing call posted 750 ms later; the Handler is
        // bound to the looper of the thread calling onRefresh.
        new Handler().postDelayed(this::stopRefreshing, 750);
    }

    // ------------------------------------------------------------------------------------
    // POST TO UI
    // ------------------------------------------------------------------------------------

    public void postSubLabel(String subLabel) {
        runIfAttached(() -> setSubLabelText(subLabel));
    }

    /**
     * These post methods let callers set label and toggle texts through the same runIfAttached
     * path as the view setters.
     */
    public void postMainLabel(String mainLabel) {
        runIfAttached(() -> setMainLabelText(mainLabel));
    }

    public void postMainSecondLabel(String mainLabel) {
        runIfAttached(() -> setMainSecondLabelText(mainLabel));
    }

    public void postGraphOption1Text(String text) {
        runIfAttached(() -> setGraphOption1Text(text));
    }

    public void postGraphOption2Text(String text) {
        runIfAttached(() -> setGraphOption2Text(text));
    }

    // ------------------------------------------------------------------------------------
    // ACTIONS
    // ------------------------------------------------------------------------------------

    private void onGraphOption1Click(View view) {
        // Option 1 picks the day time frame and option 2 the week frame, matching pending-action
        // codes 0 and 1.
        getPresenter().selectDayTimeFrame();
    }

    private void onGraphOption2Click(View view) {
        getPresenter().selectWeekTimeFrame();
    }

    // ------------------------------------------------------------------------------------
    //  HELPERS
    // ------------------------------------------------------------------------------------

    public void applyPendingAction() {
        // Codes other than 0 and 1 are dropped without any selection.
        if (pendingAction != null) {
            if (pendingAction == 0) {
                getPresenter().selectDayTimeFrame();
            } else if (pendingAction == 1) {
                getPresenter().selectWeekTimeFrame();
            }
        }
        pendingAction = null;
        // Re-registers the page listener removed in onPause, so page swipes reach the presenter
        // only while resumed.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        // Re-applies the presenter's current frame with false, unlike the true passed when the
        // user swipes to a page.
        getPresenter().setTimeFrame(getPresenter().getCurrentTimeFrameIndex(), false);
    }

    private void stopRefreshing() {
        // The delayed call may land after the fragment is detached or its view is gone, so both
        // are checked before touching the spinner.
        if (getContext() == null || swipeRefresh == null) return;
        swipeRefresh.setRefreshing(false);
    }

    private void setLastTimeText(String time) {
        if (lastTimeText == null) return;
        lastTimeText.setText(time);
    }

    private void applyLastTimeColor(String color) {
        if (lastTimeText == null) return;
        lastTimeText.setTextColor(Color.parseColor(color));
    }

    private void setMainValueText(String value) {
        if (mainValue == null) return;
        mainValue.setText(value);
    }

    private void setMainValueUnitsText(String units) {
        if (mainValueUnits == null) return;
        mainValueUnits.setText(units);
    }

    private void setMainLabelText(String label) {
        if (mainLabel == null) return;
        mainLabel.setText(label);
    }

    private void applyLabelColors(String color) {
        if (mainLabel != null) mainLabel.setTextColor(Color.parseColor(color));
        if (mainSecondLabel != null)
            mainSecondLabel.setTextColor(Color.parseColor(color));
    }

    private void setMainSecondValueText(String value) {
        if (mainSecondValue == null) return;
        mainSecondValue.setText(value);
    }

    private void setMainSecondUnitsText(String units) {
        if (mainSecondUnits == null) return;
        mainSecondUnits.setText(units);
    }

    private void setMainSecondLabelText(String label) {
        if (mainSecondLabel == null) return;
        mainSecondLabel.setText(label);
    }

    private void setSecondValueVisible(boolean secondaryVisible) {
        // All five views must be present; if any is missing the layout is left as it was.
        if (mainSecondDivider == null || mainSecondLayout == null || mainSecondLabel == null || subLabel == null || subValueLayout == null)
            return;

        mainSecondDivider.setVisibility(secondaryVisible ? View.VISIBLE : View.GONE);
        mainSecondLayout.setVisibility(secondaryVisible ? View.VISIBLE : View.GONE);

        // The cast requires the sub-value block's parent to be a RelativeLayout; its rules decide
        // whether the block is centred or aligned to the parent's left or start edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subValueLayout.getLayoutParams();
        if (secondaryVisible) {
            // removeRule exists from API 17; on older versions adding the rule with 0 clears it
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            // With the second value shown, the sub-value block is centred horizontally and both
            // label paddings are zeroed.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mainSecondLabel.setPadding(0, 0, 0, 0);
            subLabel.setPadding(0, 0, 0, 0);
        } else {
            // a non-zero subject turns the parent alignment rules on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, R.id.main_values_layout);
            }
            // With the second value hidden, centring is cleared, left or start alignment is turned
            // on, and the main and sub labels get a top margin.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.main_values_layout);
            // The dimension is already in pixels, so it is used as the margin directly.
            int margin = (int) getResources().getDimension(R.dimen.feature_2nd_value_label_margin);
            setViewMargins(mainLabel, 0, margin, 0, 0);
            setViewMargins(subLabel, 0, margin, 0, 0);
        }
        // Reassigning the params and requesting layout makes the changed rules take effect on
        // screen.
        subValueLayout.setLayoutParams(layoutParams);
        subValueLayout.invalidate();
        subValueLayout.requestLayout();
    }

    private void showStatusList(List<String> statuses) {
        if (statusScrollView == null || statusList == null) return;
        // A null or empty list hides the whole list but leaves its old rows in place until the
        // next non-empty call.
        if (statuses == null || statuses.isEmpty()) {
            statusScrollView.setVisibility(View.GONE);
            return;
        }
        statusScrollView.setVisibility(View.VISIBLE);
        // Earlier rows are removed so repeated calls replace the list instead of appending to it.
        statusList.removeAllViews();
        BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        for (String status : statuses) {
            TextView label = new TextView(getActivity());
            // Each status is read as HTML, so its tags are rendered rather than shown as text.
            label.setText(Html.fromHtml(status));
            label.setTextColor(Color.parseColor(brandingConfig.getForegroundColorHex()));
            // getDimension already returns pixels, so the size is set in pixel units to avoid
            // scaling it twice.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12ssp));
            statusList.addView(label);
        }
    }

    private void setSubValueText(String value) {
        if (subValue == null) return;
        subValue.setText(value);
    }

    private void setSubValueUnitsText(String units) {
        if (subValueUnits == null) return;
        subValueUnits.setText(units);
    }

    private void setSubLabelText(String label) {
        if (subLabel == null) return;
        subLabel.setText(label);
    }

    private void applySubLabelColor(String color) {
        if (subLabel == null) return;
        subLabel.setTextColor(Color.parseColor(color));
    }

    private void setGeneralStatusText(String text) {
        if (generalStatus == null) return;
        generalStatus.setText(Html.fromHtml(text));
    }

    private void setColoredStatusText(List<ColoredTextRange> colors, String string) {
        if (generalStatus == null) return;
        // Wraps each range in a coloured span; ranges have inclusive ends, a colour given without
        // the leading #, and must come in ascending, non-overlapping order inside the string, or
        // append throws IndexOutOfBoundsException. For "Battery low now" with one range 8 to 10
        // and colour FF0000, the result is "Battery ", then the span around "low", then " now",
        // with lastPrinted at 11.
        StringBuilder builder = new StringBuilder();
        int lastPrinted = 0;
        for (ColoredTextRange color : colors) {
            builder.append(string, lastPrinted, color.getStart());
            builder.append("<span style=\"color: #")
                    .append(color.getColorHex())
                    .append(";\">");
            builder.append(string, color.getStart(), color.getEnd() + 1);
            builder.append("</span>");
            lastPrinted = color.getEnd() + 1;
        }
        // Appends the tail after the last range, or the whole string when colors is empty.
        builder.append(string, lastPrinted, string.length());
        generalStatus.setText(Html.fromHtml(builder.toString()));
    }

    private void setGraphOption1Text(String text) {
        if (graphOption1 == null) return;
        graphOption1.setText(text);
    }

    private void setGraphOption2Text(String text) {
        if (graphOption2 == null) return;
        graphOption2.setText(text);
    }

    public final void setupPager() {
        pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager());
        // Example: at density 2.0 the page margin is 4 px and the side padding is 4 + 48 = 52 px.
        float density = getResources().getDisplayMetrics().density;
        int pageMargin = (int) (2 * density);
        int pagePadding = pageMargin + (int) (24 * density);
        viewPager.setPageMargin(pageMargin);
        viewPager.setPadding(pagePadding, 0, pagePadding, 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setClickable(true);
        // Keeps every page alive off-screen, which is why fragments must be filled before this
        // runs.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    public List<Fragment> createFragments() {
        List<Fragment> result = new ArrayList<>();
        // Page order follows this list, so the pager position handed to setTimeFrame is an index
        // into it, not the time-frame value; values 0 to 3 map to createFragment with the same
        // number, and any other value trips the assertion and adds no page.
        for (int timeFrame : getPresenter().getAvailableTimeFrames()) {
            switch (timeFrame) {
                case 0:
                    result.add(createFragment(0));
                    break;
                case 1:
                    result.add(createFragment(1));
                    break;
                case 2:
                    result.add(createFragment(2));
                    break;
                case 3:
                    result.add(createFragment(3));
                    break;
                default:
                    Asserts.assertWithMessage(false, "Not possible");
                    break;
            }
        }
        return result;
    }

    public final void updateGraphToggle(int selectedOption, String primaryBackground, String primaryMainContent, String secondaryBackground, String secondaryMainContent) {
        // The container is always tinted with the secondary background; only option 0 or 1 gets
        // the active drawable and primary content colour, so any other value, such as -1, leaves
        // both options plain.
        ColorUtils.setBackgroundResourceTint(graphToggleLayout, R.drawable.graph_toggle_background_both, secondaryBackground);
        if (selectedOption == 0) {
            ColorUtils.setBackgroundResourceTint(graphOption1, R.drawable.graph_toggle_background_active, primaryBackground);
            graphOption1.setTextColor(Color.parseColor(primaryMainContent));
        } else {
            graphOption1.setBackgroundDrawable(null);
            graphOption1.setTextColor(Color.parseColor(secondaryMainContent));
        }
        if (selectedOption == 1) {
            ColorUtils.setBackgroundResourceTint(graphOption2, R.drawable.graph_toggle_background_active, primaryBackground);
            graphOption2.setTextColor(Color.parseColor(primaryMainContent));
        } else {
            graphOption2.setBackgroundDrawable(null);
            graphOption2.setTextColor(Color.parseColor(secondaryMainContent));
        }
    }

    public final void setViewMargins(TextView view, int left, int top, int right, int bottom) {
        // Margins are applied only when the view's params support them; otherwise the call does
        // nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            layoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    // ------------------------------------------------------------------------------------
    //  Pager Adapter
    // ------------------------------------------------------------------------------------

    public class FeaturePagerAdapter extends FragmentStatePagerAdapter {

        public FeaturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the outer fragments list, so the adapter reflects whatever
            // the list holds when the pager asks; notifyPagerChanged prompts it after changes.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Saved state is restored only when there are at least two pages; with zero or one
            // page it is discarded.
            if (getCount() > 1) {
                try {
                    super.restoreState(state, loader);
                } catch (Exception e) {
                    // restore failures are ignored
                }
            }
        }
    }
}
