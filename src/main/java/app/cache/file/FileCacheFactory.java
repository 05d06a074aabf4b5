/*
 * Creates a CacheEntry whose body and header files lie in a directory named by the id argument,
 * creating that directory when needed. CacheFile supplies the names. The entry's revalidate flag
 * is whatever resolveFileName stores in a one-element array. A null URL yields an entry with both
 * files null.
 */
package app.cache.file;

import app.account.Account2;
import app.cache.storage.CacheDirectories;
import app.cache.storage.CacheFile;

import com.velledex.utilities.logging.MoboLogger;

import java.io.File;

import org.slf4j.Logger;

public class FileCacheFactory implements CacheFactory {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(FileCacheFactory.class.getName());

    @Override
    public CacheEntry create(Account2 account, String url, String contentType, String id) {
        File filePath = null;
        File headerPath = null;
        String contentFile = null;
        // The one-element array lets resolveFileName pass a value back. It stays false unless that
        // call sets it.
        boolean[] checksumValid = new boolean[] { false };

        if (url != null) {
            //if account we write to their directory
            contentFile = CacheFile.resolveFileName(url, contentType,
                    account == null ? null : CacheDirectories.getDirForAccount(account), checksumValid);
            String headerFile = CacheFile.responseHeadersName(url);

            try {

                //Create the directory unless it already exists
                File dir = new File(id);
                // mkdirs also returns false for a directory that already exists, so only false
                // with no directory present counts as failure.
                if (!dir.mkdirs() && !dir.exists()) {
                    throw new IllegalStateException("Unable to create cache dir: " + dir.getAbsolutePath());
                }

                filePath = new File(id, contentFile);
                headerPath = new File(id, headerFile);
            } catch (Exception e) {
                // Clearing the header path makes readResponse on the new entry return null.
                headerPath = null;
                //just log
                logger.warn(e.getMessage(), e);
            }
            if (logger.isDebugEnabled()) {
                // CR and LF are stripped so that URL-derived names stay on one debug log line.
                contentFile = contentFile.replaceAll("[\r\n]", "");
                headerFile = headerFile.replaceAll("[\r\n]", "");
                logger.debug("{} {}", contentFile, headerFile);
            }
        }
        return new CacheEntry(headerPath, filePath, checksumValid[0]);
    }

}
