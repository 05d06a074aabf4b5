/*
 * Turns the collected connection and cache statistics into a list of text blocks for display.
 * buildReport fills three lists of ConnectionStats through inherited helpers, sorts each in
 * reverse natural order, and formats one block per entry while summing running totals. It then
 * pushes the totals, memory and device/configuration blocks onto the front of the list so they
 * read first. Every block is a separate string in the shared names list, which is cleared at the
 * start and returned at the end.
 */
package app.inject;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import app.api.CacheManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.account.Account2;
import app.identity.ActualPreferences;
import app.billing.prefs.AccountStore;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.QueueDao;
import app.billing.prefs.RecordDao;
import app.billing.prefs.SettingsDao;
import app.report.DataUsageReport;
import app.net.connection.UidResolver;
import app.common.proxy.LegacyWifiProxyMethod;
import app.common.proxy.LinkWifiProxyMethod;
import app.common.proxy.ReportWriter;
import app.resources.StringResources;
import app.settings.ConnectionStats;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.io.ReaderFactory;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

/**
 * Adds buildReport on top of DataUsageReport and keeps no state of its own. It reads inherited
 * fields such as names, accountSource, appSource and preferences.
 */
public class CacheStatsReport extends DataUsageReport {

    public CacheStatsReport(RecordDao recordDao, RecordDao upgradeRecordDao,
                            MessageDao messageDao, FileStore fileStore,
                            AccountStore accountStore, SettingsDao settingsDao,
                            QueueDao queueDao, PreferencesManager preferencesManager,
                            AccountRepository accountSource, ReaderFactory readerFactory,
                            SettingsStore2 settingsStore, Context context, CacheManager manager) {
        // Passes every dependency to the superclass unchanged and in the same order. This class
        // declares no fields.
        super(recordDao, upgradeRecordDao, messageDao, fileStore, accountStore,  settingsDao,
                queueDao, preferencesManager, accountSource, readerFactory, settingsStore, context, manager);
    }

    /**
     * Builds the statistics report lines: device info and totals first, then cached domains,
     * all domains and, if enabled, cached domains by app.
     */
    public List<String> buildReport(final Context context, UidResolver uidResolver, Logger logger){
        // connectionStats holds the per-cache rows for the Cached Domains section, deviceStats the
        // rows for All Domains, and appStats the rows for the by-app section. The inherited
        // helpers below fill each of them.
        List<ConnectionStats> connectionStats = new ArrayList<>();
        List<ConnectionStats> deviceStats = new ArrayList<>();
        List<ConnectionStats> appStats = new ArrayList<>();


        //NON_MOBOLIZED
        if(accountSource != null){
            try{
                Account2 acct = accountSource.getNonMobolizedAccount();
                // The row is tagged with the (a) type prefix, which is printed before the display
                // name in its block.
                ConnectionStats non = new ConnectionStats();
                non.setType("(a) ");
                non.setName("NON_MOBOLIZED");
                non.setReceived(acct.getHostCache().getActiveCount());
                non.setSent(acct.getHostCache().getTotalCount());
                connectionStats.add(non);
            }catch(Throwable t){logger.warn("Error getting non-mobolized account", t);}
        }

        // saver
        addAccountSavers(connectionStats);

        // domain statistics
        Iterator<ConnectionStats> it = connectionStats.listIterator();
        // Indexes the cache rows by name and passes the map together with deviceStats. If two rows
        // share a name, the later one replaces the earlier one in the map.
        HashMap<String, ConnectionStats> map = new HashMap<>();
        while (it.hasNext()) {
            ConnectionStats conStats = it.next();
            map.put(conStats.getName(), conStats);
        }

        addDomainStatsByName(deviceStats, map);


        // appStats receives both domain statistics and site usage. deviceStats receives site stats
        // and tracked resources in addition to the by-name rows.
        addDomainStatistics(appStats);
        addSiteUsage(appStats);
        addSiteStats(deviceStats);

        addTrackedResources(deviceStats);

        // Number formats used below: numForm groups thousands (1234567 prints as 1,234,567).
        // percent shows at most two decimals (12.5 prints as 12.5). speedForm always shows two
        // decimals (0.5 prints as 0.50) and thruForm one (1234.56 prints as 1,234.6).
        DecimalFormat percent = new DecimalFormat("###.##");
        DecimalFormat numForm = new DecimalFormat("###,###,###,###");
        DecimalFormat speedForm = new DecimalFormat("0.00");
        DecimalFormat thruForm = new DecimalFormat("#,##0.0");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long percentRequests = 0L;
        // Total cache count (every account entry), printed as the "total" number in the Totals
        // block. cacheCount counts only the domains shown as active below.
        int i = connectionStats.size();
        int cacheCount = 0;
        long domainTotalRequests = 0L;
        long domainCacheRequests = 0L;
        long domainTotalBytes = 0L;
        long domainCacheBytes = 0L;
        long domainTotalFromCache = 0L;
        long domainTotalFileCount = 0L;
        long domainBytesSaved = 0L;
        long domainCompressedBytes = 0L;
        long videoRequests = 0L;
        long videoBytesSaved =0L;
        StringBuilder s = new StringBuilder();
        // count numbers the cached-domain blocks from 1. All Domains uses its own counter.
        int count = 1;
        // names is the inherited list that the method also returns, so it is emptied first. Every
        // section header and entry block is a separate element of it.
        names.clear();
        // Sorted with the reverse of ConnectionStats' natural ordering, so entries come out in
        // descending compareTo order. Sorting after the map was built does not change the map.
        Collections.sort(connectionStats, Collections.<ConnectionStats>reverseOrder());
        names.add("\n---Cached Domains---");
        it = connectionStats.listIterator();
        while (it.hasNext()) {
            ConnectionStats conStats = it.next();
            // A cache counts as active, and gets a block, when its request count, from-cache bytes
            // or cache bytes is non-zero. The running totals sum only these active rows.
            if(conStats.getRequestCount() != 0L || conStats.getCacheBytesFromCache() != 0L || conStats.getCacheBytes() != 0L){
                cacheCount++;
                domainTotalBytes += conStats.getCacheBytes();
                domainCacheBytes += conStats.getCacheBytesFromCache();
                domainTotalFileCount += conStats.getCacheFileCount();
                domainTotalRequests += conStats.getCacheRequestCount();
                domainCacheRequests += conStats.getFromCacheCount();
                domainTotalFromCache += conStats.getCacheableCount();
                domainBytesSaved += conStats.getOriginalLength();
                domainCompressedBytes += conStats.getCompressedLength();
                videoRequests += conStats.getVideoRequestCount();
                videoBytesSaved+=conStats.getVideoBytesSaved();


                // Reset for each row, so a row that fails the guard below prints 0% rather than
                // the previous row's value.
                percentRequests = 0;
                if(conStats.getCacheBytesFromCache() > 0 && conStats.getCacheBytes() > 0){
                    // Rounds the from-cache share to a whole percent by adding 0.5 and truncating.
                    // For example, 300 from-cache bytes of 800 gives 37.5 + 0.5, which truncates
                    // to 38. The guard keeps the divisor above zero.
                    percentRequests = (long)((conStats.getCacheBytesFromCache() * 100D / conStats.getCacheBytes()) + .50);
                }
                // The one builder is reused for every block. Clearing it before each entry keeps
                // text from one block out of the next.
                s.setLength(0);
                s.append(numForm.format(count++));
                s.append(".");
                s.append(conStats.getType());
                s.append(conStats.getDisplayName());
                s.append("\n\n");
                s.append("bytes: ");
                s.append(numForm.format(conStats.getCacheBytes()));
                s.append(" total ");
                s.append(numForm.format(conStats.getCacheBytesFromCache()));
                s.append(" from-cache (");
                s.append(percent.format(percentRequests)).append("%)\n");
                s.append("requests: ");
                s.append(numForm.format(conStats.getCacheRequestCount()));
                s.append(" total ");
                s.append(numForm.format(conStats.getFromCacheCount()));
                s.append(" from-cache\n");
                s.append("cache: ");
                s.append(numForm.format(conStats.getCacheFileCount()));
                s.append(" files  ");
                s.append(numForm.format(conStats.getCacheFileBytes()));
                s.append(" bytes ");
                s.append("\n");

                s.append("repeat responses: ");
                s.append(numForm.format(conStats.getRepeatResponseCount()));
                    s.append(" count  ");
                s.append(numForm.format(conStats.getRepeatResponseBytes()));
                s.append(" bytes ");
                s.append("\n");

                s.append("Video: ");
                s.append(conStats.getVideoRequestCount());
                s.append(" requests ");
                s.append(numForm.format(conStats.getVideoBytesSaved()));
                s.append(" bytes saved");
                s.append("\n");

                s.append("\n");
                // Total time per cache request, divided by 1000 and printed as seconds. A total
                // time of 4500 over 3 requests gives 1500 / 1000, printed as 1.50. Zero requests
                // print 0.00.
                double avg = conStats.getCacheRequestCount() > 0 ? ((double) conStats.getTotalTime() / conStats.getCacheRequestCount()) / 1000.0 : 0;
                s.append(context.getString(StringResources.stats_speed_avg_objects));
                s.append(" ");
                s.append(speedForm.format(avg));
                s.append(" secs ");
                s.append("\n");
                s.append(context.getString(StringResources.stats_speed_net_thruput));
                s.append(" ");
                // Bytes not served from cache, divided by the network time over 1000. For example,
                // 600000 such bytes with a network time of 3000 give 600000 / 3.0 = 200000. Zero
                // network time yields 0.
                double speed = conStats.getNetworkTime() > 0 ? (conStats.getCacheBytes() - conStats.getCacheBytesFromCache()) / (conStats.getNetworkTime() / 1000.0) : 0;
                // Above 1048576 the rate is multiplied by 10, divided by 1024 twice and labelled
                // Mbits/sec. Otherwise it is divided once and labelled Kbits/sec. So 2097152 gives
                // 20.0 Mbits/sec and 51200 gives 500.0 Kbits/sec.
                if (speed > 1048576) {
                    s.append(thruForm.format((speed * 10D) / 1024 / 1024)+ " Mbits/sec ");
                } else {
                    s.append(thruForm.format((speed * 10D) / 1024) + " Kbits/sec ");
                }
                s.append("\n");
                s.append(context.getString(StringResources.stats_speed_total_thruput));
                s.append(" ");
                // Same calculation, but over all cache bytes and the total time, so it includes
                // bytes that came from cache.
                double totalSpeed = conStats.getTotalTime() > 0 ? conStats.getCacheBytes() / (conStats.getTotalTime() / 1000.0) : 0;
                if (totalSpeed > 1048576) {
                    s.append(thruForm.format((totalSpeed * 10D) / 1024 / 1024)+ " Mbits/sec ");
                } else {
                    s.append(thruForm.format((totalSpeed * 10D) / 1024) + " Kbits/sec ");
                }
                s.append("\n");
                s.append(context.getString(StringResources.stats_speed_thruput_increase));
                s.append(" ");
                double increaseX;
                // The ratio of total rate to network rate is printed only when the network rate is
                // positive, which also avoids dividing by zero. For example, 400000 over 100000
                // prints 4.0X.
                if (speed > 0) {
                    increaseX = totalSpeed / speed;
                    s.append(thruForm.format(increaseX) + "X ");
                } else {
                    s.append(" ");
                }
                s.append("\n");
                names.add(s.toString());
            }
        }

        // Unlike the cached section, every deviceStats entry gets a block here, with no activity
        // test.
        Collections.sort(deviceStats, Collections.<ConnectionStats>reverseOrder());
        names.add("\n---All Domains---");
        it = deviceStats.listIterator();
        long bytesMoved = 0L;
        long deviceTotals = 0L;
        long domainRequests = 0L;
        long domainFromCacheRequests = 0L;
        // dataCount numbers the All Domains blocks and is reused for the by-app section.
        long dataCount = 1;
        long newBytes = 0L;
        long fromCacheWIFITotals = 0L;
        long wifiTotals = 0L;
        long fromCacheRoamTotals = 0L;
        long roamTotals = 0L;
        long fromCacheTotals = 0L;
        long fromCacheMobileTotals = 0L;
        long MobileTotals = 0L;
        long totalFilesAll =0L;

        long processResponseCount = 0L;
        long processResponseBytes = 0L;
        long connectionCount = 0L;
        long connectionDuration = 0L;
        while (it.hasNext()) {
            ConnectionStats conStats = it.next();
            // HTTP plus HTTPS bytes across all domains. The Totals block subtracts the from-cache
            // bytes from this to print Bytes from Network, so 10,000 total and 4,000 from cache
            // print 6,000.
            totalFilesAll+=(conStats.getHttpBytes() + conStats.getHttpsBytes() );

            // HTTPS bytes feed the SSL figure in Totals, and HTTP bytes feed the NonSSL figure.
            deviceTotals += (conStats.getHttpsBytes());
            bytesMoved += (conStats.getHttpBytes());
            domainRequests += (conStats.getRequestCount());
            domainFromCacheRequests += (conStats.getFromCacheCount());
            // Sums cacheable request counts. Totals prints this as the cacheable requests and
            // divides it by domainRequests for the percentage, so 25 of 200 prints 12.5%.
            newBytes += (conStats.getCacheableCount());
            fromCacheTotals += (conStats.getBytesFromCache());
            MobileTotals += (conStats.getCellularBytes());
            fromCacheMobileTotals += (conStats.getCellularFromCacheBytes());
            roamTotals += (conStats.getRoamingBytes());
            fromCacheRoamTotals += (conStats.getRoamingFromCacheBytes());
            wifiTotals += (conStats.getWifiBytes());
            fromCacheWIFITotals += (conStats.getWifiFromCacheBytes());
            processResponseCount += conStats.getProcessedResponseCount();
            processResponseBytes+= conStats.getProcessedBytes();
            connectionCount += conStats.getConnectionCount();
            connectionDuration += conStats.getConnectionDuration();
            // These four sums carry on from the cached-domains loop rather than starting again, so
            // their Totals lines add figures from both lists.
            domainBytesSaved+= conStats.getOriginalLength();
            domainCompressedBytes+= conStats.getCompressedLength();
            videoRequests += conStats.getVideoRequestCount();
            videoBytesSaved+=conStats.getVideoBytesSaved();

                s.setLength(0);
                s.append(numForm.format(dataCount++));
                s.append(".");
                s.append(conStats.getType());
                s.append(conStats.getDisplayName());

                s.append("\n\n");
                s.append("total bytes: ");
                s.append(numForm.format(conStats.getBytesOut()));
                s.append(" out ");
                s.append(numForm.format(conStats.getBytesIn()));
                s.append(" in");
                s.append("\n");
                s.append("ssl bytes: ");
                s.append(numForm.format(conStats.getHttpBytes()));
                s.append(" http ");
                s.append(numForm.format(conStats.getHttpsBytes()));
                s.append(" https");
                s.append("\n");
                s.append("requests: ");
                s.append(numForm.format(conStats.getRequestCount()));
                s.append(" total ");
                s.append(numForm.format(conStats.getFromCacheCount()));
                s.append(" from-cache");
                s.append("\n");
                s.append("cacheable: ");
                s.append(numForm.format(conStats.getCacheableCount()));
                s.append(" requests ");
                s.append(numForm.format(conStats.getCacheableBytes()));
                s.append(" bytes");
                s.append("\n");



                // Repeat figures appear only for entries that track repeats. The tracked-bytes
                // part appears only when it is positive.
                if (conStats.isRepeatTracking()){
                    s.append("repeat cacheable bytes: ");
                    s.append(numForm.format(conStats.getRepeatCacheableBytes()));
                    s.append(" repeat bytes ");
                    if( conStats.getTrackedBytes() > 0) {
                        s.append(numForm.format(conStats.getTrackedBytes()));
                        s.append(" tracked bytes");
                    }
                    s.append("\n");
                }


                // The processed-chunks line is omitted for entries with no processed bytes.
                if ( conStats.getProcessedBytes() > 0) {
                    s.append("processed chunks: ");
                    s.append(conStats.getProcessedResponseCount());
                    s.append(" responses ");
                    s.append(numForm.format(conStats.getProcessedBytes()));
                    s.append(" bytes");
                    s.append("\n");
                }
                s.append("Connections: ");
                s.append(conStats.getConnectionCount());
                s.append(" count ");
                s.append(StringUtils.formatDuration(conStats.getConnectionDuration()));
                s.append("\n");
                s.append("Compression: ");
                s.append(numForm.format(conStats.getOriginalLength()));
                s.append(" original ");
                s.append(numForm.format(conStats.getCompressedLength()));
                s.append(" compressed ");
                s.append(conStats.getCompressedRequestCount());
                s.append(" requests ");
                s.append(conStats.getLargerThanOriginalCount());
                s.append(" requests larger than original");

                s.append("\n");
                s.append("Video: ");
                s.append(conStats.getVideoRequestCount());
                s.append(" requests ");
                s.append(numForm.format(conStats.getVideoBytesSaved()));
                s.append(" bytes saved");


                s.append("\n");
                names.add(s.toString());
        }

        // Totals are built only after both loops, since they use the sums from each. The block is
        // later inserted at the front of names.
        StringBuilder appendString = new StringBuilder();
        appendString.append("---Totals---\n");
        appendString.append("Caches: ");
        appendString.append(numForm.format(i));
        appendString.append(" total ");
        appendString.append(numForm.format(cacheCount));
        appendString.append(" active ");
        appendString.append(numForm.format(domainTotalFileCount));
        appendString.append(" files");
        appendString.append("\n");
        appendString.append("Bytes: ");
        appendString.append(numForm.format(deviceTotals));
        appendString.append(" SSL ");
        appendString.append(numForm.format(bytesMoved));
        appendString.append(" NonSSL ");
        appendString.append("\n");
        appendString.append("Cellular: ");
        appendString.append(numForm.format(MobileTotals));
        appendString.append(" total ");
        appendString.append(numForm.format(fromCacheMobileTotals));
        appendString.append(" from-cache ");
        appendString.append("\n");
        appendString.append("Roaming: ");
        appendString.append(numForm.format(roamTotals));
        appendString.append(" total ");
        appendString.append(numForm.format(fromCacheRoamTotals));
        appendString.append(" from-cache ");
        appendString.append("\n");
        appendString.append("WiFi: ");
        appendString.append(numForm.format(wifiTotals));
        appendString.append(" total ");
        appendString.append(numForm.format(fromCacheWIFITotals));
        appendString.append(" from-cache ");
        appendString.append("\n");

        appendString.append("Bytes from cache: ");
        appendString.append(numForm.format(fromCacheTotals));
        appendString.append("\nBytes from Network: ");
        appendString.append(numForm.format(totalFilesAll - fromCacheTotals));
        appendString.append("\n\nDomain requests: ");
        appendString.append(numForm.format(domainRequests));
        appendString.append(" total ");
        appendString.append(numForm.format(newBytes));
        appendString.append(" cacheable (");
        appendString.append(percent.format((float) newBytes / domainRequests * 100.0F));
        appendString.append("%) ");
        appendString.append(numForm.format(domainFromCacheRequests));
        appendString.append(" from-cache ");
        appendString.append("\nCache requests: ");
        appendString.append(numForm.format(domainTotalRequests));
        appendString.append(" total ");
        appendString.append(numForm.format(domainCacheRequests));
        appendString.append(" from-cache (");
        // The cast makes these percentages divide as float, so integer division does not truncate
        // them. For example, 37 of 80 cache requests gives 46.25.
        appendString.append(percent.format((float) domainCacheRequests / domainTotalRequests * 100.0F));
        appendString.append("%) ");
        appendString.append(numForm.format(domainTotalFromCache));
        appendString.append(" cacheable ");
        appendString.append("\nCache bytes: ");
        appendString.append(numForm.format(domainTotalBytes));
        appendString.append(" total ");
        appendString.append(numForm.format(domainCacheBytes));
        appendString.append(" from-cache (");
        appendString.append(percent.format((float) domainCacheBytes / domainTotalBytes * 100.0F));
        appendString.append("%)");
        appendString.append("\nProcessed chunks: ");
        appendString.append(numForm.format(processResponseCount));
        appendString.append(" responses ");
        appendString.append(numForm.format(processResponseBytes));
        appendString.append(" bytes");

        appendString.append("\nConnections: ");
        appendString.append(numForm.format(connectionCount));
        appendString.append(" count ");
        appendString.append(StringUtils.formatDuration(connectionDuration));
        appendString.append("\n");
        appendString.append("\nOriginal content length from network: ");
        appendString.append(numForm.format(domainBytesSaved));
        appendString.append("\nCompressed content length from network: ");
        appendString.append(numForm.format(domainCompressedBytes));
        appendString.append("\nVideo: " );
        appendString.append(videoRequests);
        appendString.append(" requests ");
        appendString.append(numForm.format(videoBytesSaved));
        appendString.append(" bytes saved");

        // Each of the following add(0, ...) calls pushes earlier items down, so the blocks end up
        // in reverse order of insertion. The final order is device info, memory, native heap, a
        // blank line, Totals, then the domain sections.
        names.add(0, appendString.toString());

        // Clears the builder, which still holds the last domain block, before it is reused for the
        // memory lines.
        s.setLength(0);

        names.add(0, "\n");
        // Byte counts are divided by 1024*1024 to give megabytes, so 52428800 bytes prints as
        // 50.00 with the two fixed decimals set on df1.
        Double nativeHeapAllocatedSize = Double.valueOf((double) Debug.getNativeHeapAllocatedSize()) / (1024 * 1024);
        Double nativeHeapSize = Double.valueOf((double) Debug.getNativeHeapSize()) / (1024 * 1024);
        Double nativeHeapFreeSize = Double.valueOf((double) Debug.getNativeHeapFreeSize()) / (1024 * 1024);
        // Runtime.totalMemory is the heap currently reserved by the VM, printed as allocated.
        // maxMemory is the most it may grow to, and freeMemory is the unused part of the reserved
        // heap.
        Double totalMemory = Double.valueOf((double) Runtime.getRuntime().totalMemory()) / (1024 * 1024);
        Double maxMemory = Double.valueOf((double) Runtime.getRuntime().maxMemory()) / (1024 * 1024);
        Double freeMemory = Double.valueOf((double) Runtime.getRuntime().freeMemory()) / (1024 * 1024);
        DecimalFormat df1 = new DecimalFormat();
        df1.setMaximumFractionDigits(2);
        df1.setMinimumFractionDigits(2);
        s.append("heap native: \n  allocated: ");
        s.append(df1.format(nativeHeapAllocatedSize));
        s.append("MB of ");
        s.append(df1.format(nativeHeapSize));
        s.append("MB (");
        s.append(df1.format(nativeHeapFreeSize));
        s.append("MB free)");
        names.add(0, s.toString());
        s.setLength(0);
        s.append("memory: \n  allocated: ");
        s.append(df1.format(totalMemory));
        s.append("MB of ");
        s.append(df1.format(maxMemory));
        s.append("MB (");
        s.append(df1.format(freeMemory));
        s.append("MB free)");
        names.add(0, s.toString());
        s.setLength(0);
            String cfVersion = "unknown";
            try {
                // If the package lookup fails, the version stays unknown and the error is logged.
                // The report still completes.
                cfVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                logger.error("Getting the WelviZa version", ex);
            }

        s.append("v");
        s.append(cfVersion);
        s.append("   ");
        // The header line pairs the version with the current time, formatted as yyyy-MM-dd
        // HH:mm:ss.
        s.append(dateFormat.format(new Date(System.currentTimeMillis())));
        s.append("\n");
        s.append("Android version: ");
        s.append(Build.VERSION.RELEASE);
        s.append("\n");
        String model;
            // A non-empty model-name override from the global config wins. Otherwise the
            // model_name system property is used, and a missing property is appended as the text
            // null.
            if(MoboConfigInstance.get().getGlobal().getModelNameOverride() != null
                    && !MoboConfigInstance.get().getGlobal().getModelNameOverride().isEmpty())
                model = MoboConfigInstance.get().getGlobal().getModelNameOverride();
            else
                model = System.getProperty("model_name");
        s.append("Model name: ");
        s.append(model);
        s.append("\n");
        PreferencesManager preferencesHolder = appSource;
        String agentGuid;
        // When no preferences manager is available, a placeholder is printed instead of the GUID.
        // The same check is repeated for the owner GUID and for the last post time.
        if(preferencesHolder != null)
            agentGuid = preferencesHolder.getActualPreferences().getAgentGuid();
        else
            agentGuid = "PreferencesManager not initialized";
        s.append("Agent GUID: ");
        s.append(agentGuid);
        s.append("\n");
        preferencesHolder = appSource;
        String ownerGuid;
        if(preferencesHolder != null)
            ownerGuid = preferencesHolder.getActualPreferences().getOwnerGuid();
        else
            ownerGuid = "PreferencesManager not initialized";
        s.append("Owner GUID: ");
        s.append(ownerGuid);
        s.append("\n");
        s.append("Cache Directory: ");
        s.append(System.getProperty("mobo_cache_dir"));
        s.append("\n");
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            // The management console port switches to the SSL port when the global config says SSL
            // is in use. It is printed after the MMC address in the form address:port.
            int port = global.getManagementConsolePort();
            if(global.getUseSSL())
                port = global.getManagementConsoleSSLPort();

        s.append("\nMMC url: ");
        String s1 = preferences.getStringValue(SettingKey.MMC_ADDRESS);
        s.append(s1);
        s.append(":");
        s.append(port);
        s.append("\nLast Post to MMC: ");
        PreferencesManager holder = appSource;
        if(holder != null){
            ActualPreferences preferences = holder.getActualPreferences();
            // The last post time is taken as milliseconds since the epoch and shown in the same
            // yyyy-MM-dd HH:mm:ss form as the report header.
            s.append(dateFormat.format(new Date(preferences.getLastPostTime())));
        }else{
            s.append("Preference not available");
            logger.warn("Preferences not available");
        }

        s.append("\nMMC Post Interval Wifi: ");
        // The Wifi interval is divided by 1000 before printing as seconds, so 300000 prints 300.
        // The cellular interval on the next lines is printed unchanged.
        s.append(global.getManagementConsoleRequestInterval() / 1000l);
        s.append(" seconds");
        s.append("\nPost MMC over Wifi only? ");
        s.append(global.isPostStatsToMmcOverWifiOnly());
        s.append("\nMMC Post Interval Cellular: ");
        s.append(global.getMmcMinIntervalCellular());
        s.append(" seconds\n\n");

        int sdk = Build.VERSION.SDK_INT;
        // Below SDK level 11 a LegacyWifiProxyMethod is passed to the diagnostics. From 11 up a
        // LinkWifiProxyMethod is passed.
        s.append(NetworkDiagnostics.collectNetworkDiagnostics(context, new ReportWriter(),
                sdk < 11 ? new LegacyWifiProxyMethod() : new LinkWifiProxyMethod()));
        s.append("\n");
        // Inserted last at index 0, so the version, device and MMC block becomes the first element
        // of the report.
        names.add(0, s.toString());
        s.setLength(0);

        // The by-app section is appended after All Domains only when the UID resolver reports
        // support. appStats is still filled earlier either way.
        if(uidResolver.isSupported()) {//add by app
            names.add("\n---Cached Domains by App---");
            Collections.sort(appStats, Collections.<ConnectionStats>reverseOrder());
            List<ConnectionStats> cachedAppConnectionStats = appStats;
            it = cachedAppConnectionStats.listIterator();
            // Numbering restarts at 1 for the by-app list.
            dataCount = 1;

            while (it.hasNext()) {
                ConnectionStats conStats = it.next();
                s.setLength(0);
                s.append(numForm.format(dataCount++));
                s.append(".");
                // By-app blocks are headed by the app name rather than by the type and display
                // name.
                s.append(conStats.getAppName());
                s.append("\n\n");
                s.append("total bytes: ");
                s.append(numForm.format(conStats.getBytesOut()));
                s.append(" out ");
                s.append(numForm.format(conStats.getBytesIn()));
                s.append(" in");
                s.append("\n");
                s.append("ssl bytes: ");
                s.append(numForm.format(conStats.getHttpBytes()));
                s.append(" http ");
                s.append(numForm.format(conStats.getHttpsBytes()));
                s.append(" https");
                s.append("\n");
                s.append("requests: ");
                s.append(numForm.format(conStats.getRequestCount()));
                s.append(" total ");
                s.append(numForm.format(conStats.getFromCacheCount()));
                s.append(" from-cache");
                s.append("\n");
                s.append("cacheable: ");
                s.append(numForm.format(conStats.getCacheableCount()));
                s.append(" requests ");
                s.append(numForm.format(conStats.getCacheableBytes()));
                s.append(" bytes");
                s.append("\n");
                s.append("video: ");
                s.append(conStats.getVideoRequestCount());
                s.append(" requests ");
                s.append(numForm.format(conStats.getVideoBytesSaved()));
                s.append(" bytes saved");
                s.append("\n");

                if (conStats.isRepeatTracking()){
                    s.append("repeat cacheable bytes: ");
                    s.append(numForm.format(conStats.getRepeatCacheableBytes()));
                    s.append(" repeat bytes ");
                    if( conStats.getTrackedBytes() > 0) {
                        s.append(numForm.format(conStats.getTrackedBytes()));
                        s.append(" tracked bytes");
                    }
                    s.append("\n");
                }

                if ( conStats.getProcessedBytes() > 0) {
                    s.append("processed chunks: ");
                    s.append(conStats.getProcessedResponseCount());
                    s.append(" responses ");
                    s.append(numForm.format(conStats.getProcessedBytes()));
                    s.append(" bytes");
                    s.append("\n");
                }
                names.add(s.toString());
            }

        }

        // Returns the inherited names list itself, so a later call clears and refills the same
        // list.
        return names;
    }
}
