/*
 * Maps each row to the long value of one column, named once at construction, boxed as a Long.
 */
package app.cache.store2;

import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;

public class LongColumnMapper implements RowMapper<Long> {

	public final String columnName;

	public LongColumnMapper(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public Long map(RowReader rowReader) throws SQLException {
		return rowReader.readLong(columnName);
	}

}
