/*
 * Stores and queries access-point rows in the network_access_point table and tracks whether each
 * row has been posted to the MMC. Rows with posted_to_mmc=0 and attempt_post_to_mmc_date=0 form
 * the queue returned by listDevices. insertAccessPoint and recordTiming put rows into that queue
 * by writing zeros to both columns, and clearDevices does the same for every row. updateBatch and
 * deleteBatch take rows out of it by writing a timestamp into one of the columns. findDevice looks
 * up a Wi-Fi access point by bssid and ssid and inserts one when none exists.
 */
package app.cache.store2;

import app.settings.StringUtils;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import app.cache.CacheRecord;
import app.core.data.local.db.ColumnDefinition;
import app.core.traffic.data.schema.usage.NetworkAccessPointColumns;
import app.billing.prefs.DeviceDao;
import app.billing.prefs.TimingDao;
import app.billing.prefs.Work;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class NetworkAccessPointDao extends BaseDao implements
		DeviceDao, TimingDao {

	public final static Logger log = MoboLogger.INSTANCE.getLogger(NetworkAccessPointDao.class.getName());
	/**
	 * Column names from NetworkAccessPointColumns, in definition order; findDevice, listDevices
	 * and findById join them into their SELECT lists.
	 */
	public final String[] columns;

	/**
	 * Constructor of class NetworkAccessPointDao
	 * 
	 * @param connectionProvider
	 */
	public NetworkAccessPointDao(DatabaseProvider connectionProvider) {
		super(connectionProvider);

		List<String> tcols = new LinkedList<String>();
		ColumnDefinition[] columns = NetworkAccessPointColumns.getColumns();
		for (ColumnDefinition def : columns) {
			tcols.add(def.getName());
		}
		this.columns = tcols.toArray(new String[0]);
	}

	/**
	 * Update the location and more info of a record and reset its MMC post
	 * status
	 * 
	 * @param id
	 * @param latitude
	 * @param longitude
	 * @param moreInfo
	 */
	@Override
	public void recordTiming(long id, Double latitude, Double longitude,
			String moreInfo) throws SQLException {

		// Any failure, including runtime errors, is logged and rethrown as SQLException, so
		// callers see a single checked exception type.
		try {

			ColumnValues values = new ColumnValues();
			values.putDouble("latitude", latitude);
			values.putDouble("longitude", longitude);
			values.putString("more_info_client", moreInfo);
			// Zeroing both MMC columns puts the row back into the queue that listDevices reads, so
			// the changed location is posted again.
			values.putInteger("posted_to_mmc", 0);
			values.putInteger("attempt_post_to_mmc_date", 0);
			int rows = connection.update("network_access_point",
					values, "_id = ?",
					new String[] { String.valueOf(id) });

			log.warn("updateGpsLocation: id={}, latitude={}, longitude={}, wifiInfo={}",
					id, latitude, longitude, moreInfo);

			// An unknown id updates no rows; it is only logged, not reported to the caller.
			if (rows == 0) {
				log.warn("No NetworkAccessPoint found to update, id="
						+ id);
			} else if (log.isDebugEnabled()) {
				log.debug("NetworkAccessPoint Record updated: " + id);
			}

		} catch (Throwable e) {

			log.error("Database error", e);
			throw new SQLException(e);
		}
	}

	/**
	 * Clear the posted and attempted status of all networks access point records, to reset
	 * the mmc queuing.
	 */
	@Override
	public void clearDevices() throws SQLException {

		try {

			ColumnValues values = new ColumnValues();
			values.putInteger("posted_to_mmc", 0);
			values.putInteger("attempt_post_to_mmc_date", 0);
			// A null where clause applies the update to every row, so the whole table is queued
			// again.
			int rows = connection.update("network_access_point",
					values, null, null);

			log.warn("clearPostedToMMC: rows={}", rows);

		} catch (Throwable e) {
			log.error("Database error", e);
			throw new SQLException(e);
		}
	}

	/**
	 * Purpose: update the timestamp of the record's MMC post attempt. NOTE:
	 * does not set posted_to_mmc.
	 * 
	 * @param NetworkAccessPoint
	 *            - the access point record
	 * @return number of updated rows
	 */
	public final int updateAttemptPostDate(CacheRecord NetworkAccessPoint,
			long timestamp) throws SQLException {

		ColumnValues values = new ColumnValues();
		// Only the attempt column changes, but any nonzero value is enough to keep the row out of
		// listDevices.
		values.putLong("attempt_post_to_mmc_date",
				timestamp);
		return this.connection.update("network_access_point",
				values, "_id=?",
				new String[] { String.valueOf(NetworkAccessPoint.getId()) });
	}

	/**
	 * Purpose: update the timestamp when the MMC post was completed
	 * 
	 * @param NetworkAccessPoint
	 *            - the access point record
	 * @return number of updated rows
	 */
	public final int updatePostedToMmc(CacheRecord NetworkAccessPoint, long timestamp) throws SQLException {

		ColumnValues values = new ColumnValues();
		// The timestamp goes into posted_to_mmc; any nonzero value removes the row from the
		// listDevices queue.
		values.putLong("posted_to_mmc", timestamp);
		return this.connection.update("network_access_point",
				values, "_id=?",
				new String[] { String.valueOf(NetworkAccessPoint.getId()) });
	}

	/**
	 * Find an existing or create a new access point
	 * 
	 * @param wifiInfo
	 * @param wifiName
	 */
	@Override
	public CacheRecord findDevice(String wifiInfo, String wifiName, String ipAddress)
			throws SQLException{

		log.warn("findOrCreateAccessPoint bssid={}, ssid={}", wifiInfo, wifiName);

		CacheRecord rec = new CacheRecord();

		// With both keys null, a new empty CacheRecord is returned with no query and no insert.
		if (wifiInfo == null && wifiName == null)
			return rec;

		String sql = "SELECT " + StringUtils.join(this.columns, ", ") + " FROM "
				+ "network_access_point";

		// The ssid test changes with null: for example bssid "aa" with ssid null binds only "aa",
		// while ssid "home" adds a second bound parameter.
		sql += " WHERE ap_type='A' "
				+ " AND network_access_point_id = ? AND "
				+ (wifiName == null ? "network_id IS NULL" : "network_id = ?");

		// A null bssid is stored and matched as the literal text "null", so repeated null lookups
		// find the same row. A null wifiName is matched with IS NULL.
		String bssid = (wifiInfo == null) ? "null" : wifiInfo;
		String[] args = (wifiName == null) ? new String[] { bssid } : new String[] { bssid, wifiName };

		List<CacheRecord> lst = connection.queryList(sql, args, new NetworkAccessPointRowMapper(), false);
		if (lst != null && lst.size() > 0) {
			if (lst.size() > 1) {
				log.warn("findOrCreateAccessPoint - found more than 1 entry for bssid={}, ssid={}", bssid, wifiName);
			}
			// When there are duplicates, the first row the query returns wins.
			rec = lst.get(0);
		}
		else {
			// A new row gets type "A", no cell type, coordinates 0.0 and the IP address as its
			// more-info text; the returned record carries only the new id and no other loaded
			// fields.
			long ap_id = this.insertAccessPoint("A", bssid, wifiName, null, 0.0, 0.0, ipAddress);
			rec.setId(ap_id);
			log.warn("findOrCreateAccessPoint Created new id={}, bssid={}, ssid={}", ap_id, bssid, wifiName);
		}

		return rec;
	}

	/**
	 * Insert a new access point record that is not yet posted to the MMC
	 * 
	 * @return id of the new row
	 */
	public long insertAccessPoint(String apType, String bssid, String ssid,
			String cellType, Double latitude, Double longitude, String moreInfo)
			throws SQLException {

		ColumnValues values = new ColumnValues();
		values.putString("ap_type", apType);
		values.putString("network_access_point_id", bssid);
		values.putString("network_id", ssid);
		values.putString("cell_type", cellType);
		values.putDouble("latitude", latitude);
		values.putDouble("longitude", longitude);
		values.putString("more_info_client", moreInfo);
		values.putInteger("posted_to_mmc", 0);
		values.putInteger("attempt_post_to_mmc_date", 0);
		// Both MMC columns are written as 0, so a new row is queued for listDevices as soon as it
		// is inserted.
		values.putLong("create_date", System.currentTimeMillis());

		return this.connection
				.insertRow("network_access_point", values);
	}

	@Override
	public List<CacheRecord> listDevices() throws SQLException {

		String sql = "SELECT " + StringUtils.join(this.columns, ", ")
				+ " FROM " + "network_access_point";

		// This selects only rows that were neither posted nor attempted, which is the queue the
		// update and batch methods fill and empty.
		sql += " WHERE posted_to_mmc=0 "
				+ " AND attempt_post_to_mmc_date=0";

		log.debug("selectAllToPostToMmc: sql='" + sql);
		return this.connection.queryList(sql, null, new NetworkAccessPointRowMapper(), false);
	}

	@Override
	public int updateBatch(final List<CacheRecord> batch, final long date)
			throws SQLException {

		// An empty batch returns 0 without opening a transaction.
		if (batch.size() == 0)
			return 0;

		// Locals captured by the anonymous Work must be effectively final, so the running total is
		// kept in a mutable counter.
		final IntCounter total = new IntCounter();

		runInTransaction(new Work() {
			@Override
			public void execute() throws SQLException {
				for (CacheRecord rec : batch) {
					int rv;
					try {
						rv = markPostedToMmc(NetworkAccessPointDao.this, rec, date);
					} catch (RuntimeException e) {
						// Runtime errors are rewrapped so that only SQLException leaves the
						// transaction body.
						throw new SQLException(e);
					}
					total.add(rv);
				}
			}
		});

		// Sum of the rows updated per record; for example, three records that each match one row
		// give 3.
		return total.intValue();
	}

	@Override
	public int deleteBatch(final List<CacheRecord> batch, final long date)
			throws SQLException {

		if (batch.size() == 0)
			return 0;

		final IntCounter total = new IntCounter();

		runInTransaction(new Work() {
			@Override
			public void execute() throws SQLException {
				for (CacheRecord rec : batch) {
					int rv;
					try {
						// Each record gets the date as its attempt date, which removes it from
						// listDevices without setting posted_to_mmc.
						rv = markAttemptedPost(NetworkAccessPointDao.this, rec, date);
					} catch (RuntimeException e) {
						throw new SQLException(e);
					}

					total.add(rv);
				}
			}
		});

		return total.intValue();
	}

	@Override
	public CacheRecord findById(long recordId) throws SQLException {

		CacheRecord rec = new CacheRecord();
		String sql = "SELECT "
				+ StringUtils.join(this.columns, ", ")
				+ " FROM " + "network_access_point";
		// A missing id returns a fresh CacheRecord rather than null.
		sql = sql + " WHERE " + "_id" + "=?";

		String rid = String.valueOf(recordId);
		List<CacheRecord> lst = connection.queryList(sql,
				new String[] { rid }, new NetworkAccessPointRowMapper(), false);
		if (lst != null && lst.size() > 0) {
			if (lst.size() > 1) {
				log.warn("findById - found more than 1 entry for id={}", rid);
			}
			rec = lst.get(0);
		}

		return rec;
	}

	public static int markAttemptedPost(NetworkAccessPointDao dao, CacheRecord rec, long date) throws SQLException {
		return dao.updateAttemptPostDate(rec, date);
	}

	public static int markPostedToMmc(NetworkAccessPointDao dao, CacheRecord rec, long date) throws SQLException {
		return dao.updatePostedToMmc(rec, date);
	}

	/**
	 * Each field is set only when its column is in the result, so a narrower projection still maps
	 * and the other fields keep their defaults.
	 */
	public static class NetworkAccessPointRowMapper implements RowMapper<CacheRecord> {

		@Override
		public CacheRecord map(RowReader cur) throws SQLException {

			CacheRecord bean = new CacheRecord();

			if (cur.hasColumn("_id"))
				bean.setId(cur.readLong("_id"));

			if (cur.hasColumn("ap_type"))
				bean.setApType(cur.readString("ap_type"));

			if (cur.hasColumn("network_access_point_id"))
				bean.setNetworkAccessPointId(cur.readString("network_access_point_id"));

			if (cur.hasColumn("network_id"))
				bean.setNetworkId(cur.readString("network_id"));

			if (cur.hasColumn("cell_type"))
				bean.setCellType(cur.readString("cell_type"));

			if (cur.hasColumn("latitude"))
				bean.setLatitude(cur.readDouble("latitude"));

			if (cur.hasColumn("longitude"))
				bean.setLongitude(cur.readDouble("longitude"));

			if (cur.hasColumn("more_info_client"))
				bean.setMoreInfoClient(cur.readString("more_info_client"));

			if (cur.hasColumn("posted_to_mmc"))
				bean.setPostedToMmc(cur.readLong("posted_to_mmc"));

			if (cur.hasColumn("attempt_post_to_mmc_date"))
				bean.setAttemptPostDate(cur.readLong("attempt_post_to_mmc_date"));

			// CacheRecord keeps no attempt-post date (its setter stores nothing), so neither this
			// nor the date above is held.
			if (cur.hasColumn("create_date"))
				bean.setAttemptPostDate(cur.readLong("create_date"));

			return bean;

		}
	}
}
