/*
 * Builds a data-usage report for display: a flat list of section-label strings mixed with
 * ConnectionStats rows and a TotalStats summary, plus a text block of device and console details
 * kept in detailsText. buildReport gathers account, domain and site statistics through base-class
 * helpers. It then drops empty rows and reads top-domain and tracked-resource data from two
 * stores. Finally it adds up the category rows into the summary. addSessionSavers separately adds
 * savings into per-connection chart series, stored as each ConnectionStats payload.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.common.proxy.LinkWifiProxyMethod;
import app.common.proxy.ReportWriter;
import app.common.proxy.WifiProxyMethod;
import app.settings.ConnectionStats;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.io.ReaderFactory;
import app.stats.report.SavingsReportBase;
import app.account.Account2;
import app.identity.ActualPreferences;
import app.billing.prefs.RecordDao;
import app.billing.prefs.QueueDao;
import app.billing.prefs.SettingsDao;
import app.billing.prefs.MessageDao;
import app.billing.prefs.AccountStore;
import app.billing.prefs.FileStore;
import app.cache.CacheItem;
import app.cache.CacheKeyCount;
import app.cache.CacheEntryAccessor;
import app.cache.CacheEntryRecord;
import app.chart.data.DataSeries;
import app.inject.NetworkDiagnostics;
import app.api.CacheManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import agent.console.TotalStats;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adds an Android Context to the base report so it can read the package version and collect
 * network diagnostics.
 */
public class DataUsageReport
    extends SavingsReportBase
{
  public Context context;
  /**
   * Set as a side effect of buildReport, so it is null until that call and each call replaces it.
   */
  public String detailsText;

  /**
   * Delegates to the full constructor with g2G3G set to true.
   */
  public DataUsageReport(RecordDao mms, RecordDao items, MessageDao messages, FileStore pending, AccountStore cfgs, SettingsDao limits, QueueDao fragment, PreferencesManager prefs, AccountRepository repository, ReaderFactory fact, SettingsStore2 settings, Context context, CacheManager engine)
  {
    this(mms, items, messages, pending, cfgs, limits, fragment, prefs, repository, fact, settings, context, engine, true);
  }

  /**
   * Hands every argument except the Context to SavingsReportBase; the Context is kept only in this
   * class.
   */
  public DataUsageReport(RecordDao callDs, RecordDao smsDs, MessageDao mmsDs, FileStore ts, AccountStore gms, SettingsDao sgD, QueueDao scD, PreferencesManager pm, AccountRepository bgM, ReaderFactory dM, SettingsStore2 msp, Context context2, CacheManager sl, boolean g2G3G)
  {
    super(callDs, smsDs, mmsDs, ts, gms, sgD, scD, pm, bgM, dM, msp, sl, g2G3G);
    this.context = context2;
  }

  /**
   * Returns a series named by the given string with maxIndex points at x = 0 to maxIndex - 1, each
   * with y = 0. For example, maxIndex 3 gives (0,0), (1,0), (2,0), and zero or a negative count
   * gives an empty series.
   */
  public static DataSeries newZeroedSeries(String time, int maxIndex)
  {
    DataSeries result = new DataSeries(time);
    for (int ii = 0; ii < maxIndex; ii++)
    {
      result.add(ii, 0.0D);
    }
    return result;
  }

  /**
   * Adds one accessor's total savings to the chart series of each matching connection, for every
   * bucket from startIndex through times.size() - 2. The times list holds bucket boundaries, so
   * times.size() - 1 is the bucket count. A connection matches when its IP equals the accessor's
   * stat source and, when noIp is true, its host name also equals the referrer domain. Example:
   * four times, startIndex 1 and savings 5 turn y values [0, 0, 0] into [0, 5, 5].
   */
  @Override
  public void addSessionSavers(List<ConnectionStats> sessionSavers, int startIndex, CacheEntryAccessor nextSSD, List<Long> times, boolean noIp)
  {
    for (ConnectionStats nextSS : sessionSavers)
    {
      DataSeries nextValues = (DataSeries)nextSS.getPayload();
      // A missing payload is created lazily, zeroed over the bucket count and named after this
      // accessor's referrer domain. It is then stored on the connection so later calls keep adding
      // to the same series.
      if (nextValues == null)
      {
        nextValues = newZeroedSeries(nextSSD.getReferrerDomain(), times.size() - 1);
        nextSS.setPayload(nextValues);
      }

      if (nextSS.getIpAddress().equals(nextSSD.getStatSource()))
      {
        if (noIp)
        {
          if (nextSS.getHostName().equals(nextSSD.getReferrerDomain()))
          {
            for (int ii = startIndex; ii < times.size() - 1; ii++)
            {
              double currVal = nextValues.getY(ii);
              double addVal = nextSSD.getTotalSavings() + currVal;
              // The insert at ii plus the removal at ii + 1 replace the point in place with x kept
              // as ii, keeping the series length equal to the bucket count.
              nextValues.insertAt(ii, ii, addVal);
              nextValues.removeAt(ii + 1);
            }
          }
        }
        else
        {
          for (int ii = startIndex; ii < times.size() - 1; ii++)
          {
            double currVal = nextValues.getY(ii);
            double addVal = nextSSD.getTotalSavings() + currVal;
            nextValues.insertAt(ii, ii, addVal);
            nextValues.removeAt(ii + 1);
          }
        }
      }
    }
  }

  /**
   * Assembles the report list and, as a side effect, detailsText. The final order is "Totals", the
   * TotalStats summary, "Cached Domains" with the merged domain rows, "App Statistics", then each
   * category name followed by its rows.
   */
  public List<Object> buildReport(boolean dump)
  {
    TotalStats summary = new TotalStats();
    List<Object> returnList = new ArrayList();

    List<ConnectionStats> flowStats = new ArrayList<ConnectionStats>();
    // Categories are ordered by their US-locale lower-case form, so names differing only in letter
    // case share one map entry.
    TreeMap<String, HashMap<String, ConnectionStats>> domainCache = new TreeMap<String, HashMap<String, ConnectionStats>>(new Comparator<String>()
    {
      @Override
      public int compare(String o1, String o2)
      {
        return o1.toLowerCase(Locale.US).compareTo(o2.toLowerCase(Locale.US));
      }
    });
    // Without an account source the NON_MOBOLIZED row is left out; any failure while reading it is
    // logged and the row is skipped, so the report still builds.
    if (this.accountSource != null)
    {
      try
      {
        Account2 nonMobolizedAccount = this.accountSource.getNonMobolizedAccount();
        
        ConnectionStats nonMobolized = new ConnectionStats();
        nonMobolized.setType("(a) ");
        nonMobolized.setAccountName("NON_MOBOLIZED");
        // Received carries the host cache's active count and sent carries its total count.
        nonMobolized.setReceived(nonMobolizedAccount.getHostCache().getActiveCount());
        nonMobolized.setSent(nonMobolizedAccount.getHostCache().getTotalCount());
        
        flowStats.add(nonMobolized);
      }
      catch (Throwable ex) {
        LOG.warn("Error getting non-mobolized account", ex);
      }
    }

    addAccountSavers(flowStats);
    // Indexes rows by address for the grouping helpers; a later row with the same address replaces
    // an earlier one. The map is built before the pruning loop below, so it still holds rows that
    // the loop removes.
    HashMap<String, ConnectionStats> wan = new HashMap<String, ConnectionStats>();
    for (ConnectionStats next : flowStats)
    {
      wan.put(next.getAddress(), next);
    }

    groupDomainStatsByCategory(domainCache, wan);
    groupSiteStats(domainCache);

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    String lastMmcPost = "1/1/1 00:00:00";

    // Summed below over the tracked sites' records.
    long trackedTotal = 0L;
    StringBuilder sb = new StringBuilder();
    // Sorts largest first by the rows' natural ordering, so ConnectionStats must be Comparable or
    // the sort throws ClassCastException.
    Collections.sort(flowStats, Collections.reverseOrder());
    int count = 0;
    long status = 0L;
    long maxRate = 0L;
    long timeouts = 0L;

    for (Iterator<ConnectionStats> itr = flowStats.iterator(); itr.hasNext(); )
    {
      ConnectionStats cs = itr.next();
      // A row with no packets received, no timeouts and zero start and end times is removed. Each
      // remaining row adds to the active count and to the status, maxRate and timeouts sums.
      if ((cs.getPacketsReceived() == 0L) && (cs.getTimeouts() == 0L) &&
    	  (cs.getStartTime() == 0L) && (cs.getEndTime() == 0L))
      {
        itr.remove();
      }
      else
      {
        count++;
        cs.getEndTime();
        cs.getStartTime();
        status += cs.getStatus();
        maxRate += cs.getMaxRate();
        timeouts += cs.getTimeouts();
      }
    }

    List<CacheItem> tags = Collections.emptyList();
    List<CacheKeyCount> topCount = Collections.emptyList();
    List<CacheEntryRecord> files = Collections.emptyList();
    // Both stores are opened before querying and closed in reverse order even on failure; an
    // SQLException leaves the lists empty.
    try
    {
      this.domainStore.open();
      try
      {
        this.trackedResourceStore.open();
        try
        {
          GlobalConfig config = MoboConfigInstance.get().getGlobal();
          // The top-site limit from the global config caps how many top domains are fetched for
          // tracking.
          int num = config.getDataUsageResourceTrackingTopSiteLimit();
          tags = this.domainStore.findTopDomains(num);
          topCount = this.trackedResourceStore.getFilesBefore(1, 0L);
          files = this.trackedResourceStore.getAllPending();
        }
        finally
        {
          this.trackedResourceStore.close();
        }
      }
      finally
      {
        this.domainStore.close();
      }
    } catch (SQLException e) {
      LOG.error("Gathering stats for TrackedResourceDataSource", e);
    }

    ArrayList<ConnectionStats> allDomainStats = new ArrayList<ConnectionStats>();
    addDomainStatsByName(allDomainStats, wan);

    addSiteStats(allDomainStats);
    addTrackedResources(allDomainStats);

    returnList.add("Cached Domains");

    // Only the merged rows follow the "Cached Domains" label; allDomainStats itself is not added.
    List<ConnectionStats> flowsToLog = mergeSavers(allDomainStats);
    returnList.addAll(flowsToLog);

    returnList.add("App Statistics");
    long totalCompression = 0L;
    long totalSpeedUp = 0L;
    long totalSpeedDown = 0L;
    long totalSkipped = 0L;
    long totalAborted = 0L;
    long totalRejected = 0L;
    long totalDropped = 0L;
    long totalTimeouts = 0L;
    long totalHits = 0L;
    long totalRetransmits = 0L;
    long totalErrors = 0L;
    long totalMaxLatency = 0L;
    long totalLatency = 0L;
    long totalLastSeen = 0L;
    long totalMisses = 0L;
    int totalCount = 0;
    long totalDuration = 0L;

    // Walks categories in the case-insensitive key order; each category label comes before its
    // rows, and null rows are skipped.
    for (String nextCat : domainCache.keySet())
    {
      Map<String, ConnectionStats> nextHere = domainCache.get(nextCat);
      if (nextHere == null) {}
      else
      {
        returnList.add(nextCat);
        for (String key : nextHere.keySet())
        {
          ConnectionStats cs = nextHere.get(key);
          if (cs == null)
          {
            continue;
          }
          // A row is marked tracked when a top-count key is among the top domains and equals the
          // row's address. Example: key a.com with count 3, listed in tags and matching a row at
          // a.com whose record has 1200 bytes. That row gets tracked, trackedCount 3 and
          // trackedTotal 1200, and 1200 is added to the report total. Each matching top-count
          // entry adds again, so a repeated key counts twice.
          for (CacheKeyCount cachedTag : topCount)
          {
            if (containsEntry(cachedTag.getKey(), tags))
            {
              if (cachedTag.getKey().equals(cs.getAddress()))
              {
                cs.setTracked(true);
                cs.setTrackedCount(cachedTag.getCount());
                CacheEntryRecord fR = findTrackedSite(cachedTag.getKey(), files);
                if (fR != null) {
                  cs.setTrackedTotal(fR.getTotalBytes());
                  trackedTotal += fR.getTotalBytes();
                }
              }
            }
          }

          returnList.add(cs);
          // Compression is retransmits plus hits, and totalNet later subtracts errors: retransmits
          // 10, hits 30 and errors 5 give a net of 35.
          totalCompression += cs.getRetransmits() + cs.getHits();
          totalHits += cs.getHits();
          totalRetransmits += cs.getRetransmits();
          cs.getPacketsReceived();
          cs.getTimeouts();
          cs.getPacketsSent();
          totalErrors += cs.getErrors();
          totalMaxLatency += cs.getMaxLatency();
          totalLatency += cs.getTotalLatency();
          totalDropped += cs.getDropped();
          totalRejected += cs.getRejected();
          totalAborted += cs.getAborted();
          totalSkipped += cs.getSkipped();
          long retries = cs.getRetryCount();
          long warnings = cs.getWarnings();
          totalSpeedDown += cs.getSpeedDown();
          totalSpeedUp += cs.getSpeedUp();
          totalLastSeen += cs.getLastSeen();
          totalMisses += cs.getMisses();
          totalCount += cs.getCount();
          totalDuration += cs.getDuration();
        }

      }

    }

    // activeCount, totalStatus, totalMaxRate and totalTimeouts come from the pruned flow rows; the
    // other sums come from the category rows.
    summary.totalMaxRate = maxRate;
    summary.totalTimeouts = timeouts;
    summary.totalSpeedDown = totalSpeedDown;
    summary.totalSpeedUp = totalSpeedUp;
    summary.totalAborted = totalAborted;
    summary.totalSkipped = totalSkipped;
    summary.totalNet = (totalCompression - totalErrors);
    summary.totalErrors = totalErrors;
    summary.totalLatency = totalLatency;
    summary.totalMaxLatency = totalMaxLatency;
    summary.totalRejected = totalRejected;
    summary.totalDropped = totalDropped;
    summary.trackedTotal = trackedTotal;
    summary.activeCount = count;
    summary.totalStatus = status;
    summary.totalHits = totalHits;
    summary.totalRetransmits = totalRetransmits;
    summary.totalLastSeen = totalLastSeen;
    summary.totalMisses = totalMisses;
    summary.totalCount = totalCount;
    summary.totalDuration = totalDuration;

    // Inserting at 0 and 1 after everything else puts the totals first and shifts all earlier
    // entries down by two.
    returnList.add(0, "Totals");
    returnList.add(1, summary);

    sb.setLength(0);
    sb.append(getHeaderLine(sdf));
    sb.append("Android version: ").append(Build.VERSION.RELEASE).append("\n");
    // A missing model_name property is appended as the text null.
    String modelName = System.getProperty("model_name");
    sb.append("Model name: ").append(modelName).append("\n");
    long aoid = 0L;
    // These placeholder texts, and an AOID of 0, remain when appSource is null.
    String agentGuid = "PreferencesManager not initialized.";
    String ownerGuid = "PreferencesManager not initialized.";
    if (this.appSource != null)
    {
      aoid = this.appSource.getActualPreferences().getAoid();
    }
    sb.append("AOID: ").append(aoid).append("\n");
    if (this.appSource != null)
    {
      agentGuid = this.appSource.getActualPreferences().getAgentGuid();
    }
    sb.append("Agent GUID: ").append(agentGuid).append("\n");
    if (this.appSource != null)
    {
      ownerGuid = this.appSource.getActualPreferences().getOwnerGuid();
    }
    sb.append("Owner GUID: ").append(ownerGuid).append("\n\n");
    sb.append(getDeviceDetails());

    GlobalConfig config = MoboConfigInstance.get().getGlobal();
    // The SSL port replaces the plain port whenever the config enables SSL.
    int port = config.getManagementConsolePort();
    if (config.getUseSSL())
    {
      port = config.getManagementConsoleSSLPort();
    }
    sb.append("\n\nMMC url: ").append(this.preferences.getStringValue(SettingKey.MMC_ADDRESS))
      .append(":").append(port);
    // The last-post time keeps the 1/1/1 placeholder without appSource. Otherwise it is formatted
    // with the same pattern as the header timestamp, in the default time zone.
    if (this.appSource != null)
    {
      ActualPreferences prefs = this.appSource.getActualPreferences();
      Date mmcRequest = new Date(prefs.getLastMmcPostTime());
      lastMmcPost = sdf.format(mmcRequest);
    }
    // The Wi-Fi interval is divided by 1000 before being labelled seconds, so 300000 prints 300.
    // The cellular interval is appended as returned.
    this.detailsText = sb.append("\nLast Post to MMC: ").append(lastMmcPost)
      .append("\nMMC Post Interval Wifi: ")
      .append(config.getManagementConsoleRequestInterval() / 1000L)
      .append(" ").append("seconds")
      .append("\nPost MMC over Wifi only? ")
      .append(config.isPostStatsToMmcOverWifiOnly())
      .append("\nMMC Post Interval Cellular: ")
      .append(config.getMmcMinIntervalCellular())
      .append(" ").append("seconds").toString();

    return returnList;
  }

  /**
   * Collects network diagnostics for the Context, using WifiProxyMethod below API level 11
   * (Honeycomb) and LinkWifiProxyMethod from there on.
   */
  public final String getDeviceDetails()
  {
    StringBuilder sb = new StringBuilder();

    ReportWriter writer = new ReportWriter();
    WifiProxyMethod proxyMethod = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new WifiProxyMethod() : new LinkWifiProxyMethod();
    String details = NetworkDiagnostics.collectNetworkDiagnostics(this.context, writer, proxyMethod);
    sb.append(details);
    return sb.toString();
  }

  /**
   * Returns "v", the installed package's version name, three spaces and the current time formatted
   * by sdf, ending in a newline. The version reads "unknown" if the package lookup fails.
   */
  public final String getHeaderLine(SimpleDateFormat sdf)
  {
    StringBuilder sb = new StringBuilder();
    String version = "unknown";
    try
    {
      PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
      version = pi.versionName;
    }
    catch (PackageManager.NameNotFoundException ex)
    {
      LOG.error("Getting the WelviZa version", ex);
    }

    sb.append("v").append(version).append("   ")
      .append(sdf.format(new Date(System.currentTimeMillis())))
      .append("\n");
    return sb.toString();
  }
}
