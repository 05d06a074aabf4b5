/*
 * Finds which app owns a network connection and turns that uid into an AppInfo. On API level 29
 * and above, lookupUid asks ConnectivityManager for the owner uid; below that it hands the lookup
 * to the superclass. findUidFromProc instead scans this process's /proc net tables by local port,
 * trying IPv4 first and then IPv6, and turns itself off after an Error. resolveInfo names a uid
 * from procNames below 10000 and from PackageManager, through uidCache, for the rest.
 */
package app.dns.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;

import com.velledex.proxyserver.stats.ProcFileHelper;
import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.aggregate.DataUsageAggregator;
import app.net.connection.ProcUidResolver;
import app.net.connection.UidResolver.AppInfo;
import app.settings.Asserts;

import java.net.InetSocketAddress;
import java.util.Map;

public class ProcFileUidFinder extends ProcUidResolver
{
	/**
	 * Each path is built once, at class load, from this process's own pid.
	 */
	public static final String TCP_STAT_PATH = "/proc/" + Process.myPid() + "/net/tcp";
	public static final String TCP6_STAT_PATH = "/proc/" + Process.myPid() + "/net/tcp6";
	public static final String UDP_STAT_PATH = "/proc/" + Process.myPid() + "/net/udp";
	public static final String UDP6_STAT_PATH = "/proc/" + Process.myPid() + "/net/udp6";

	public final ConnectivityManager connectivityManager;
	public final PackageManager packageManager;

	public ProcFileUidFinder(
			Context context,
			PackageManager packageManager,
			Map<Integer, String> procMap,
			boolean nativeUidResolver,
			boolean browserDomainMode) {
		super(procMap, nativeUidResolver, browserDomainMode);
		connectivityManager =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.packageManager = packageManager;
	}

	@Override
	public boolean isRunning()
	{
		// Selects the ConnectivityManager path in lookupUid, because getConnectionOwnerUid needs
		// API level 29.
		return Build.VERSION.SDK_INT >= 29;
	}

	@Override
	public AppInfo resolveInfo(int uid) throws NotFoundException {
		// Callers must not pass -1, the value this class uses for an unresolved uid.
		Asserts.assertCondition(uid != -1);
		AppInfo appInfo;
		// Uids below 10000 are looked up in procNames and never cached; unknown ones map to
		// AppInfo.SYSTEM.
		if (uid < 10000) {
			final String name = procNames.get(uid);
			if (name != null) {
				final String label = procNames.get(uid);
				appInfo = new AppInfo(name, label);
			} else {
				appInfo = AppInfo.SYSTEM;
			}
		} else {
			appInfo = uidCache.get(uid);
			if(appInfo == null) {
				try {
					final String[] packages = packageManager.getPackagesForUid(uid);
					final String name;	// Resolved app name
					final String friendlyName; // User friendly app name
					if(packages != null) {
						// use the first package sharing this uid
						name = packages[0];
						friendlyName = packageManager.getApplicationInfo(packages[0], PackageManager.GET_META_DATA).loadLabel(packageManager).toString();
					} else {
						// fall back to the uid's name
						name = packageManager.getNameForUid(uid);
						final ApplicationInfo info = packageManager.getApplicationInfo(name, PackageManager.GET_META_DATA);
						friendlyName = info.loadLabel(packageManager).toString();
					}

					appInfo = new AppInfo(name, friendlyName);
					// Only successful lookups are cached, so a uid that threw
					// NameNotFoundException is queried again on its next call.
					uidCache.put(uid, appInfo);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					LOG.warn("NameNotFoundException for uid: " + uid);
					throw new NotFoundException(e);
				}
			}
		}

		return appInfo;
	}

	@Override
	public int findUidFromProc(int localPort, boolean canQueryDomain, boolean isTcp) {
		int uid = -1;
		// After an Error sets supported to true and queueEnabled to false, this check fails and
		// every later call returns -1 without reading /proc.
		if(queueEnabled && !supported) {
			// Try looking up uid using proc file system
			try {
				if(isTcp) uid = ProcFileHelper.readFile(TCP_STAT_PATH, localPort, 10, 71);
				else uid = ProcFileHelper.readFile(UDP_STAT_PATH, localPort, 11, 72);

				// -1 means the port was not in the IPv4 table, so the matching IPv6 table is tried
				// with its own numeric arguments.
				if (uid == -1) {
					if(isTcp) uid = ProcFileHelper.readFile(TCP6_STAT_PATH, localPort, 34, 119);
					else uid = ProcFileHelper.readFile(UDP6_STAT_PATH, localPort, 35, 120);
				}
			}
			catch (Error e)
			{
				// Failed to extract uid from the proc file system
				LOG.error("Error initializing stat source reader, will turn off." + e);
				supported = true;
				queueEnabled = false;
				// Also turns off domain lookups through DataUsageAggregator's shared static flag.
				DataUsageAggregator.shouldLookupDomain = false;
			}
		}
		return uid;
	}

	/**
	 * uid is an out parameter: uid[0] gets the owner uid, or -1 if the query throws. A -1 gives
	 * AppInfo.UNINSTALLED, and a uid that resolveInfo cannot name leaves AppInfo.UNKNOWN.
	 */
	@Override
	public AppInfo lookupUid(int protocol, InetSocketAddress source, InetSocketAddress dest,
							  int[] uid) {
		final long t1 = System.currentTimeMillis();
		AppInfo appInfo = AppInfo.UNKNOWN;
		try {
			if(isRunning()) {
				try {
					uid[0] = connectivityManager.getConnectionOwnerUid(protocol, source, dest);
				} catch (Exception e) {
					uid[0] = -1;
				}

				if (uid[0] == -1) {
					appInfo = AppInfo.UNINSTALLED;
				} else {
					try {
						appInfo = resolveInfo(uid[0]);
					} catch (NotFoundException e) {

					}
				}
			}else {
				appInfo = super.lookupUid(protocol, source, dest, uid);
			}
			return appInfo;
		}
		finally {
			// Runs on every return path; protocol 6 prints as TCP, 17 as UDP, and any other number
			// as itself.
			if (LOG.isDebugEnabled()) {
				final long t2 = System.currentTimeMillis();
				LOG.debug(
						"findUid: {}ms {} src={} dst={} uid={} names={}",
						t2 - t1,
						protocol == 6 ? "TCP" : protocol == 17 ? "UDP" : protocol,
						source,
						dest,
						uid[0],
						appInfo);
			}
		}
	}

}
