/*
 * Turns the RowReader's current row into a FileKey from lookup_key, file_size and file_timestamp;
 * read failures surface as SQLException.
 */
package app.cache;

import app.cache.query.FileKey;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;

public class CacheEntryMapper {

	public CacheEntryMapper(RowReader rs) {
		reader = rs;
	}

	public FileKey toCacheEntry() throws SQLException
	{
		return new FileKey(reader.readString("lookup_key"), reader.readLong("file_size"), reader.readLong("file_timestamp"));
	}
	
	public final RowReader reader;
}
