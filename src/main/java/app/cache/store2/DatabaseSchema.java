package app.cache.store2;

import java.sql.SQLException;

import net.dalvebex.db.Database;

/**
 * Interface for database schemas. A database schema defines creation and
 * upgrading of a datbaase.
 * 
 *
 */
public interface DatabaseSchema {
    /**
     * The logical name of the database, as opposed to the file name below.
     */
    public String getDatabaseName();
    public String getDatabaseFilename();
	public int getDatabaseVersion();
	
	/**
	 * Moves an existing database from oldVersion to newVersion.
	 */
	public void upgrade(Database db, int oldVersion, int newVersion) throws SQLException ;
	public void createTables(Database db)throws SQLException ;
	public void dropTables(Database db) throws SQLException ;
	/**
	 * Reports whether an opened database matches this schema.
	 */
	public boolean isValid(Database db) throws SQLException ;
}
