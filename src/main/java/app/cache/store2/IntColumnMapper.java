/*
 * Maps each row to the int value of one column, named once at construction, boxed as an Integer.
 */
package app.cache.store2;

import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;

public class IntColumnMapper implements RowMapper<Integer> {

	public final String columnName;

	public IntColumnMapper(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public Integer map(RowReader rowReader) throws SQLException {
		return rowReader.readInt(columnName);
	}

}
