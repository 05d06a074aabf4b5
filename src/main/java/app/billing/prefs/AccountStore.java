/*
 * Declares account storage operations: clearing, inserting by mcc with carrier slug, node group,
 * mac and first-seen time, reading by mcc, and deleting by token.
 */
package app.billing.prefs;

import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.RepeatResponseCounts;

import java.sql.SQLException;

public interface AccountStore extends DataAccess {
    void clear() throws SQLException;
    void insertAccount(int mcc, String carrierSlug, String nodeGroup, String mac, long firstSeen) throws SQLException;
    RepeatResponseCounts getAccount(int mcc) throws SQLException, NotFoundException;
    void deleteByKey(String token) throws SQLException;
}
