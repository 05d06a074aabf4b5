package app.blacklist;

import com.velledex.utilities.logging.MoboLogger;

import app.api.blacklist.DomainBlacklist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.slf4j.Logger;

/**
 * Applies the entries of one downloaded blacklist file ("+ domain,category" adds, "- domain,category"
 * removes) to the domain blacklist; other lines are skipped.
 */
public class BlacklistFileReader {
    public static final Logger log = MoboLogger.INSTANCE.getLogger(BlacklistFileReader.class.getName());

    public final DomainBlacklist domainBlacklist;

    public BlacklistFileReader(final DomainBlacklist domainBlacklist) {
        this.domainBlacklist = domainBlacklist;
    }

    /**
     * @return the number of entries applied
     */
    public int read(final File file) throws IOException, SQLException {
        int applied = 0;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final BlacklistEntryParser.Entry entry = BlacklistEntryParser.parse(line.trim());
                if (entry == null) {
                    continue;
                }
                if (entry.getType() == BlacklistEntryParser.ChangeType.TYPE_ADD) {
                    domainBlacklist.add(entry.getDomain(), entry.getCategory());
                } else {
                    domainBlacklist.unblockDomain(entry.getDomain(), entry.getCategory());
                }
                applied++;
            }
        }
        return applied;
    }
}
