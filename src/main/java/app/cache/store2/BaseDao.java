package app.cache.store2;

import net.dalvebex.db.Database;
import net.dalvebex.db.DatabaseProvider;
import app.billing.prefs.DataAccess;
import app.billing.prefs.Work;

import java.sql.SQLException;

/**
 * Owns the Database handle. connection stays null until open() runs, so runTask and the subclass
 * queries need open() called first.
 */
public abstract class BaseDao implements DataAccess {

	protected Database connection;
	private final DatabaseProvider connectionProvider;

	public BaseDao(DatabaseProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	@Override
	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException ex) {
				// Close failures are rethrown unchecked because close() declares no checked
				// exception.
				throw new RuntimeException(ex);
			}
		}
	}

	@Override
	public void open() throws SQLException {
		// Each open fetches a fresh connection from the provider before flushing it.
		connection = connectionProvider.get();
		connection.flush();
	}

	@Override
	public void runInTransaction(Work transaction) throws SQLException {
		connection.runTask(transaction);
	}

}
