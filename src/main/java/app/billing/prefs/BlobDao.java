/*
 * Persists NetworkMetric values: insertBlob returns a long for the stored value, and attachBlob
 * pairs a value with a package id.
 */
package app.billing.prefs;

import app.settings.NetworkMetric;

import java.sql.SQLException;

public interface BlobDao extends DataAccess {

  long insertBlob(NetworkMetric value) throws SQLException;

  void attachBlob(NetworkMetric t, long packageId) throws SQLException;
}
