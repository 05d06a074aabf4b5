package app.blacklist;

import com.velledex.utilities.logging.MoboLogger;

import app.api.blacklist.DomainBlacklist;

import java.io.File;

import org.slf4j.Logger;

/**
 * Processes one downloaded blacklist file: its entries go into the blacklist, then the file is
 * removed. A file that fails is kept, so the next pass tries it again.
 */
public class BlacklistFileProcessor {
    public static final Logger log = MoboLogger.INSTANCE.getLogger(BlacklistFileProcessor.class.getName());

    public final BlacklistFileReader reader;
    public final DomainBlacklist domainBlacklist;

    public BlacklistFileProcessor(final BlacklistFileReader reader, final DomainBlacklist domainBlacklist) {
        this.reader = reader;
        this.domainBlacklist = domainBlacklist;
    }

    public boolean process(final File file) {
        try {
            final int applied = reader.read(file);
            log.warn("Applied " + applied + " blacklist entries from " + file.getName());
        } catch (Exception e) {
            log.error("Error processing blacklist file " + file.getName(), e);
            return false;
        }
        if (!file.delete()) {
            log.warn("Unable to remove " + file);
        }
        return true;
    }
}
