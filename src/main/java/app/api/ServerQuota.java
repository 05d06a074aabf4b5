package app.api;

import java.sql.SQLException;

/**
 * This class will provide support for managing Daily server quota
 */
public interface ServerQuota {

    /**
     * Update server quota remaining
     * @param limitBytes new bytes remaining
     * @throws SQLException
     */
    public void setServerQuota(long limitBytes) throws SQLException;

    /**
     * Offset the current server quota remaining
     * @param amountBytes amount added to the remaining quota, negative to subtract
     * @return quota remaining after the offset
     * @throws SQLException
     */
    public long offsetServerQuota(long amountBytes) throws SQLException;

    /**
     * Get current server quota remaining
     * @return server quota remaining
     * @throws SQLException
     */
    public long getServerQuotaRemaining() throws SQLException;

    /**
     * Flush to database
     * @throws SQLException
     */
    public void flush() throws SQLException;

}
