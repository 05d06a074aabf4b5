/*
 * Shows a dialog of detailed cache and traffic figures for one ConnectionStats, built as a single
 * text block in onCreateView, and lets the user clear an account's cache or wipe stored
 * statistics. The stats object arrives through the two-argument constructor and survives
 * re-creation through onSaveInstanceState and the matching read in onCreateView. The three
 * injected collaborators are set in onActivityCreated and are used only from click handlers,
 * through clearAccountCache and resetStatistics. Each of those can notify the optional
 * OnCacheClearedListener when one was supplied.
 */
package app.cache.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.api.CacheManager;
import app.billing.prefs.AccountStore;
import app.billing.prefs.ConnectionDao;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.DaoRegistry;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.settings.ConnectionStats;
import app.settings.WifiSecurityHelper;
import app.stats.report.SavingsReportBase;
import app.store.api.StoreException;
import app.store.api.StoreManager;
import app.settings.StringUtils;

import java.sql.SQLException;
import java.text.DecimalFormat;

import javax.inject.Inject;

import org.slf4j.Logger;

@SuppressLint("ValidFragment")
public class DebugDetailsFragment extends DialogFragment {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DebugDetailsFragment.class.getName());
	
	/**
	 * Called by clearAccountCache after an account's cache is deleted, and by resetStatistics once
	 * its deletions finish.
	 */
	public interface OnCacheClearedListener {
		public void onCacheCleared();
	}
	
	public ConnectionStats stats;
	
	public DebugDetailsFragment(){};

    /**
     * Shared static formatters used when the text is built, for example 25 gives "25",
     * GROUPED_FORMAT turns 1234567 into "1,234,567", TWO_DECIMAL_FORMAT turns 0.5 into "0.50", and
     * ONE_DECIMAL_FORMAT turns 4882.81 into "4,882.8".
     */
    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.##");
    public static DecimalFormat GROUPED_FORMAT = new DecimalFormat("###,###,###,###");
    public static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");
    public static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#,##0.0");

	public OnCacheClearedListener listener;

	@Inject
	public StoreManager objectStoreManager;

	@Inject
	public DaoRegistry dataUsageDataSourceFactory;

	@Inject
	public CacheManager cacheUsage;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The injected fields have no initial value, so they stay null until this injection runs.
		// They are read only inside click handlers, which fire after the dialog is shown.
		super.onActivityCreated(savedInstanceState);
		((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent()).injectDebugDetails(this);
	}

	/**
	 * The Android framework re-creates fragments through the no-argument constructor, and that
	 * path leaves listener null; stats comes back from the saved state. The ValidFragment
	 * suppression covers this constructor.
	 */
	public DebugDetailsFragment(ConnectionStats stats, OnCacheClearedListener listener) {
		super();
		this.stats = stats;
		this.listener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The "stats" key must match the read in onCreateView, because a fragment re-created
		// through the no-argument constructor gets stats only from this bundle.
		outState.putSerializable("stats", stats);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	getDialog().setTitle("Detailed Stats");
		if (savedInstanceState != null) {
			stats = (ConnectionStats) savedInstanceState.getSerializable("stats");
		}
        View contextContainerView = inflater.inflate(LayoutRes.debug_details_dialog, container, false);
		// With no address, the dialog shows the aggregate view keyed by name and keeps the
		// clear-cache button. With an address, it shows the per-address figures and hides that
		// button.
		boolean fullStats = stats.getAddress() == null;
		
		Button btnStats = (Button) contextContainerView.findViewById(ViewIds.clear_stats_button);
		btnStats.setVisibility(View.GONE);

		Button btnCache = (Button) contextContainerView.findViewById(ViewIds.clear_cache_button);
		btnCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The confirmation names its target by address, or by name when
				// StringUtils.isEmpty reports the address empty. The cache is cleared only on
				// "Yes", and "No" just logs.
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete the cache for "
						+ (StringUtils.isEmpty(stats.getAddress()) ? stats.getName() : stats.getAddress()) + "?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clear runs before dismiss, so any listener callback from
						// clearAccountCache fires while the dialog is still attached.
						clearAccountCache(stats);
						DebugDetailsFragment.this.dismiss();
						LOGGER.debug("User cleared cache for domain: " + (StringUtils.isEmpty(stats.getAddress()) ? stats.getName() : stats.getAddress()));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LOGGER.debug("User declined to clear cache for domain: " + (StringUtils.isEmpty(stats.getAddress()) ? stats.getName() : stats.getAddress()));
					}
				}).show();
			}
		});

		btnStats.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetStatistics(stats);
				DebugDetailsFragment.this.dismiss();
			}
		});
		
		StringBuilder detailedStats = new StringBuilder();
		
		if (fullStats) {
			detailedStats.append(stats.getName());
		}
		else {
			detailedStats.append(stats.getAddress());
			btnCache.setVisibility(View.GONE);
		}
		
		TextView title = (TextView) contextContainerView.findViewById(ViewIds.textView);
		// The percentage is rounded half up by adding 0.5 before the cast to long. For example,
		// startTime 250 and endTime 1000 give 25.0 + 0.5 = 25.5, which becomes 25. If either value
		// is not positive, the result is 0.
		long percentage = (((stats.getStartTime() > 0) && (stats.getEndTime() > 0)) ?
				(long)((((double)(stats.getStartTime() * 100.0)/(double)stats.getEndTime()) + 0.5)) : 0);
		
		if (fullStats) {
		detailedStats.append("\n\nbytes: ");
		detailedStats.append(SavingsReportBase.formatBytes(stats.getEndTime(), true));
		detailedStats.append(" total ");
		detailedStats.append(SavingsReportBase.formatBytes(stats.getStartTime(), true));
		detailedStats.append(" from-cache (");
		detailedStats.append(DECIMAL_FORMAT.format(percentage));
		detailedStats.append("%)\n");
		detailedStats.append("requests: ");
		detailedStats.append(GROUPED_FORMAT.format(stats.getMaxRate()));
		detailedStats.append(" total ");
		detailedStats.append(GROUPED_FORMAT.format(stats.getTimeouts()));
		detailedStats.append(" from-cache\n");
		detailedStats.append("cache: ");
		detailedStats.append(GROUPED_FORMAT.format(stats.getStatus()));
		detailedStats.append(" files  ");
		detailedStats.append(SavingsReportBase.formatBytes(stats.getVariance(), true));
		detailedStats.append("\n");
		detailedStats.append("repeat responses: ");
		detailedStats.append(GROUPED_FORMAT.format(stats.getLoss()));
		detailedStats.append(" count  ");
		detailedStats.append(SavingsReportBase.formatBytes(stats.getJitter(), true));
		detailedStats.append("\n\n");
		
		// avg is minRate divided by maxRate, then by 1000. For example, minRate 5000 and maxRate 2
		// give 2.5, which prints as "2.50 secs". A zero maxRate yields 0.0 rather than a division
		// by zero.
		double avg = stats.getMaxRate() > 0 ?
				(((double)stats.getMinRate() / (double)stats.getMaxRate()) / 1000.0) : 0.0;
		detailedStats.append(getString(StringResources.stats_speed_avg_objects)).append(" ").append(
				TWO_DECIMAL_FORMAT.format(avg)).append(" secs\n");
		// netThruput divides endTime minus startTime by averageRate/1000. For example, (2,000,000
		// - 500,000) / 3 = 500,000. A non-positive averageRate gives 0.0.
		double netThruput = stats.getAverageRate() > 0 ?
				(((stats.getEndTime() - stats.getStartTime()) / ((double)stats.getAverageRate() / 1000.0))) :
					0.0;
		detailedStats.append(getString(StringResources.stats_speed_net_thruput)).append(" ");
		// Values above 1,048,576 are scaled by 10/1024/1024 into the Mbits line, and others by
		// 10/1024 into the Kbits line. For example, 500,000 × 10 / 1024 = 4882.8, which prints as
		// "4,882.8 Kbits/sec".
		if (netThruput > (1024.0 * 1024.0)) {
			detailedStats.append(ONE_DECIMAL_FORMAT.format(netThruput * 10.0 / 1024.0 / 1024.0) + " Mbits/sec" + "\n");
		}
		else {
			detailedStats.append(ONE_DECIMAL_FORMAT.format((netThruput * 10.0 / 1024.0)) + " Kbits/sec" + "\n");
		}
		// Same scaling as netThruput, but endTime is divided by minRate/1000. A non-positive
		// minRate gives 0.0.
		double totalThruput = stats.getMinRate() > 0 ?
				(stats.getEndTime() / ((double)stats.getMinRate() / 1000.0)) : 0.0;
		detailedStats.append(getString(StringResources.stats_speed_total_thruput)).append(" ");
		if (totalThruput > (1024.0 * 1024.0)) {
			detailedStats.append(ONE_DECIMAL_FORMAT.format(totalThruput * 10.0 / 1024.0 / 1024.0) + " Mbits/sec \n");
		}
		else {
			detailedStats.append(ONE_DECIMAL_FORMAT.format(totalThruput * 10.0 / 1024.0) + " Kbits/sec \n");
		}
		detailedStats.append(getString(StringResources.stats_speed_thruput_increase)).append(" ");
		// The increase factor is totalThruput / netThruput, and it is printed only when netThruput
		// is positive. Otherwise the line is left blank.
		if (netThruput > 0.0) {
			detailedStats.append(ONE_DECIMAL_FORMAT.format(totalThruput / netThruput) + "X \n");
		}
		else {
			detailedStats.append(" \n");
		}
		}
		else {
			// In the per-address figures, each of the "repeat cacheable bytes" and "processed
			// chunks" lines appears only when its guard holds. The "tracked" amount is appended
			// only when attempts is positive.
			detailedStats.append("\n\ntotal bytes: ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getPacketsTotal(), true));
			detailedStats.append(" out ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getRecovered(), true));
			detailedStats.append(" in\n");
			detailedStats.append("ssl bytes: ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getRetransmits(), true));
			detailedStats.append(" http ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getHits(), true));
			detailedStats.append(" https\n");
			detailedStats.append("bytes from cache: ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getBytesTotal(), true));
			detailedStats.append(" out ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getErrors(), true));
			detailedStats.append(" in\n");
			detailedStats.append("requests: ");
			detailedStats.append(stats.getRequestCount());
			detailedStats.append(" total ");
			detailedStats.append(stats.getTimeouts());
			detailedStats.append(" from-cache\n");
			detailedStats.append("cacheable: ");
			detailedStats.append(stats.getCacheableCount());
			detailedStats.append(" requests ");
			detailedStats.append(SavingsReportBase.formatBytes(stats.getMinLatency(), true));
			detailedStats.append("\n");
			if (stats.isEnabled()) {
				detailedStats.append("repeat cacheable bytes: ");
				detailedStats.append(SavingsReportBase.formatBytes(stats.getFirstSeen(), true));
				detailedStats.append(" repeat ");
				if (stats.getAttempts() > 0) {
					detailedStats.append(SavingsReportBase.formatBytes(stats.getAttempts(), true));
					detailedStats.append(" tracked");
				}
				detailedStats.append("\n");
			}
			if (stats.getWarnings() > 0) {
				detailedStats.append("processed chunks: ");
				detailedStats.append(stats.getRetryCount());
				detailedStats.append(" responses ");
				detailedStats.append(SavingsReportBase.formatBytes(stats.getWarnings(), true));
				detailedStats.append("\n");
			}
			detailedStats.append("Connections: ");
			detailedStats.append(stats.getSpeedDown());
			detailedStats.append(" count ");
			detailedStats.append(WifiSecurityHelper.formatDuration(stats.getSpeedUp()));
			detailedStats.append("\n");
			
		}
		title.setText(detailedStats.toString());
		
		return contextContainerView;
	}
	

	/**
	 * The account is found by comparing stats.getName() with each account's URL. There is no
	 * break, so the last match wins. A lookup failure, including any Throwable, is logged and
	 * leaves acct null, and then nothing else happens.
	 */
	public final void clearAccountCache(ConnectionStats stats) {

		Account2 acct = null;
		try {
			for (Account2 a : objectStoreManager.getAccountManager().getAll()) {
				if ((stats.getName() != null) && (stats.getName().equals(a.getUrl()))) {
					acct = a;
				}
			}
		} catch (StoreException e) {
			LOGGER.error("Getting all accounts", e);
		}
		catch (Throwable t) {
			LOGGER.error("Getting all accounts", t);
		}

		if (acct != null) {
			// Deletion and the listener callback happen only for accounts whose
			// isFollowRedirects() is true. analyzeAccounts runs for any matched account, whether
			// or not it was deleted.
			if (acct.isFollowRedirects()) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Clearing account: " + acct);
				}
				cacheUsage.deleteAccount(acct, true);
				if (listener != null) {
					listener.onCacheCleared();
				}
			}
			Account2[] a = {acct};
			cacheUsage.analyzeAccounts(a, true);
		}
	}
	
	
	
	/**
	 * For aggregate stats (null address), the matching account's host and secondary caches are
	 * reset and saved first. The rows keyed by stats.getAddress() are then deleted from the four
	 * DAOs in sequence, and the listener is notified.
	 */
	public final void resetStatistics(ConnectionStats stats) {
		
		boolean addr = stats.getAddress() == null;

		if (addr) {
			Account2 acct = null;
			try {
				for (Account2 a : objectStoreManager.getAccountManager().getAll()) {
					if ((stats.getName() != null) && (stats.getName().equals(a.getUrl()))) {
						acct = a;
					}
				}
			} catch (StoreException e) {
				LOGGER.error("Getting all accounts", e);
			}
			catch (Throwable t) {
				LOGGER.error("Getting all accounts", t);
			}
			
			if (acct != null) {
				acct.getHostCache().reset();
				acct.getSecondaryCache().reset();
				try {
					objectStoreManager.getAccountManager().updateObject(acct);
				} catch (NotFoundException e) {
					LOGGER.error("Reseting stats for Account: " + acct.getDescription(), e);
					// A NotFoundException on update returns at once, skipping every DAO deletion
					// and the listener call. A StoreException is printed and the method carries
					// on.
					return;
				} catch (StoreException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		boolean success = false;
		ConnectionDao dds = dataUsageDataSourceFactory
		    .getConnectionDao();

		try {
			// success is set right after open, so each DAO is closed once open has worked, even
			// if the later delete throws. If open fails, the DAO is not closed. Each later DAO
			// follows the same pattern.
			dds.open();
			success = true;
			dds.deleteByName(stats.getAddress());
			success = true;
		} catch (SQLException e) {
			LOGGER.error(
			    "Reseting stats for DailyDomainCachedBytesDataSource", e);
		}

		if (success) {
			dds.close();
		}

		MessageDao dsds = dataUsageDataSourceFactory
				.getMessageDao();

		success = false;

		try {
			dsds.open();
			success = true;
			dsds.deleteByKey(stats.getAddress());
		} catch (SQLException e) {
			LOGGER.error(
					"Reseting stats for DomainStatisticDataSource", e);
		} finally {
			if (success) {
				dsds.close();
			}
		}
		
		FileStore ids = dataUsageDataSourceFactory.getTransactionDao();
		success = false;

		try {
			ids.open();
			success = true;
			ids.deleteByKey(stats.getAddress());
		} catch (SQLException e) {
			LOGGER.error("Reseting stats for TrackedResourceDataSource", e);
		} finally {
			if (success) {
				ids.close();
			}
		}

		AccountStore rhds = dataUsageDataSourceFactory.getLinkDao();
		success = false;

		try {
			rhds.open();
			success = true;
			rhds.deleteByKey(stats.getAddress());
		} catch (SQLException e) {
			LOGGER.error("Reseting stats for ResponseHashDataSource", e);
		} finally {
			if (success) {
				rhds.close();
			}
		}

		// This is reached even when DAO steps failed, because each SQLException was only logged.
		if (listener != null) {
			listener.onCacheCleared();
		}
	}
}
