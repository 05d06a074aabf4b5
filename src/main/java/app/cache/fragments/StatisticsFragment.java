/*
 * Shows per-entry data totals as a list and a stacked line chart, switching between saved and used
 * bytes according to a stored setting. In onActivityCreated the injected stores build a report,
 * and its previous-period stats fill usageData; a positive total clears isEmpty and reveals the
 * stats layout instead of the empty-state one. onResume then starts LoadStatsTask, which builds
 * the current-period stacked series in the background. Back on the UI thread, it refreshes the
 * list adapter, the total text and the chart. Subclasses supply the period labels, both stats
 * loaders and the click state; the host activity must implement the item-click listener.
 */
package app.cache.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velledex.cacheengine.app.welviza.WelviZaActivity;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.settings.ConnectionStats;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportBase;
import app.billing.prefs.AccountStore;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.QueueDao;
import app.billing.prefs.RecordDao;
import app.billing.prefs.SettingsDao;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.DirectoryReaderFactory;
import app.stats.adapter.TopSaversAdapter;
import app.report.DataUsageReport;
import app.chart.data.DataSeries;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.slf4j.Logger;

/** Statistics View Fragment
 * Lists the top savers and charts their usage
 */
public abstract class StatisticsFragment extends Fragment {

	/**
	 * Implemented by the host activity; onActivityCreated casts the activity to this type and
	 * fails if it does not. Each tapped row arrives as its ConnectionStats entry plus the object
	 * from getSource().
	 */
	public interface OnStatisticsFragmentItemClickListener
	{
		public void onStatisticsFragmentItemClick(Serializable item, Object additionalState);
	}

	/**
	 * These injected fields are null until component.injectStatistics runs in onActivityCreated,
	 * so nothing may use them earlier.
	 */
	@Inject
	public SettingsStore2 sharedPrefs;

	@Inject
	public StoreManager objectStoreManager;

	/**
	 * Supplies only the settings DAO; every other DAO in the report comes from
	 * dataUsageDataSourceFactory.
	 */
	@Inject
	public SettingsDaoProvider domainBlacklistDataSourceFactory;

	@Inject
	public DaoRegistry dataUsageDataSourceFactory;

	@Inject
	public CacheManager cacheUsage;

	public static final Logger LOG = MoboLogger.INSTANCE.getLogger(StatisticsFragment.class.getSimpleName());
	/**
	 * Stays true until onActivityCreated finds a positive total; while it is true, the empty-state
	 * layout shows and onResume skips loading.
	 */
	public boolean isEmpty = true;
	public Context context;
	public LinearLayout chartParent;
	public GraphicalView chart;
	/**
	 * Six entries, one per chart series, indexed as colors[i] in setupCharts, so maxSlices must
	 * not exceed this length.
	 */
	public int[] colors = new int[] { Color.RED, Color.CYAN, Color.BLUE, Color.YELLOW, Color.GREEN, Color.GRAY };
	/**
	 * List rows index this directly on click, so the adapter must be built from this same list.
	 */
	public List<ConnectionStats> usageData = new ArrayList<ConnectionStats>();
	public TopSaversAdapter adapter;
	public ListView listview;
	public TextView totalSaved;
	/**
	 * Captured once at construction and never advanced, so the day, month and year accessors
	 * report the creation date.
	 */
	public Calendar calendar;
	public OnStatisticsFragmentItemClickListener listener = null;

	/**
	 * Stacked chart series, written by LoadStatsTask on its worker thread and read afterwards by
	 * setupCharts on the UI thread.
	 */
	public List<XYSeries> labels = new ArrayList<XYSeries>();
	/**
	 * Upper bound on charted series; after the descending sort, series past the sixth are not
	 * drawn.
	 */
	public int maxSlices = 6;

	public StatisticsFragment() {
		super();
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Injection must come first, because the DAOs, settings and store manager used below are
		// null until it runs.
		AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE
				.requireContext(getActivity().getApplicationContext()).getComponent();
		component.injectStatistics(this);

		//initialize callback
		FragmentActivity activity = getActivity();
		try {
			// Rethrown with a message naming the activity, so a host without the listener fails
			// here instead of on the first tap.
			listener = (OnStatisticsFragmentItemClickListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStatisticsFragmentItemClickListener");
		}

		context = activity;

		RecordDao messages = dataUsageDataSourceFactory.getRecordDao();
		RecordDao recordArchive = dataUsageDataSourceFactory.getArchiveDao();
		MessageDao preferences = dataUsageDataSourceFactory.getMessageDao();
		FileStore fileStore = dataUsageDataSourceFactory.getTransactionDao();
		AccountStore accountStore = dataUsageDataSourceFactory.getLinkDao();
		SettingsDao settingsDataSource = domainBlacklistDataSourceFactory.getSettingsDao();
		QueueDao whitelistDataSource = dataUsageDataSourceFactory.getQueueDao();
		DirectoryReaderFactory directoryReaderFactory = new DirectoryReaderFactory();

		PreferencesManager prefs = null;
		AccountRepository accountRepo;

		// If either lookup throws a RuntimeException, the report gets a null account repository;
		// prefs keeps whatever was obtained before the throw, possibly null.
		try {
			prefs = objectStoreManager.getPreferencesManager();
			accountRepo = objectStoreManager.getAccountManager();
		} catch (RuntimeException rte) {
			accountRepo = null;
		}

		// True selects saved bytes and false selects used bytes; the same setting drives the
		// totals, the list and the chart.
		boolean showSavers = sharedPrefs.getBooleanValue(SettingKey.UI_SHOW_SAVERS);

		DataUsageReport report = new DataUsageReport(messages, recordArchive, preferences, fileStore, accountStore, settingsDataSource, whitelistDataSource, prefs, accountRepo, directoryReaderFactory,
				sharedPrefs, getActivity(), cacheUsage, showSavers);

		// The previous-period stats alone decide visibility: a total of zero keeps isEmpty true.
		usageData = loadPreviousStats(report);
		long totalBytes = getTotalBytes(showSavers);
		if(totalBytes > 0)
		{
			isEmpty = false;
			// Passing null makes updateVisibility use getView(), which exists here because
			// onCreateView has already returned.
			updateVisibility(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.statistics_fragment_dual, container, false);

		// The learn-more text sits inside the empty-state view; LinkMovementMethod makes the links
		// in it clickable.
		TextView noStatsView = (TextView)v.findViewById(ViewIds.noStats).findViewById(ViewIds.vpn_activity_learn_more);
		noStatsView.setMovementMethod(LinkMovementMethod.getInstance());

		View dataUssageView = v.findViewById(ViewIds.yesStats);

		listview = (ListView)dataUssageView.findViewById(ViewIds.topSavers_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into usageData because updateSavingsViews builds the
				// adapter from that list.
				ConnectionStats boxed = usageData.get(position);
				Object state = getSource();

				listener.onStatisticsFragmentItemClick(boxed, state);
			}
		});

		totalSaved = (TextView)dataUssageView.findViewById(ViewIds.total_saved);
		chartParent = (LinearLayout)dataUssageView.findViewById(ViewIds.graph_parent);

		// Applies the current isEmpty to the new view; on first creation it is still true, so the
		// empty state shows until onActivityCreated decides otherwise.
		updateVisibility(v);

		return v;
	}

	@Override
	public void onResume() {
		// Stats are fetched only when there is something to show.
		if(!isEmpty) {
			loadStats();
		}

		super.onResume();
	}
	
	/** Builds the chart from the gathered series
	 */
	public void setupCharts() {
		// Subclass period names become x-axis labels at positions 0, 1, 2 and so on; a null array
		// leaves the x axis unlabelled.
		String[] titles = getPeriodLabels();

		final boolean showSavings = sharedPrefs.getBooleanValue(SettingKey.UI_SHOW_SAVERS);
		long total = getTotalBytes(showSavings);

		// For a total of 2,000,000, max is 2,100,000 (5% headroom) and the ticks are 0, 500,000
		// and so on up to 2,000,000; the label for 500,000 is "0.5".
		long[] xLabels = computeAxisTicks(0, total);
		long max = (long) (total + total * .05f);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int labelsSize = 15;
		float labelsTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelsSize * 1.2f, context.getResources().getDisplayMetrics());
		renderer.setLabelsTextSize(labelsTextSize / 2);
		// With zero automatic labels on both axes, only the custom text labels added below appear.
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setGridColor(Color.GRAY);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setMargins(new int[] {0, 100, 0, 50});
		renderer.setClickEnabled(false);
		renderer.setYAxisMax(max);
		renderer.setYLabelsPadding(10.0f);
		renderer.setYAxisMin(0.0);
		renderer.setShowCustomTextGrid(true);
		renderer.setShowGridX(false);

		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				renderer.addXTextLabel(i, titles[i]);
			}
		}
		for (int i = 0; i < xLabels.length; i++) {
			String label = formatSavingsLabel(xLabels[i], max);
			renderer.addYTextLabel(xLabels[i], label);
		}

		XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();
		
		if(labels != null) {
			// Adds at most maxSlices series, each drawing its line and the area below it in
			// colors[i].
			for(int i = 0; i < labels.size() && i <= maxSlices -1; i++) {
				XYSeries series = labels.get(i);
				xyMultipleSeriesDataset.addSeries(series);
				XYSeriesRenderer r = new XYSeriesRenderer();
				r.setColor(colors[i]);
				r.setPointStyle(PointStyle.POINT);
				r.setDisplayChartValues(false);
				r.setLineWidth(4);
				r.setFillPoints(true);
				XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
				fill.setColor(colors[i]);
				r.addFillOutsideLine(fill);
				renderer.addSeriesRenderer(r);
			}
		}

		// A new chart view replaces any previous one, so repeated refreshes do not stack charts in
		// chartParent.
		chart = ChartFactory.getLineChartView(context, xyMultipleSeriesDataset, renderer);
		chartParent.removeAllViews();
		chartParent.addView(chart);
	}

	public int dayLabel() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int monthLabel() {
		// Calendar.MONTH is zero-based, so January yields 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int yearLabel() {
		return calendar.get(Calendar.YEAR);
	}

	/** Make the stacked series for the chart
	 */
	public List<XYSeries> buildSeriesList(SavingsReportBase report) {
		// Returns an empty list when the subclass yields null or no stats; the payloads of the
		// returned stats are modified in place.
		List<ConnectionStats> monthlyData = loadCurrentStats(report);
		List<XYSeries> series = new ArrayList<XYSeries>();

		if(monthlyData != null && monthlyData.size() > 0) {
			//sort descending by the last value of each series
			Collections.sort(monthlyData, new DescendingSavingsComparator());

			//each series accumulates the values of the series after it, the last series is left intact
			int length = monthlyData.get(0).getPayload().size();
			// The point count of the first payload after sorting is used for all payloads, so none
			// may be shorter.
			int numData = monthlyData.size();
			// Afterwards, each series at point i holds its own value plus those of all later
			// series: values 5, 3 and 2 become 10, 5 and 2. Later series are read before they are
			// updated, so the sums use original values.
			for(int i = 0; i < length; i++) {
				for(int j = 0; j < numData - 1; j++) {
					DataSeries current = monthlyData.get(j).getPayload();
					for(int k = j + 1; k < numData; k++) {
						DataSeries future = monthlyData.get(k).getPayload();
						double currentVal = future.getY(i);
						// The insertAt and removeAt pair stores the summed value at position i.
						current.insertAt(i, i, current.getY(i) + currentVal);
						current.removeAt(i + 1);
					}		
				}
			}

			// Converts the payloads to chart series in sorted order, keeping each payload's name
			// as the series title.
			for(ConnectionStats stat : monthlyData) {
				DataSeries data = stat.getPayload();
				XYSeries s = new XYSeries(data.getName());
				for (int i = 0; i < data.size(); i++) {
					s.add(data.getX(i), data.getY(i));
				}
				series.add(s);
			}
		}
		return series;
	}

	public List<ConnectionStats> prepareStats(List<ConnectionStats> connections) {
		List<ConnectionStats> filteredSaversList = new ArrayList<ConnectionStats>();

		// Keeps entries with a positive byte count for the current mode and a non-empty name. The
		// size check after each add stops the scan once 101 entries are kept.
		for(ConnectionStats item : connections) {
			long record = sharedPrefs.getBooleanValue(SettingKey.UI_SHOW_SAVERS) ? item.getSavedBytes() : item.getUsedBytes();
			if(record > 0) {
				if(!item.getName().equalsIgnoreCase("")) {
					filteredSaversList.add(item);
				}
			}

			if( filteredSaversList.size() > 100)
				break;
		}
		return filteredSaversList;
	}

	public abstract String[] getPeriodLabels();

	public abstract List<ConnectionStats> loadCurrentStats(SavingsReportBase report);

	public abstract List<ConnectionStats> loadPreviousStats(SavingsReportBase report);

	public long getTotalBytes(boolean showSavings) {
		long total = 0;

		// Null or empty data counts as zero, which keeps isEmpty true in onActivityCreated.
		if(usageData == null || usageData.size() <= 0)
			return total;

		for(ConnectionStats stats : usageData) {
			long record = showSavings ? stats.getSavedBytes() : stats.getUsedBytes();
			total += record;
		}
		
		return total;
	}

	public long[] computeAxisTicks(long min, long max) {
		// Gives five ticks a quarter of the range apart, starting at min. Integer division drops
		// the remainder: max 10 gives step 2 and ticks 0 to 8, and a range below 4 puts every tick
		// at min.
		long segmentTicks = (max - min);
		segmentTicks = segmentTicks / 4;

		long firstTick = min;
		long secondTick = min + segmentTicks;
		long thirdTick = min + 2 * segmentTicks;
		long fourthTick = min + 3 * segmentTicks;
		long fifthTick = min + 4 * segmentTicks;

		return new long[]{firstTick, secondTick, thirdTick, fourthTick, fifthTick};
	}

	/**
	 * Orders entries by the last y value, largest first: last values 7.0 and 3.0 give 4, which
	 * places the 7.0 entry ahead.
	 */
	public static class DescendingSavingsComparator implements Comparator<ConnectionStats>, Serializable{
		public DescendingSavingsComparator() {}

		@Override
		public int compare(ConnectionStats lhs, ConnectionStats rhs) {
			DataSeries ser1 = lhs.getPayload();
			DataSeries ser2 = rhs.getPayload();
			double d1 = ser1.getY(ser1.size() - 1);
			double d2 = ser2.getY(ser2.size() - 1);
			return (int)(d2 - d1);
		}
	}

	/**
	 * The scale follows max, not value, so all axis labels share one divisor with one decimal:
	 * 1,000 when max is below 1,000,000, 1,000,000 when below 1,000,000,000, and 1,000,000,000
	 * otherwise.
	 */
	public final String formatSavingsLabel(long value, long max) {
		DecimalFormat df = new DecimalFormat("0.0");

		if(max < 1000000) {
			double d = value / 1000.0;
			return df.format(d);
		} else if (max < 1000000000) {
			double d = value / 1000000.0;
			return df.format(d);
		} else {
			double d = (double) value / 1000000000;
			return df.format(d);
		}
	}

	public final void updateSavingsViews() {
		boolean showSavings = sharedPrefs.getBooleanValue(SettingKey.UI_SHOW_SAVERS);

		// The list is detached from the old adapter before the new one, built on the current
		// usageData and colors, is attached.
		adapter = null;
		listview.setAdapter(null);
		adapter = new TopSaversAdapter(context, sharedPrefs, usageData, colors, showSavings);
		listview.setAdapter(adapter);
		long totalBytes = getTotalBytes(showSavings);
		// Shows the total with two decimals and a SAVED or USED suffix that matches the setting.
		totalSaved.setText(WelviZaActivity.readableBytes(totalBytes, new DecimalFormat("0.00"), true) + (showSavings ? " SAVED" : " USED") );

		// The chart is rebuilt last, from labels as left by the background task.
		setupCharts();
	}

	public void loadStats() {
		LOG.debug("Gathering stats for display.");
		// Runs off the UI thread; its results reach the views only through onPostExecute.
		new LoadStatsTask().execute(context);
	}

	public class LoadStatsTask extends AsyncTask<Context, Void, Void> {

		@Override
		public Void doInBackground(Context... params) {
			RecordDao messages = dataUsageDataSourceFactory.getRecordDao();
			RecordDao recordArchive = dataUsageDataSourceFactory.getArchiveDao();
			MessageDao preferences = dataUsageDataSourceFactory.getMessageDao();
			FileStore fileStore = dataUsageDataSourceFactory.getTransactionDao();
			AccountStore accountStore = dataUsageDataSourceFactory.getLinkDao();
			SettingsDao settingsDataSource = domainBlacklistDataSourceFactory.getSettingsDao();
			QueueDao whitelistDataSource = dataUsageDataSourceFactory.getQueueDao();
			DirectoryReaderFactory directoryReaderFactory = new DirectoryReaderFactory();

			PreferencesManager prefs = null;
			AccountRepository accountRepo;

			try {
				prefs = objectStoreManager.getPreferencesManager();
				accountRepo = objectStoreManager.getAccountManager();
			} catch (RuntimeException rte) {
				accountRepo = null;
			}

			// Builds the same report as onActivityCreated, but without the showSavers flag.
			DataUsageReport report = new DataUsageReport(messages, recordArchive, preferences, fileStore, accountStore, settingsDataSource, whitelistDataSource, prefs, accountRepo, directoryReaderFactory,
					sharedPrefs, getActivity(), cacheUsage);

			// usageData is reloaded only when it is null; otherwise the list loaded in
			// onActivityCreated stays and only the chart series are refreshed.
			if(usageData == null) {
				usageData = loadPreviousStats(report);
			}
			labels = buildSeriesList(report);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, which is why the views are updated here and not in
			// doInBackground.
			updateSavingsViews();
		}

	}

	public final void updateVisibility(View v) {
		// A null view falls back to getView(), so callers outside onCreateView can pass null once
		// the view exists.
		if(v == null)
			v = getView();

		View noStats = v.findViewById(ViewIds.noStats);
		View yesStats = v.findViewById(ViewIds.yesStats);

		// Exactly one of the two layouts shows; INVISIBLE keeps the space of the hidden layout.
		if(isEmpty) {
			noStats.setVisibility(View.VISIBLE);
			yesStats.setVisibility(View.INVISIBLE);
		} else {
			noStats.setVisibility(View.INVISIBLE);
			yesStats.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Subclass state that is passed with each item click to the host listener.
	 */
	public abstract Object getSource();
}
