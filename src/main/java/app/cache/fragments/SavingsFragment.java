/*
 * Base fragment for a savings screen built from one ConnectionStats passed in the arguments under
 * "ACCTDOMAIN". onCreateView reads it and binds the views, and onActivityCreated fills the @Inject
 * fields through the app subcomponent. onResume then draws a doughnut of saved versus total bytes
 * and starts the subclass's async task. Three gather methods sum per-slot savings from the record
 * DAO into a DataSeries, and gatherMonthlyTopSavers also adds the archive DAO. setupCharts draws
 * usageData as a bar chart with the subclass's labels and x range, reading usageData and labels
 * directly, so both must be non-null before it runs.
 */
package app.cache.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velledex.cacheengine.app.welviza.WelviZaActivity;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheManager;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.report.DataUsageReport;
import app.chart.data.DataSeries;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.RecordDao;
import app.billing.prefs.SettingsDaoProvider;
import app.cache.CacheEntryAccessor;
import app.store.api.StoreManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.ConnectionStats;
import app.settings.DateUtils;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.slf4j.Logger;

public abstract class SavingsFragment extends Fragment {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SavingsFragment.class.getSimpleName());
  /**
   * Set on each onCreateView from the arguments. Every figure drawn by updateSavingsViews (saved,
   * used, percentage) is read from it, so those views cannot be updated before onCreateView.
   */
  public ConnectionStats acctDomain;
  @Inject
  public CacheManager cacheUsage;

  /**
   * The bar chart currently inside chartParent, kept so that setupCharts can remove it before
   * adding the next one.
   */
  public GraphicalView chart;
  public RelativeLayout doughnutParent;
  /**
   * The doughnut currently inside doughnutParent, kept so that updateSavingsViews can remove it
   * before adding the next one.
   */
  public GraphicalView doughnutChart;
  public TextView percentageSavings;
  /**
   * Read by setupCharts without a null check; each point is copied into the chart series, and its
   * largest y value sets the axis and unit.
   */
  public DataSeries usageData;
  public LinearLayout chartParent;
  public TextView mbsSaved;
  public TextView totalSaved;
  public TextView totalUsed;
  /**
   * setupCharts places labels[i] at x position i on the bar chart.
   */
  public String[] labels;
  /**
   * Cached by onAttach and getContext(), and cleared by onDetach.
   */
  public Context context;

  @Inject
  public SettingsStore2 moboSharedPrefs;
  @Inject
  public SettingsDaoProvider domainBlacklistDataSourceFactory;
  @Inject
  public DaoRegistry dataUsageDataSourceFactory;
  @Inject
  public StoreManager objectStoreManager;

  /**
   * Appended after the unit in the mbsSaved caption built by setupCharts.
   */
  public abstract String getSavedLabel();

  /**
   * getXAxisMax and getXAxisMin set the x range of the bar chart in setupCharts.
   */
  public abstract int getXAxisMax();

  public abstract int getXAxisMin();

  public SavingsFragment() {}

  /**
   * Returns the context cached at attach time, falling back to getActivity() once it has been cleared. The
   * result is kept in context until onDetach() clears it again.
   */
  @Override
  public Context getContext() {
    if (context == null) {
      context = getActivity();
    }
    return context;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    context = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A missing arguments bundle or a missing "ACCTDOMAIN" entry throws NullPointerException with
    // the given message. An entry of another type fails the cast with ClassCastException.
    Bundle arguments = getArguments();
    Objects.requireNonNull(arguments, "Bundle must pass an AcctDomain object");
    acctDomain = (ConnectionStats) Objects.requireNonNull(arguments.getSerializable("ACCTDOMAIN"), "AcctDomain object must not be null");

    // Because attachToRoot is false, the view is returned for the fragment to attach rather than
    // being added to container here.
    View rootView = inflater.inflate(LayoutRes.savings_fragment, container, false);

    totalSaved = rootView.findViewById(ViewIds.total_saved);
    totalUsed = rootView.findViewById(ViewIds.total_used);
    percentageSavings = rootView.findViewById(ViewIds.percentage_savings);
    doughnutParent = rootView.findViewById(ViewIds.doughnut_parent);
    chartParent = rootView.findViewById(ViewIds.chart_parent);
    mbsSaved = rootView.findViewById(ViewIds.mbs_saved);

    return rootView;
  }

  /**
   * startLoading calls this on every run, so each run gets a fresh task; an AsyncTask instance can
   * be executed only once.
   */
  public abstract AsyncTask<Context, Void, Void> createUsageTask();

  /**
   * Drops the cached context so that getContext() re-reads it from getActivity() on the next call.
   */
  @Override public void onDetach() {
    context = null;
    super.onDetach();
  }

  /**
   * Runs the subclass task with the activity as its single Context parameter. It is called again
   * on every onResume.
   */
  public final void startLoading() {
    final AsyncTask<Context, Void, Void> task = createUsageTask();
    task.execute(getActivity());
  }

  /**
   * Fills totalSaved, totalUsed and the doughnut from acctDomain alone, with no DAO access, so it
   * can draw before the async load finishes.
   */
  public void updateSavingsViews() {
    DecimalFormat df = new DecimalFormat("0.00");
    totalSaved.setText(WelviZaActivity.readableBytes(acctDomain.getTotalDuration(), df, true));

    // Used bytes are the total minus the saved bytes; for example, a total of 1000 and 250 saved
    // gives 750.
    long bytesUsed = getTotalBytes() - acctDomain.getTotalDuration();

    // A negative used value is logged and replaced by the total.
    if (bytesUsed < 0) {
      LOG.warn("Total used < 0. totalBytes: " + getTotalBytes() + ", totalSavings: " + acctDomain.getTotalDuration());
      // For example, a total of 1000 with 1200 saved gives -200, so 1000 is shown instead.
      bytesUsed = getTotalBytes();
    }

    totalUsed.setText(WelviZaActivity.readableBytes(bytesUsed, new DecimalFormat("0.00"), true));

    DefaultRenderer renderer = new DefaultRenderer();
    renderer.setScale(1.1f);
    renderer.setPanEnabled(false);
    renderer.setDisplayValues(false);
    renderer.setShowLabels(false);
    renderer.setZoomButtonsVisible(false);
    renderer.setStartAngle(270f);

    // The two series renderers are added in the same order as the two values in the series, so the
    // first colour paints the savings slice and the second paints the remainder.
    SimpleSeriesRenderer savingsColor = new SimpleSeriesRenderer();
    savingsColor.setColor(Color.parseColor("#07b595"));
    renderer.addSeriesRenderer(savingsColor);

    SimpleSeriesRenderer totalColor = new SimpleSeriesRenderer();
    totalColor.setColor(Color.parseColor("#bee4d9"));
    renderer.addSeriesRenderer(totalColor);

    MultipleCategorySeries series = new MultipleCategorySeries("TEST");

    // The two slices always sum to 100; for example, 25.0 savings leaves 75.0 for the remainder.
    double savingsPercentage = getSavingsPercentage();
    double[] values = {savingsPercentage, 100 - savingsPercentage};
    String[] titles = {"savings", "total"};
    series.add("Savings", titles, values);

    // A new chart object is built on each call, so the chart from the previous call is removed
    // from doughnutParent first.
    if (doughnutChart != null) {
      doughnutParent.removeView(doughnutChart);
    }
    doughnutChart = ChartFactory.getDoughnutChartView(getActivity(), series, renderer);
    doughnutChart.setFadingEdgeLength(50);
    // The percentage is formatted through readableBytes with a one-decimal pattern, and a "%"
    // suffix is appended.
    percentageSavings.setText(WelviZaActivity.readableBytes(savingsPercentage, new DecimalFormat("0.0"), false) + "%");
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // -1 is RelativeLayout.TRUE, which turns the centre rule on.
    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    // Index 0 makes the chart the first child of doughnutParent, so children after it are drawn
    // over it.
    doughnutParent.addView(doughnutChart, 0, params);
  }

  /**
   * The doughnut is drawn from the already-read acctDomain first, and then the async load starts.
   * Each resume repeats both steps.
   */
  @Override
  public void onResume() {
    super.onResume();
    updateSavingsViews();
    startLoading();
  }

  /**
   * Builds five timestamps, with the second offsetTimeMillis argument running from -4 to -1,
   * followed by the current time. This gives four slots between neighbouring timestamps, and slot
   * i sums the savings of current and archived entries from timestamp i to i+1 into point i. The
   * series has five points, but the loop fills only indices 0 to 3, so the last point keeps the
   * value newZeroedSeries gave it.
   */
  public DataSeries gatherMonthlyTopSavers(ConnectionStats acctDomain) {
    DataSeries tops = null;
    // When GUI_PER_SITE_SHOWING is true, entries are matched by host name and IP. Otherwise
    // they are matched by IP alone.
    boolean perSiteSaving = moboSharedPrefs.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING);

    List<Long> timestamps = new ArrayList<>();
    timestamps.add(DateUtils.offsetTimeMillis(null,
            -4, null, null,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            -3, null, null,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            -2, null, null,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            -1, null, null,
            0, 0, 0, 0));
    timestamps.add(System.currentTimeMillis());

    // The series is created before any DAO work, so even if a SQLException occurs there is still a
    // full-length series to return.
    tops = DataUsageReport.newZeroedSeries(acctDomain.getHostName(), timestamps.size());

    try {
      RecordDao datasource = dataUsageDataSourceFactory.getRecordDao();
      RecordDao archiveSource = dataUsageDataSourceFactory.getArchiveDao();
      try {
        // Each open sits inside the try whose finally closes that same DAO, so close runs even
        // when open itself throws. The archive DAO is closed before the record DAO.
        datasource.open();
        try {
          archiveSource.open();

          // Add up the current and archived entries of each time slot.
          for (int i = 0; i < timestamps.size() - 1; i++) {
            final List<CacheEntryAccessor> stats;
            final List<CacheEntryAccessor> archive;
            if(perSiteSaving) {
              stats = datasource.searchRange(
                      acctDomain.getHostName(),
                      acctDomain.getIpAddress(),
                      timestamps.get(i),
                      timestamps.get(i + 1));
              archive = archiveSource.searchRange(acctDomain.getHostName(),
                      acctDomain.getIpAddress(), timestamps.get(i), timestamps.get(i + 1));
            } else {
              stats = datasource.findByKey(acctDomain.getIpAddress(),
                      timestamps.get(i), timestamps.get(i + 1));
              archive = archiveSource.findByKey(acctDomain.getIpAddress(),
                      timestamps.get(i), timestamps.get(i + 1));
            }

            // Each entry's savings are added to the current y value at index i, which is written
            // back with x equal to i. For example, a starting value of 0 with entries saving 100
            // and 50 gives 100, then 150.
            for (CacheEntryAccessor entry : stats) {
              tops.insertAt(i, i, tops.getY(i) + entry.getTotalSavings());
              tops.removeAt(i + 1);
            }
            // Archived entries add to the same point as current ones, so slot i holds the combined
            // total.
            for (CacheEntryAccessor entry : archive) {
              tops.insertAt(i, i, tops.getY(i) + entry.getTotalSavings());
              tops.removeAt(i + 1);
            }
          }
        } finally {
          archiveSource.close();
        }
      } finally {
        datasource.close();
      }
    } catch (SQLException e) {
      // On a database error, the series is still returned, holding only the sums made before the
      // failure.
      LOG.error("Gather monthly top savers error", e);
    }

    return tops;
  }

  /**
   * Total bytes are the sum of acctDomain's getEndTime, getLatency and getDuration. The method is
   * final, so updateSavingsViews and getSavingsPercentage always share one total.
   */
  public final long getTotalBytes() {
    return (acctDomain.getEndTime() + acctDomain.getLatency()) + acctDomain.getDuration();
  }

  /**
   * Uses the same slot scheme as gatherMonthlyTopSavers, but the third offsetTimeMillis argument
   * runs from -4 to -1 and only the record DAO is read, with no archive.
   */
  public DataSeries gatherTopSavers(ConnectionStats acctDomain) {
    DataSeries tops = null;
    boolean perSiteSaving = moboSharedPrefs.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING);

    List<Long> timestamps = new ArrayList<>();
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, -4, null,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, -3, null,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, -2, null,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, -1, null,
            0, 0, 0, 0));
    timestamps.add(System.currentTimeMillis());

    // Five timestamps give a five-point series, of which the loop fills indices 0 to 3.
    tops = DataUsageReport.newZeroedSeries(acctDomain.getHostName(), timestamps.size());

    try {
      RecordDao datasource = dataUsageDataSourceFactory.getRecordDao();
      try {
        datasource.open();

        // Add up the entries of each time slot.
        for (int i = 0; i < timestamps.size() - 1; i++) {
          final List<CacheEntryAccessor> stats;
          if(perSiteSaving) {
            stats = datasource.searchRange(
                    acctDomain.getHostName(),
                    acctDomain.getIpAddress(),
                    timestamps.get(i),
                    timestamps.get(i + 1));
          } else {
            stats = datasource.findByKey(acctDomain.getIpAddress(),
                    timestamps.get(i), timestamps.get(i + 1));
          }

          // Each entry adds its savings to point i, as in gatherMonthlyTopSavers.
          for (CacheEntryAccessor entry : stats) {
            tops.insertAt(i, i, tops.getY(i) + entry.getTotalSavings());
            tops.removeAt(i + 1);
          }
        }
      } finally {
        datasource.close();
      }
    } catch (SQLException e) {
      LOG.error("Gather monthly top savers error", e);
    }

    return tops;
  }

  /**
   * Returns the saved bytes as a percentage of the total; for example, 300 saved out of 1200 gives
   * 25.0. A total of 0 returns 0 rather than dividing by zero.
   */
  public final double getSavingsPercentage() {
    double bytesSaved = acctDomain.getTotalDuration();
    double totalBytes = getTotalBytes();

    return totalBytes == 0 ? 0 : (bytesSaved * 100) / totalBytes;
  }

  /**
   * The fourth offsetTimeMillis argument runs from -7 to -1. This gives eight timestamps, seven
   * slots and an eight-point series whose last point the loop never fills. Only the record DAO is
   * read.
   */
  public DataSeries gatherDailyTopSavers(ConnectionStats acctDomain) {
    DataSeries tops = null;
    boolean perSiteSaving = moboSharedPrefs.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING);

    List<Long> timestamps = new ArrayList<>();
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -7,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -6,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -5,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -4,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -3,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -2,
            0, 0, 0, 0));
    timestamps.add(DateUtils.offsetTimeMillis(null,
            null, null, -1,
            0, 0, 0, 0));
    timestamps.add(System.currentTimeMillis());

    tops = DataUsageReport.newZeroedSeries(acctDomain.getHostName(), timestamps.size());

    try {
      // On a SQLException, the series built so far is logged and returned, as in the other gather
      // methods.
      RecordDao datasource = dataUsageDataSourceFactory.getRecordDao();
      try {
        datasource.open();

        // Add up the entries of each time slot.
        for (int i = 0; i < timestamps.size() - 1; i++) {
          final List<CacheEntryAccessor> stats;
          if(perSiteSaving) {
            stats = datasource.searchRange(
                    acctDomain.getHostName(),
                    acctDomain.getIpAddress(),
                    timestamps.get(i),
                    timestamps.get(i + 1));
          }
          else {
            stats = datasource.findByKey(acctDomain.getIpAddress(),
                    timestamps.get(i), timestamps.get(i + 1));
          }

          for (CacheEntryAccessor entry : stats) {
            tops.insertAt(i, i, tops.getY(i) + entry.getTotalSavings());
            tops.removeAt(i + 1);
          }
        }
      } finally {
        datasource.close();
      }
    } catch (SQLException e) {
      LOG.error("Gather monthly top savers error", e);
    }

    return tops;
  }

  /**
   * Rebuilds the bar chart from usageData and labels and sets the mbsSaved caption. It uses
   * getContext() for the text size and for the chart view, so it must not run while that returns
   * null.
   */
  public void setupCharts() {
    XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();

    // This single renderer pairs with the single series added to datasets below.
    SimpleSeriesRenderer seriesRenderer = new XYSeriesRenderer();
    seriesRenderer.setColor(Color.parseColor("#a5cf4e"));
    multipleRenderer.addSeriesRenderer(seriesRenderer);

    multipleRenderer.setBarSpacing(5);

    multipleRenderer.setApplyBackgroundColor(true);
    // An alpha of 0 makes the chart background transparent.
    multipleRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
    multipleRenderer.setXAxisMin(getXAxisMin());
    multipleRenderer.setXAxisMax(getXAxisMax());
    multipleRenderer.setZoomEnabled(false);
    multipleRenderer.setPanEnabled(false);
    multipleRenderer.setPanEnabled(false, false);
    multipleRenderer.setZoomEnabled(false, false);
    multipleRenderer.setZoomEnabled(false, false);
    multipleRenderer.setZoomButtonsVisible(false);
    multipleRenderer.setClickEnabled(false);
    multipleRenderer.setMargins(new int[]{40, 60, 10, 30});
    multipleRenderer.setXLabels(0);
    multipleRenderer.setBarWidth(80);
    multipleRenderer.setYLabels(0);
    multipleRenderer.setGridColor(Color.parseColor("#C0C0C0"));
    multipleRenderer.setMarginsColor(Color.WHITE);
    multipleRenderer.setYLabelsColor(0, Color.BLACK);
    multipleRenderer.setXLabelsColor(Color.BLACK);

    // This later call replaces the white margin colour set above with a transparent one.
    multipleRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
    multipleRenderer.setYAxisMax(usageData.getMaxY() + usageData.getMaxX() * 0.05);

    // The unit is chosen from the largest y value, truncated to a long. A unit containing "BYTES"
    // is used as it is; any other unit gets an "s". The subclass label follows.
    String units = WelviZaActivity.getUnits((long) usageData.getMaxY());

    if(units.contains("BYTES")) {
      mbsSaved.setText(units + " saved " + getSavedLabel());
    }
    else {
      mbsSaved.setText(units + "s saved " + getSavedLabel());
    }

    multipleRenderer.setShowLegend(true);

    multipleRenderer.setYLabelsPadding(10);
    multipleRenderer.setShowGridY(true);
    // 18sp is converted to pixels for the current display and then halved; for example, a scaled
    // density of 2.0 gives 36px and a text size of 18px.
    multipleRenderer.setLabelsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics())/2);

    // labels[i] goes at x position i; for a series built by the gather methods, that is slot i.
    for(int i = 0; i < labels.length; i++) {
      multipleRenderer.addXTextLabel(i, labels[i]);
    }

    multipleRenderer.addYTextLabel(0, "0");
        // Three axis labels are set: at zero, at the midpoint and at getYAxisMax(), which is taken after setYAxisMax
        // has set the upper limit.
        multipleRenderer.addYTextLabel(multipleRenderer.getYAxisMax() / 2, String.valueOf(WelviZaActivity.readableBytes(multipleRenderer.getYAxisMax(), (multipleRenderer.getYAxisMax() / 2), new DecimalFormat("0.00"), false)));
    multipleRenderer.addYTextLabel(multipleRenderer.getYAxisMax(), String.valueOf(WelviZaActivity.readableBytes(multipleRenderer.getYAxisMax(), new DecimalFormat("0.00"), false)));

    final XYMultipleSeriesDataset datasets = new XYMultipleSeriesDataset();

    // The points are copied into an XYSeries because ChartFactory takes an
    // XYMultipleSeriesDataset.
    XYSeries test = new XYSeries(usageData.getName(), usageData.getSequence());
    for (int i = 0; i < usageData.size(); i++) {
      test.add(usageData.getX(i), usageData.getY(i));
    }
    datasets.addSeries(test);

    // The chart is rebuilt on each call, so the chart from the previous call is removed from
    // chartParent first.
    if (chart != null) {
      chartParent.removeView(chart);
    }
    chart = ChartFactory.getBarChartView(getContext(), datasets, multipleRenderer, BarChart.Type.DEFAULT);
    chartParent.addView(chart);
  }

  /**
   * Injection happens here, which in the fragment lifecycle comes before onResume, so
   * moboSharedPrefs and the DAO registry are set before any load starts.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The cast throws ClassCastException if the holder's component is of another type.
    AppSubcomponent subcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
    subcomponent.injectSavings(this);
  }
}
