/*
 * Builds one AccountFileCacheRow from the RowReader's current row, reading id, acct_uid,
 * lookup_key, file_size and file_timestamp in turn; an SQLException from any read propagates and
 * no row is returned.
 */
package app.cache;

import net.dalvebex.db.RowReader;

import java.sql.SQLException;

public class AccountFileCacheRowReader {
	
	public AccountFileCacheRowReader(RowReader rs) {
		reader = rs;
	}
	
	public AccountFileCacheRow readRow() throws SQLException
	{
		AccountFileCacheRow item = new AccountFileCacheRow();
		item.setId(reader.readLong("id"));
		item.setAcctUid(reader.readLong("acct_uid"));
		item.setLookupKey(reader.readString("lookup_key"));
		item.setFileSize(reader.readLong("file_size"));
		item.setFileTimestamp(reader.readLong("file_timestamp"));
		
		return item;
	}
	
	public final RowReader reader;
}
