/*
 * Keeps a per-account running total of cache bytes in memory, backed by a usage database that
 * records each cached entry's name, size and time, and deletes files once an account grows past
 * its configured limit. Usage reports arrive through collectEntries and are applied on a task
 * handed to the subclass's runAsync; each task waits on the optional start barrier first and the
 * done barrier last. When a total passes the limit plus a 5% margin, entries are deleted oldest
 * first until it falls under 90% of that figure. analyzeAccounts compares database entry counts
 * with header files on disk, then either rescans the account directory or reloads the byte total
 * from the database. A disk scan records the account in the database while it runs, so a scan cut
 * short is found by the next scan and that account's files are purged.
 */
package app.api;

import app.core.api.filter.PatternFilter;
import app.cache.query.FileKey;
import account.store.AccountRepository;
import app.settings.FileUtils;
import app.io.DirectoryLister;
import app.io.ReaderFactory;
import app.account.Account2;
import app.cache.storage.AccountDataFile;
import app.cache.storage.CacheDirectories;
import app.cache.storage.CacheFile;
import app.cache.storage.CacheMapFile;
import net.dalvebex.db.Database;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.RowVisitor;
import app.store.api.StoreException;
import app.billing.prefs.StatsDao;
import app.cache.AccountFileCacheRow;
import app.cache.AccountFileCacheRowReader;
import app.settings.StringUtils;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.slf4j.Logger;

/**
 * Subclasses supply the executor through runAsync and shutdownExecutor, and every public operation
 * that touches disk or the database runs on it.
 */
public abstract class BaseCacheUsage implements CacheManager {
    private static final Logger logger = MoboLogger.INSTANCE.getLogger(BaseCacheUsage.class.getName());
    
    /**
     * The account limit is multiplied by 1024 twice, so it is read as megabytes: a limit of 100
     * gives 104857600 bytes, and with an 80 percent setting the threshold is 83886080. A warning
     * is logged only when the size crosses that threshold upward between prevSize and newSize, so
     * repeated updates above it stay quiet.
     */
    private static final void checkCacheWarning(Account2 acct, long prevSize, long newSize) {
        long maxCacheSize = ((long) acct.getMaxCacheSize()) * 1024l * 1024l;
        int warningPercent = MoboConfigInstance.get().getGlobal().getCacheWarnPercent();
        // A setting of 100 or more turns the warning off, since the threshold could never be
        // reached below the limit.
        if (warningPercent >= 100)
            return;
        // The int percent is widened to long by the multiplication, so large limits do not
        // overflow before the division.
        long newWarningThreshold = (warningPercent * maxCacheSize) / 100;
        if (prevSize < newWarningThreshold && newSize > newWarningThreshold) {
            logger.warn("Cache size nearing limit: acct=" + acct +
                    " cacheSize=" + newSize + " limit=" + maxCacheSize);
        }
    }
    
    /**
     * Linear scan using equals; a null list matches nothing.
     */
    private static boolean containsString(List<String> entries, String name) {
        if (entries != null) {
            for (String thisName : entries) {
                if (thisName.equals(name))
                    return true;
            }
        }
        return false;
    }

    
    private final ReaderFactory fileSystem;
    /**
     * Synchronized because async tasks and caller threads read and write it at once. A missing key
     * means the size is not known yet, which getSize reports as -1.
     */
    private final Map<Integer, Long> accountSizes = Collections.synchronizedMap(new HashMap<Integer, Long>());  // uid, size
    /**
     * One data source shared by every task; callers pair open with release in a finally block.
     */
    private final CacheUsageDataSource usageDb = new CacheUsageDataSource();

    /**
     * Suffixes of ancillary files; any other file counts as a data file, and only data files add
     * to the byte totals.
     */
    private static final String[] excludedSuffixes = new String [] {
        ".responseheaders",
        ".bdy",
        ".hdr",
        ".requestheaders",
        ".reqhdr",
        ".responsemapfile"
    };

    /**
     * Matches on name only: "abc.bdy" is not a data file, while "abc.dat" or a name with no
     * extension is.
     */
    private static boolean isDataFile(File file) {
        for (String suffix : excludedSuffixes) {
            if (file.getName().endsWith(suffix))
                return false;
        }
        return true;
    }

    /**
     * Both stay null unless a subclass sets them; when set, each async task blocks on startSignal
     * before its work and on doneSignal after it, so the tasks can be run in step.
     */
    protected CyclicBarrier startSignal = null;
    protected CyclicBarrier doneSignal = null;

    public BaseCacheUsage(ReaderFactory fileSystem, StatsDao store) {
        this.fileSystem = fileSystem;
        this.usageDb.setStore(store);
    }

    /**
     * For each filename in the filenames list, get the names of all files matching
     * <filename>.<extension>, where <extension> is anything up to a dot.
     *
     * Note: the filter trick relies on detail of FileFilter implementation that causes
     * every file to be visited.
     */
    @Deprecated
    private Map<String, List<File>> groupFilesByKey(final Account2 sysacct, final File parentDir, final List<String> fileNames) {
        // Results are gathered as a side effect of the filter, keyed by the name without its
        // extension.
        final Map<String, List<File>> fileGroups = new HashMap<String, List<File>>();
        if (sysacct != null && parentDir != null) {
            final DirectoryLister lister = new DirectoryLister(parentDir, fileSystem);
            // The filter always returns false, so the lister collects nothing; the grouping
            // happens inside accept.
            lister.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    if (file.isFile()) {
                        final String baseName = FileUtils.removeFileExtension(file);
                        if (containsString(fileNames, baseName)) {
                            // Each group is fetched or created, extended, then put back, so all
                            // files sharing a base name end up in one list.
                            List<File> group = fileGroups.get(baseName); 
                            if (group == null)
                                group = new LinkedList<File>();
                            group.add(file);
                            // For a responsemapfile, the map file's reference is read and the file
                            // it names in the same directory is added to the group if it exists. A
                            // NotFoundException from the extension lookup or the reference read is
                            // ignored, and the file already added stays in the group.
                            try {
                                final String ext = FileUtils.getExtension(file.getName());
                                if (ext.equalsIgnoreCase("responsemapfile")) {
                                    final CacheMapFile mapFile = new CacheMapFile(baseName, parentDir.toString());
                                    final File realFile = new File(parentDir, mapFile.readReference());
                                    if (realFile.exists())
                                        group.add(realFile);
                                }
                            } catch (NotFoundException e) {
                            }
                            fileGroups.put(baseName, group);
                        }
                    }
                    return false;
                }
            });
        }
        return fileGroups;
    }

    /**
     * Estimate the new cache size after adding 'filesUsed' to the cache.  Then, if needed, purge some files
     * from the cache.
     */
    private void updateCache(Account2 sysacct, Set<FileKey> filesUsed) {
        try {
            final File parentFile = new File(CacheDirectories.getDirForAccount(sysacct));
            // An account with no known size starts from zero.
            Long cacheSize = accountSizes.get(sysacct.getUid());
            if (cacheSize == null)
                cacheSize = 0L;

            // now add the size of 'filesUsed' to 'cacheSize'
            final long addedAccountSize = computeNewBytes(sysacct, filesUsed);
            cacheSize += addedAccountSize;
            accountSizes.put(sysacct.getUid(), cacheSize);
            // Must run after computeNewBytes: that method compares each size with the stored
            // entry, and storing first would make every difference zero.
            updateRecords(sysacct.getUid(), filesUsed);

            // Megabytes to bytes, as in checkCacheWarning.
            final long maxConfigCacheSize = ((long) sysacct.getMaxCacheSize()) * 1024l * 1024l;

            // add in 5 percent slop before triggering a cleanup
            long maxCacheSize = maxConfigCacheSize + (maxConfigCacheSize / 20);

            if (logger.isDebugEnabled())
                logger.debug("Cache update: max=" + maxCacheSize + " acct=" + sysacct +
                             " newBytes=" + addedAccountSize + " newTotal=" + cacheSize + " path=" + parentFile);

            // With a 100 MB limit the trigger is 104857600 + 5242880 = 110100480 bytes. Below it,
            // only the warning check runs, with the size before this update as the previous value.
            if (cacheSize < maxCacheSize) {
                checkCacheWarning(sysacct, cacheSize - addedAccountSize, cacheSize);
                return;
            }

            // when we purge, get the account cache down to 90% of the maximum
            maxCacheSize -= maxCacheSize / 10;

            // account size is passed as an array so purgeOldest() can update it
            final long[] accountSize = new long[] { cacheSize };

            // The purge target is the trigger minus a tenth, so 110100480 becomes 99090432.
            // purgeOldest lowers accountSize[0] as it deletes and returns every key it tried.
            List<String> deletedKeys = purgeOldest(sysacct, accountSize, maxCacheSize, cacheSize);
            // Deleted keys are removed from the usage database so they are not visited or counted
            // again.
            if (deletedKeys.size() > 0)
                usageDb.removeEntries(sysacct.getUid(), deletedKeys);

            logger.warn("Cache update: updatedAccountSize=" + accountSize[0]  + " maxCacheLimit=" + maxCacheSize);
        } catch (Exception e) {
            // Runs on an executor thread, so every failure is logged here and none reaches the
            // caller.
            logger.error("Error updating BaseCacheUsage", e);
        } finally {
        }
    }

    /**
     * Nothing to start; the database is opened on demand by each operation.
     */
    @Override
    public void start() throws SQLException {
    }
    
    protected abstract void runAsync(Runnable r);

    /**
     * A broken or interrupted barrier is logged and the task goes on, so one failed party never
     * stalls the work.
     */
    private void awaitStart() {
        if (startSignal != null) {
            try {
                startSignal.await();
            } catch (InterruptedException e) {
                logger.warn("startSignal interrupted", e);
            } catch (BrokenBarrierException e) {
                logger.warn("startSignal BrokenBarrier", e);
            }
        }
    }

    private void awaitDone() {
        if (doneSignal != null) {
            try {
                doneSignal.await();
            } catch (InterruptedException e) {
                logger.warn("doneSignal interrupted", e);
            } catch (BrokenBarrierException e) {
                logger.warn("doneSignal BrokenBarrier", e);
            }
        }
    }
        
    /**
     * Captures the account and file set for the task; the caller returns before the size changes.
     */
    void updateCacheAsync(final Account2 sysacct, final Set<FileKey> filesUsed) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                awaitStart();

                updateCache(sysacct, filesUsed);

                awaitDone();
            }
        });
    }
    
    /**
     * With zero as the previous size, a warning is logged whenever the recorded size is above the
     * threshold, not just when it crosses it.
     */
    void refreshCacheUsage(Account2 acct) {
        Long acctSize = accountSizes.get(acct.getUid());
        if (acctSize == null)
            acctSize = 0L;
        checkCacheWarning(acct, 0, acctSize);
    }

    /**
     * Replaces the in-memory total with a full disk scan, which also refreshes the database
     * entries.
     */
    void recordAccountUsage(Account2 acct) {
        final File cacheDir = new File(CacheDirectories.getDirForAccount(acct));
        long cacheSize = computeAccountSize(acct, cacheDir);
        accountSizes.put(acct.getUid(), cacheSize);
        if (logger.isDebugEnabled())
            logger.debug("Cache usage: " + acct + " bytes=" + cacheSize);
    }

    /**
     * Deletes the files in 'fileList', data files last, and returns the number of
     * data file bytes deleted.
     */
    private long deleteFilesAndSum(String key, File cacheDirectory, List<File> fileList) {
        // Ancillary files are deleted first. If any of them fails to delete, 0 is returned and the
        // data files are left alone. Otherwise each data file's length is added only if its delete
        // succeeds: for a.hdr and a 500-byte a.dat, both are removed and 500 is returned.
        long totalBytes = 0;

        if (key == null || fileList == null)
            return 0;

        // delete ancillary files
        List<File> dataFiles = new ArrayList<File>();
        for (final File file : fileList) {
            if (isDataFile(file)) {
                dataFiles.add(file);
            } else {
                if (file.delete()) {
                    if (logger.isDebugEnabled())
                        logger.debug("Deleted file " + StringUtils.sanitize(file.toString()));
                } else {
                    logger.error("Failure deleting " + StringUtils.sanitize(file.toString()));
                    return 0;
                }
            }
        }

        // delete data files last and sum them
        for (final File file : dataFiles) {
            // Read before the delete, since a deleted file no longer reports its length.
            long fileSize = file.length();
            if (file.delete()) {
                if (logger.isDebugEnabled())
                    logger.debug("Deleted file " + StringUtils.sanitize(file.toString()));
                totalBytes += fileSize;
            } else {
                logger.error("Failure deleting " + StringUtils.sanitize(file.toString()));
            }
        }

        return totalBytes;
    }
    
    private boolean isHeaderFile(File file) {
        return isResponseHeaderName(file.getName());
    }

    /**
     * Compares the extension without regard to case; a name with no extension is not a header.
     */
    private boolean isResponseHeaderName(String name) {
        try {
            return FileUtils.getExtension(name).equalsIgnoreCase("responseheaders");
        } catch (NotFoundException e) {
            return false;
        }
    }
    
    /**
     * Duplicates are kept, one name per input file.
     */
    private List<String> namesOf(List<File> files) {
        List<String> names = new LinkedList<String>();
        if (files != null) {
            for (File file : files) {
                names.add(FileUtils.removeFileExtension(file));
            }
        }
        return names;
    }
    
    private long computeAccountSize(final Account2 account, File acctDir) {
        logger.warn("Analyze acct: " + account);
        // A one-element array so the anonymous filter can add to it.
        final long[] size = new long[] { 0 };
        
        // before starting, check if a previous attempt to analyze this account
        // was interrupted. If so, we can't trust the data so purge the account
        purgeInterruptedAccount();
        
        try {
            // The mark is cleared in finally, which also releases the database opened here.
            markAnalyzingAccount(account);
            final DirectoryLister lister =
                new DirectoryLister(acctDir, fileSystem,
                    Long.valueOf(MoboConfigInstance.get().getGlobal().getCacheUsageMaxLastAccessTimeAgeSeconds()), true);
            lister.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    // Subdirectories are walked with this same filter, so nested files are counted
                    // too.
                    if (file.isDirectory()) {
                        new DirectoryLister(file, fileSystem,
                            Long.valueOf(MoboConfigInstance.get().getGlobal().getCacheUsageMaxLastAccessTimeAgeSeconds()), true).listFiles(this);
                    } else if (isDataFile(file)) {
                        long dataFileSize = file.length();
                        size[0] += dataFileSize;
                        File hfile = headerFileFor(file);
                        if (hfile != null && hfile.exists())
                            try {
                                usageDb.store(account.getUid(), new FileKey(FileUtils.removeFileExtension(hfile), dataFileSize, hfile.lastModified()));
                            } catch (SQLException e) {
                                logger.error("Error creating entry, acct=" + account + " " + "file=" + FileUtils.removeFileExtension(file), e);
                            }
                    } else if (isHeaderFile(file)) {
                        try {
                            usageDb.store(account.getUid(), new FileKey(FileUtils.removeFileExtension(file), null, file.lastModified()));
                        } catch (SQLException e) {
                            logger.error("Error creating entry, acct=" + account + " " + "file=" + FileUtils.removeFileExtension(file), e);
                        }
                    }
                    // Returning false keeps the lister's own result empty; all the work is done
                    // here.
                    return false;
                }
            });
        } finally {
            clearAnalyzingAccount(account);
        }
        logger.warn("Done analyze acct: " + account);
        return size[0];
    }
    
    /**
     * The sum of what the two purge calls return for the cache directory and the account data.
     */
    public int purgeAccount(int accountUid) throws IllegalAccessException {
        return
            CacheDirectories.purgeAccountDir(accountUid, true, fileSystem) +
            AccountDataFile.purgeAccount(accountUid, true, fileSystem);
    }
    
    private void clearAnalyzingAccount(Account2 acct) {
        try {
            usageDb.clearCurrentAnalyzedAccount();
        } catch (SQLException e) {
            logger.warn("Error clearing current analyzing account", e);
        } finally {
            // Release in finally balances the open in markAnalyzingAccount even when clearing
            // fails.
            usageDb.release();
        }
    }

    private void purgeInterruptedAccount() {
        try {
            Integer currentAnalyzingAct = usageDb.getCurrentAnalyzedAccount();
            // The mark is cleared before the purge, so a failed purge is not repeated on every
            // scan.
            if (currentAnalyzingAct != null) {
                logger.warn("Previously analyzing " + currentAnalyzingAct + ", unable to complete. Purging account");
                usageDb.clearCurrentAnalyzedAccount();
                try {
                    purgeAccount(currentAnalyzingAct);
                    logger.warn("Purged acct " + currentAnalyzingAct);
                } catch (IllegalAccessException e) {
                    logger.error("Error deleting cache directory", e);
                }
            }
        } catch (SQLException e) {
            logger.warn("Error getting account being analyzed", e);
        }
    }
    
    private void markAnalyzingAccount(Account2 acct) {
        try {
            // If opening or marking fails it is only logged, and the scan goes ahead without a
            // mark.
            usageDb.open();
            usageDb.setCurrentAnalyzedAccount(acct.getUid());
        } catch (SQLException e) {
            logger.warn("Error setting current analyzing account", e);
        }
    }

    /**
     * Delete all files which match the specified pattern and return their base names
     */
    private List<String> flushByPatternList(Account2 sysacct, String fileNameList) {
        final File parentDir = new File(CacheDirectories.getDirForAccount(sysacct));

        // current cache size of the account
        final Long init = accountSizes.get(sysacct.getUid());
        // A missing size is taken as zero; the subtraction below can then give a negative total.
        final long curSize = (init == null) ? 0L : init;

        // get a list of files (names) to delete, then get a list of ancillary files
        List<String> deletedFileBaseNames = new LinkedList<String>();
        final DirectoryLister lister = new DirectoryLister(parentDir, fileSystem);
        // The pattern filter picks the matching files; their base names then select every file in
        // each group.
        List<File> notInCacheFiles = lister.listFilesByName(new PatternFilter(fileNameList, parentDir, fileSystem));
        List<String> notInCacheFileNames = namesOf(notInCacheFiles);

        if (notInCacheFiles != null && notInCacheFiles.size() > 0) {
            // map is keyed by base name and contains the file plus all its ancillary files
            Map<String, List<File>> ancillaryFileMap = groupFilesByKey(sysacct, parentDir, notInCacheFileNames);
            long totalFilteredBytes = 0L;

            for (final File delFile : notInCacheFiles) {
                final String filename = FileUtils.removeFileExtension(delFile);
                // A group is deleted once even if several of its files matched the pattern.
                if (!deletedFileBaseNames.contains(filename)) {
                    final List<File> ancillaryFiles = ancillaryFileMap.get(filename);
                    long bytes = deleteFilesAndSum(filename, parentDir, ancillaryFiles);
                    if (bytes > 0l)
                        totalFilteredBytes += bytes;
                    deletedFileBaseNames.add(filename);
                }
            }

            // Only data-file bytes come off the total: a current size of 1000 with 300 bytes
            // deleted becomes 700. The map is written only if something was actually deleted.
            final long usedSize = curSize - totalFilteredBytes;
            if (usedSize != curSize) {
                accountSizes.put(sysacct.getUid(), usedSize);
                logger.warn("Purged acct" + sysacct.getUid() + " files matching pattern" + fileNameList + " prev=" + curSize + " new=" + usedSize);
            }
        }

        return deletedFileBaseNames;
    }

    void flushCache(Account2 sysacct, String fileNameRegex) {
        // A null pattern or account does nothing.
        if (fileNameRegex == null || sysacct == null)
            return;
        try {
            List<String> deletedFileBaseNames = flushByPatternList(sysacct, fileNameRegex);
            // Base names are removed from the database even when no bytes were counted for them.
            usageDb.removeEntries(sysacct.getUid(), deletedFileBaseNames);
        } catch (Exception e) {
            logger.error("Error flushing cache with pattern" + fileNameRegex, e);
        } finally {
        }
    }

    private int countDiskFiles(int acctUid) {
        if (logger.isDebugEnabled())
            logger.debug("getDiskFileCount entered: acctUid={} {}", acctUid,
                         HttpUtils.describeMemory());
        File cacheDir = new File(CacheDirectories.getAccountDir(acctUid));
        // A one-element counter the anonymous filter can increase.
        final int[] count = new int[] { 0 };
        final DirectoryLister lister = new DirectoryLister(cacheDir, fileSystem);
        lister.listFilesByName(new FilenameFilter() {
            @Override
            public boolean accept(File bdir, String bname) {
               // Only .responseheaders names are counted, one per cached entry. The filter returns
               // false, so nothing is listed and only the count is kept.
               if (isResponseHeaderName(bname))
                   ++count[0];
                return false;
            }
        });

        if (logger.isInfoEnabled())
            logger.info("getDiskFileCount exited: acctUid={} count={} {}",
                        acctUid, count[0], HttpUtils.describeMemory());
        return count[0];
    }

    /**
     * Adds only the change each entry brings: size 800 against a stored 500 adds 300, a new entry
     * of 800 adds 800, and 800 against a stored 1000 subtracts 200. A failed lookup is logged and
     * the entry is counted as new.
     */
    private long computeNewBytes(Account2 acct, Set<FileKey> newFiles) {
        long newSize = 0;
        try {
            usageDb.open();
            for (FileKey fk : newFiles) {
                // headers will have a null size.
                if (fk.getSize() == null)
                    continue;
                FileKey oldEntry = null;
                try {
                    oldEntry = usageDb.getEntry(acct.getUid(), fk.getName());
                } catch (SQLException e) {
                    logger.error("Error looking up file " + fk.getName() + " for account " + acct, e);
                }
                if (oldEntry != null) {
                    newSize += (fk.getSize() - oldEntry.getSize());
                } else {
                    newSize += fk.getSize();
                }
            }
        } catch (SQLException e) {
            logger.error("Error opening database", e);
        } finally {
            usageDb.release();
        }
        return newSize;
    }

    /**
     * The header sits next to the data file with the same base name: /c/abc.dat maps to
     * /c/abc.responseheaders, and a file with no parent maps to a bare name.
     */
    File headerFileFor(File file) {
        String filename = FileUtils.removeFileExtension(file) + ".responseheaders";
        String dirname = file.getParent();
        if (dirname != null) {
            File hfile = new File(dirname, filename);
            return (hfile);
        } else {
            return (new File(filename));
        }
    }

    /**
     * A failure storing one entry is logged and the rest are still stored.
     */
    private void updateRecords(int accountuid, Set<FileKey> files) {
        try {
            usageDb.open();
            for (FileKey fk : files) {
                try {
                    usageDb.store(accountuid, fk);
                } catch (SQLException e) {
                    logger.error("Error updating record " + fk, e);
                }
            }
        } catch (SQLException e) {
            logger.error("Error opening database", e);
        } finally {
            usageDb.release();
        }
    }

    /**
     * Remove cache entries until the account size drops below maxCacheSize
     */
    private List<String> purgeOldest(final Account2 sysacct, final long[] cacheSize, final long maxCacheSize, long origCacheSize) {
        final File parentDir = new File(CacheDirectories.getDirForAccount(sysacct));
        final List<String> deletedFileNames = new LinkedList<String>();

        int attempts = 0;
        try {
            // At most three passes over the oldest-first listing, ending early once the size is at
            // or under the target.
            for (; attempts < 3 && cacheSize[0] > maxCacheSize; attempts++) {
                usageDb.visitFilesOldestFirst(sysacct.getUid(), new RowVisitor() {
                    @Override
                    public boolean visit(Database db, RowReader rowReader)
                        throws SQLException
                    {
                        AccountFileCacheRow row = new AccountFileCacheRowReader(rowReader).readRow();
                        // Returns false as soon as the size drops under the target, so no more
                        // rows are deleted.
                        if (cacheSize[0] < maxCacheSize)
                            return false;
                        // The key is recorded before deleting, so it is returned even if its files
                        // could not be removed.
                        deletedFileNames.add(row.getLookupKey());
                        CacheFile cacheFile = new CacheFile(parentDir.getPath(), row.getLookupKey());
                        long length = deleteFilesAndSum(row.getLookupKey(), parentDir, cacheFile.listExtraFiles());
                        // Written through the shared array so the caller and later passes see the
                        // lower size.
                        cacheSize[0] -= length;
                        return true;
                    }
                }, 50);
            }
        } catch (Exception e) {
            logger.error("DB error deleting keys for account " + sysacct, e);
        }

        // The map is updated only when something was freed.
        if (cacheSize[0] != origCacheSize) {
            this.accountSizes.put(sysacct.getUid(), cacheSize[0]);
            logger.warn("Cache cleanup: prev=" + origCacheSize + " new=" + cacheSize[0] + " max=" + maxCacheSize);
        }

        logger.warn("Cache update: updatedAccountSize=" + cacheSize[0]  + " maxCacheLimit=" + maxCacheSize);
        
        return deletedFileNames;
    }

    @Override
    public int getCount() {
        // Counts accounts whose size is known, not files.
        return accountSizes.size();
    }

    @Override
    public void flushByPattern(final Account2 acct, final String pattern) {
        // Runs the pattern flush on the executor between the two barriers, like a cache update.
        runAsync(new Runnable() {
            @Override
            public void run() {
                awaitStart();
                flushCache(acct, pattern);
                awaitDone();
            }
        });
    }

    @Override
    public synchronized void stop(int timeoutMillis) {
        shutdownExecutor(timeoutMillis);
    }
    
    protected abstract void shutdownExecutor(int timeoutMillis);

    @Override
    public void collectEntries(AccountRepository accountStore, int acctid, Set<FileKey> entries) {
        if (logger.isDebugEnabled())
            logger.debug("Cache usage: acct=" + acctid + " files=" + entries);

        try {
            // An unknown account or a store failure is logged, and the entries are dropped.
            Account2 sysacct = accountStore.getByUid(acctid);
            updateCacheAsync(sysacct, entries);
        } catch (NotFoundException e) {
            logger.warn("BaseCacheUsage.updateCacheUsage", e);
        } catch (StoreException e) {
            logger.warn("BaseCacheUsage.updateCacheUsage", e);
        }
    }

    /**
     * Compares the cache usage of each account with the files on disk and schedules
     * a re-analysis where they differ.
     * @param deletedAccts - accounts to check
     * @param skipConsistencyCheck - whether to skip the check of the last consistency check time
     * @return true if an analysis was scheduled
     */
    @Override
    public synchronized boolean analyzeAccounts(Account2[] deletedAccts, boolean skipConsistencyCheck) {
        // If not skipping, determine if we have done a consistency check recently.  If we have, then
        // return back to the caller.
        if (!skipConsistencyCheck) {
            // Throttles the check: with a last time of 1000000, an interval of 600000 and a
            // current time of 1500000, 1000000 >= 900000, so the check is skipped.
            try {
                long currentTime = System.currentTimeMillis();
                final long lastConsistencyCheckTime = usageDb.getLastConsistencyCheckTime();
                if (lastConsistencyCheckTime >= currentTime - MoboConfigInstance.get().getGlobal().getCacheUsageConsistencyCheckIntervalMS()) {
                    if (logger.isDebugEnabled())
                        logger.debug("Skipping BaseCacheUsage consistency check, last check time=" + usageDb.getLastConsistencyCheckTime() + " now=" + currentTime);
                    return false;
                } else {
                    if (logger.isDebugEnabled())
                        logger.debug("Performing BaseCacheUsage consistency check, last check time=" + lastConsistencyCheckTime + " now=" + currentTime);
                    // The time is saved before the accounts are examined, so a check that later
                    // fails is still counted.
                    usageDb.setLastConsistencyCheckTime(currentTime);
                }
            } catch (Exception e) {
                // If the database cannot be read, the check runs anyway.
                logger.warn("Error checking DB for last BaseCacheUsage consistency check time", e);
            }
        }

        boolean deferredAnalysis = false;
        for (final Account2 acct : deletedAccts) {
            // Calculate and store the account size
            int dbFileCount = 0;    // count of files in the usage database
            try {
                // If the count fails it stays 0, which forces a rescan whenever the disk has
                // files.
                dbFileCount = usageDb.countFiles(acct.getUid());
            } catch (SQLException e) {
                logger.error("Unable to get file count for account=" + acct + ", rebuilding sorted list", e);
            }
            final int fDbFileCount = dbFileCount;
            final int fDiskFileCount = countDiskFiles(acct.getUid());
            if (logger.isDebugEnabled())
                logger.debug("Account: " + acct + " db filecount=" + fDbFileCount + " disk filecount=" + fDiskFileCount);

            // Disk files are counted as header files. For example, 10 in the database and 12 on
            // disk forces a rescan, while 12 and 12, or no files on disk, take the reload path.
            if (fDiskFileCount > 0 && (fDbFileCount == 0 || fDbFileCount != fDiskFileCount)) {
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        awaitStart();

                        try {
                            // Stale rows are removed only when the database holds more entries
                            // than the disk; the rescan then stores fresh ones.
                            if (fDbFileCount > fDiskFileCount) {
                                // Remove the account's database entries; the files are
                                // handled by the analysis
                                usageDb.remove(acct.getUid());                                    
                            }

                            if (logger.isDebugEnabled())
                                logger.debug("Analyzing cache usage: " + String.valueOf(acct));
                            // The rescan comes first so the warning check sees the new size.
                            recordAccountUsage(acct);
                            refreshCacheUsage(acct);
                        } catch (Throwable t) {
                            logger.error("Error analyzing cache usage for account " + String.valueOf(acct), t);
                        }
                        
                        awaitDone();
                    }
                });            
                deferredAnalysis = true;
            } else {
                // Drop the cached size until it has been reloaded from the database
                accountSizes.remove(acct.getUid());
                // The size map is cleared for this account before this task runs, so getSize gives
                // -1 until the stored total is loaded.
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        awaitStart();

                        try {
                            long size = 0;
                            // file count in disk=file count in db, so just create the account size entry
                            // based on what is in the database
                            size = usageDb.getBytes(acct.getUid());
                            accountSizes.put(acct.getUid(), size);
                        } catch (Throwable t) {
                            logger.error("Error getting cache usage for account " + String.valueOf(acct), t);
                        }
                        awaitDone();
                    }
                });
            }
        }
        
        return deferredAnalysis;
    }

    @Override
    public int deleteAccount(final Account2 acct, boolean synchronous) {
        if (logger.isDebugEnabled())
            logger.debug("PurgeCache: acct=" + acct);

        // -1 marks the purge as not finished; the finally block below always replaces it with 0 or
        // more.
        final Integer[] purged = new Integer[] { -1 };
        Runnable purgeAcct = new Runnable() {
            @Override
            public void run() {
                // Locks the Runnable itself, which is the same object the caller waits on below,
                // so the notify reaches it.
                synchronized (this) {
                    try {
                        purged[0] = purgeAccount(acct.getUid());
                        // Rescans the emptied directory so the in-memory total reflects the purge.
                        recordAccountUsage(acct);
                    } catch (IllegalAccessException e) {
                        logger.error("Error purging cache", e);
                    } finally {
                        // Raised to 0 on failure, so a waiting caller is always released.
                        if (purged[0] < 0)
                            purged[0] = 0;
                        notify();
                    }
                }
            }
        };

        runAsync(purgeAcct);
        
        if (synchronous) {
            // block until done
            try {
                synchronized (purgeAcct) {
                    // The loop guards against spurious wakeups and against the task finishing
                    // before the wait starts.
                    while (purged[0] < 0)
                        purgeAcct.wait();
                }
            } catch (InterruptedException e) {
                logger.error("Interrupted waiting for cache purge: " + acct);
            }
        }

        // When not synchronous this is usually still -1, since the purge has probably not run yet.
        return purged[0];
    }

    @Override
    public long getSize(Account2 acct) {
        // -1 means no size has been computed or loaded yet for this account.
        Long size = accountSizes.get(acct.getUid());
        if (size == null)
            return -1l;
        return size;
    }
    
    @Override
    public CacheUsageDataSource getStatsStore() {
        // Returns the live data source shared with the async tasks.
        return usageDb;
    }
}
