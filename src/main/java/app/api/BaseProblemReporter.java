/*
 * Builds a problem-report zip. buildErrorZip first writes a trace dump and, when config flags
 * allow, stats CSVs and system info into the user logs directory, then calls collectReportFiles.
 * That method gathers absolute paths in order: pattern-matched files in SEARCH_DIRS and
 * getSubdirectories, files in per-account cache directories per CACHE_DIR_PATTERNS, and files from
 * getExtraPaths. The list is zipped into getErrorZipFile. An empty list yields null, and any
 * Throwable becomes NotFoundException.
 */
package app.api;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import account.store.AccountRepository;
import account.store.PreferencesManager;
import agent.console.ManagementConsoleManager;
import app.account.Account2;
import app.activation.ZipUtil;
import app.cache.storage.CacheDirectories;
import com.google.common.collect.ObjectArrays;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.store.api.StoreException;
import app.store.api.StoreManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * <p>
 * Base class for problem zip builders.
 */
public abstract class BaseProblemReporter implements ProblemReportHost {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BaseProblemReporter.class.getSimpleName());

    /**
     * These files sit in USER_DIR/logs, which is a search directory, so each CSV is zipped only if
     * a configured pattern matches its name.
     */
    public static final String SUMMARY_STATS_PATH = MoboPaths.USER_DIR.getValue() + "/logs/summary-stats.csv";
    public static final String DAILY_STATS_PATH = MoboPaths.USER_DIR.getValue() + "/logs/daily-stats.csv";
    public static final String APP_STATS_PATH = MoboPaths.USER_DIR.getValue() + "/logs/app-stats.csv";

    /**
     * Each pair holds an optional suffix for the account cache directory and a filename regex.
     */
    public static final String[][] CACHE_DIR_PATTERNS = new String[][]{};

    /**
     * Each directory is scanned one level deep; subdirectories are not descended into.
     */
    public static final String[] SEARCH_DIRS =  {
        MoboPaths.BIN_DIR.toString(),
        MoboPaths.USER_DIR.toString(),
        MoboPaths.USER_DIR.toString() + "/logs"
    };

    /**
     * Return true if the file is smaller than the configured maximum problem report file size.
     *
     * @param f the file to be evaluated
     */
    public static boolean isWithinSizeLimit(final File f) {
        // The comparison is strict: with a limit of 1000, a 999-byte file passes and a 1000-byte
        // file is left out.
        return f.length() < MoboConfigInstance.get().getGlobal().getProblemReportMaxFileSize();
    }

    public File getErrorZipFile() {
        return new File(MoboPaths.USER_DIR + "error.zip");
    }

    /**
     * Adds the files that we want included in the error zip. Files must match one of the patterns set in the config.
     */
    public final List<String> collectReportFiles(final AccountRepository accountRepo) {
        // Paths are not de-duplicated, so a file whose name matches two patterns appears twice.
        final List<String> result = new ArrayList<>();

        // get list of filename patterns from config
        //
        final String[] toAdd = MoboConfigInstance.get().getGlobal().getProblemReportConfig().getFilePatterns();

        // apply patterns to search dirs
        //
        // iterate through main program dirs
        //
        final String[] searchdirs = ObjectArrays.concat(SEARCH_DIRS, getSubdirectories(), String.class);
            // The fixed directories are scanned before the subclass ones, which sets the order of
            // the result.
            for (final String searchdir : searchdirs) {
                final File f = new File(searchdir);
                final File[] files = f.listFiles();
                // A path that is not a readable directory yields null and is skipped.
                if (files == null) {
                    continue;
                }
                for (final File file : files) {
                    if (file.isFile() && isWithinSizeLimit(file)) {
                        //
                        // do n^2 string matching
                        //
                        for (int j = 0; j < toAdd.length; j++) {
                            try {
                                // matches needs the whole name to match, so .*\.log accepts
                                // app.log but the pattern log alone does not.
                                if (file.getName().matches(toAdd[j])) {
                                    result.add(file.getAbsolutePath());
                                }
                            } catch (final PatternSyntaxException ignore) {
                                // A bad pattern is skipped; because it is recompiled for each
                                // file, its warning repeats for every candidate file.
                                LOGGER.warn("Pattern syntax error: " + ignore.getMessage());
                            }
                        }
                    }
                }
            }

        // iterate through accounts
        //
        if (accountRepo != null) {
            // This stays null if getAll fails, which skips the account directories but keeps the
            // earlier results.
            Account2[] accounts = null;
            try {
                accounts = accountRepo.getAll();
            } catch (final StoreException e) {
                LOGGER.warn("Error retrieving accounts.", e);
            }
            if (accounts != null) {
                for (final String[] pair : CACHE_DIR_PATTERNS) {
                    for (final Account2 account : accounts) {
                        String dirpath = CacheDirectories.getDirForAccount(account);
                        // A null suffix means the account's cache directory itself is searched.
                        if (pair[0] != null)
                            dirpath += pair[0];
                        final File dir = new File(dirpath);
                        if (dir.exists()) {
                            // find files matching the pattern and add to the list
                            //
                            try {
                                // The filter always returns false, so it only visits entries and
                                // adds full-name matches, with no size or file-type check.
                                dir.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(final File f) {
                                        if (f.getName().matches(pair[1]))
                                            result.add(f.getAbsolutePath());
                                        return false;
                                    }
                                });
                            } catch (final SecurityException se) {
                                // The failure is logged with the account URL and directory, and
                                // the loop moves on to the next account.
                                LOGGER.warn("Unable to list cache dir for account. error={}, account={}, dir={}",
                                    se, account.getUrl(), dir);
                            }
                        }
                    }
                }
            }
        }

        // handle extra paths
        for(final String toCheck : getExtraPaths()){
            // Extra paths skip the size limit and the patterns; only a non-regular file or an
            // exception leaves a path out.
            try{
                final File dump = new File(toCheck);
                if(dump.isFile()){
                    result.add(dump.getAbsolutePath());
                }
            }catch(final Exception e){
                LOGGER.warn("Couldn't add " + toCheck + " to problem report: " + e.getMessage());
            }
        }
        return result;
    }
    /**
     * Writes the configured stats and system info, then zips the collected report files.
     *
     * @return the zip file handle, or null if there are no files to attach
     */
    @Override
    public File buildErrorZip(final StoreManager storeMgr,
                                 final AccountRepository accountRepo,
                                 final PreferencesManager prefsManager,
                                 final SettingsStore2 settings,
                                 final boolean shouldPostTrace) throws NotFoundException {

        // This runs before collection, so any file it writes can match the report patterns.
        ManagementConsoleManager.writeTraceDump();
        if (MoboConfigInstance.get().getGlobal().isPrDumpSysStats()) {
            // write stats to log directory
            try {
                // Separate try blocks let one failed write be logged without stopping the others.
                writeSummaryStats(SUMMARY_STATS_PATH);
            } catch (final IOException exc) {
                LOGGER.warn("Error dumping summary stats", exc);
            }
            try {
                writeDailyStats(DAILY_STATS_PATH);
            } catch (final IOException exc) {
                LOGGER.warn("Error dumping periodic stats", exc);
            }
            // Both flags must be on for app-stats.csv to be written.
            if (MoboConfigInstance.get().getGlobal().isPrDumpAppStats()) {
                try {
                    writeAppStats(APP_STATS_PATH);
                } catch (final IOException exc) {
                    LOGGER.warn("Error dumping app stats", exc);
                }
            }
        }
        // This needs both the caller's flag and the config flag; a failure is logged and zipping
        // continues.
        if (shouldPostTrace && MoboConfigInstance.get().getGlobal().isPostSystemInfoToMmc()) {
            // write system info
            try {
                ManagementConsoleManager.writeSystemInfo(storeMgr,
                    prefsManager,
                    settings,
                    MoboPaths.USER_DIR.getValue() + "/logs");
            } catch (final Exception e) {
                LOGGER.error("Unable to create system info", e);
            }
        }
        final File errorZip = getErrorZipFile();
        try {
            final List<String> files = collectReportFiles(accountRepo);
            if (files.size() > 0) {
                ZipUtil.zipFiles(errorZip, files, true);
                Asserts.assertCondition(errorZip.exists());
            } else {
                LOGGER.error("There are no files to attach");
                // When nothing matched, the method returns null rather than throwing, so callers
                // must check for null.
                return null;
            }
        } catch (final Throwable e) {
            LOGGER.error("Error creating zip", e);
            // Any Throwable, Errors included, is wrapped as NotFoundException with the original as
            // its cause.
            throw new NotFoundException("Error creating zip", e);
        }
        return errorZip;
    }

    /**
     * The default adds nothing; override it to append files after the directory scans.
     */
    public String[] getExtraPaths() {
        return new String[0];
    }

    /**
     * These directories are scanned after SEARCH_DIRS with the same size limit and patterns.
     */
    public abstract String[] getSubdirectories();
}
