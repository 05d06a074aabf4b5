/*
 * Locates the on-disk cache tree, a root under MoboPaths.CACHE_DIR holding one acct<id> directory
 * per account, and deletes parts of it. A purge first renames its target to a _purge name under
 * the root so the original path is freed at once. It then deletes recursively, either in the
 * calling thread or through TaskScheduler. purgeDir handles a single directory, while
 * purgeAllCacheDirs moves every top-level entry aside and deletes them all in one background task.
 */
package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.settings.Asserts;
import app.settings.FileUtils;
import app.settings.TaskScheduler;
import app.io.ReaderFactory;
import app.account.Account2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;

public class CacheDirectories {

	public static final Logger LOGGER = MoboLogger.INSTANCE	.getLogger(CacheDirectories.class.getName());
	public static Logger getLogger() {
		return LOGGER;
	}

	public static final Random random = new Random();
	public static void ensureCacheDir() throws FileNotFoundException {
		// Locking on the class object serializes callers of this method between the exists check
		// and mkdirs.
		synchronized (CacheDirectories.class) {
			File cacheDir = new File(CacheDirectories.getCacheRoot());
			boolean cacheDirExists = cacheDir.exists();
			if (!cacheDirExists && !cacheDir.mkdirs()) {
				throw new FileNotFoundException("Unable to create directory " + cacheDir);
			}
		}
	}

	public static String getAccountDir(int accountId) {
		// Account 42 gives root + "/acct42", with no trailing separator.
		return CacheDirectories.getCacheRoot() + "/acct" + accountId;
	}

	public static String getDirForAccount(Account2 account) {
		return getAccountDir(account.getUid());
	}

	public static String getCacheRoot() {
		// CACHE_DIR is concatenated directly with "Cache", with no separator added here.
		return MoboPaths.CACHE_DIR + "Cache";
	}

	public static File getCacheDirFile() {
		return new File(CacheDirectories.getCacheRoot());
	}

	public static int purgeAccountDir(int accountId, boolean runInline, ReaderFactory readerFactory)
			throws IllegalAccessException {
		return purgeDir(new File(CacheDirectories.getAccountDir(accountId)), accountId, runInline, readerFactory);
	}

	/**
	 * Purge a particular directory. Runs in the calling thread if runInline,
	 * otherwise schedules the purge and returns -1.
	 */
	public static int purgeDir(final File directoryPath, int accountId, boolean runInline, final ReaderFactory readerFactory)
			throws IllegalAccessException {
		try {
			// A one-element array lets the anonymous Runnable write its count back, since captured
			// locals must be effectively final.
			final int[] result = new int[] { 0 };
			if (directoryPath.exists()) {

				// this is what will be purged.
				
				File tempDeleteDir = directoryPath;
				// rename it to a purge dir first
				File purgeDir = new File(getCacheRoot() + "/_purge" + accountId + "-" + random.nextInt());
				boolean purge = false;
				// If the rename fails, deletion runs on the original path and the recursive flag
				// stays false.
				if (!directoryPath.renameTo(purgeDir)) {
					LOGGER.error("Can't rename cache dir, deleting files directly: from=" + directoryPath + " to="
							+ purgeDir);
				} else {
					// rename is ok
					tempDeleteDir = purgeDir;
					// After a successful rename the paths differ, so the flag passed to
					// deleteRecursively is true only for a renamed directory.
					purge = !tempDeleteDir.equals(directoryPath);
				}

				final File dirToPurge = tempDeleteDir;
				final boolean recursive = purge;

				Runnable runnable = new Runnable() {
					public void run() {
						try {
							result[0] = FileUtils.deleteRecursively(dirToPurge.getAbsolutePath(), recursive,
									readerFactory);
						} catch (NotFoundException e) {
							// ignore
						}
					}
				};
				if (runInline) {
					runnable.run();
				} else {
					// -1 tells the caller the work was only scheduled; the count the task stores
					// later is not returned.
					result[0] = -1;
					TaskScheduler.INSTANCE.execute(runnable);
				}

			}
			return result[0];
		} catch (Exception e) {
			// Any failure, including one from scheduling, surfaces as IllegalAccessException
			// carrying only the message.
			throw new IllegalAccessException(e.getMessage());
		}
	}

	public static void purgeAllCacheDirs(final ReaderFactory readerFactory) {
		File cacheDirFile = new File(CacheDirectories.getCacheRoot());
		// listFiles returns null when the root is missing or is not a directory; nothing is
		// scheduled then.
		final File[] dirs = cacheDirFile.listFiles();
		if (dirs != null) {
			// first try to rename all directories in this thread;
			// directories that can't be renamed are purged where they are
			final List<File> pending = new ArrayList<File>(dirs.length);
			for (int i = 0; i < dirs.length; ++i) {
				final File dirTopurge = dirs[i];
				// The new name is derived from the entry's name, so "acct5" becomes
				// "_purge-acct5".
				File newPurgeDir = new File(CacheDirectories.getCacheRoot() + File.separator + "_purge-" + dirTopurge.getName());
				if (!dirTopurge.renameTo(newPurgeDir)) {
					// cannot rename: leave the directory as it is and clean it up
					// later
					pending.add(dirTopurge);
				} else {
					pending.add(newPurgeDir);
				}
			}
			Runnable runnable = new Runnable() {
				public void run() {
					for (File dir : pending) {
						try {
							// The recursive flag is true here for every entry, including those
							// that could not be renamed.
							FileUtils.deleteRecursively(dir.getAbsolutePath(), true, readerFactory);
						} catch (NotFoundException e) {
							// A missing directory is logged and reported to Asserts, per entry.
							CacheDirectories.getLogger().error("purgeCacheDir Failed:", e);
							Asserts.assertCondition(false);
						}
					}
				}
			};
			TaskScheduler.INSTANCE.execute(runnable);
		}
	}
}
