/*
 * Builds the UidResolver used for traffic statistics and chooses its mode by probing the proc-file
 * reader once. If a lookup of a fixed uid returns normally, the reader is marked usable. If it
 * throws an Error, browser-domain aggregation is switched off process-wide and the resolver is
 * told that access was denied. The resolver also receives the system-process map from the global
 * config and the package manager.
 */
package app.inject;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.proxyserver.stats.ProcFileHelper;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.aggregate.DataUsageAggregator;
import app.dns.stats.ProcFileUidFinder;
import app.net.connection.UidResolver;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;

public class StatSourceProvider {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(StatSourceProvider.class.getSimpleName());
    public final Context context;

    @Inject
    public StatSourceProvider(Context context) {
        this.context = context;
    }

    public UidResolver createStatSource() {
        // After the probe exactly one of these two flags is true.
        boolean procDirDeniedAccess = false;
        boolean isProcNetRegexMatchesProcessName = false;

        Map<Integer, String> areFilesAccessibleSystemProcessesMap = MoboConfigInstance.get().getGlobal().getProcReaderSystemProcesses();

        // probe the proc reader; an Error means it cannot be used
        try {
            // The lookup result is ignored; the probe only checks whether the call throws.
            ProcFileHelper.findUid(99999);
            isProcNetRegexMatchesProcessName = true;
        } catch (Error err) {
            logger.error("Error initializing stat source reader, will turn off.", err);
            // A static flag, so the change affects all DataUsageAggregator use in the process.
            DataUsageAggregator.browserDomainMode = false;
            procDirDeniedAccess = true;
        }

        PackageManager pm = context.getPackageManager();
        return new ProcFileUidFinder(context, pm, areFilesAccessibleSystemProcessesMap, procDirDeniedAccess, isProcNetRegexMatchesProcessName);
    }
}
