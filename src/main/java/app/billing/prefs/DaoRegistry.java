/*
 * Lists one getter per DAO type; getRecordDao and getArchiveDao both return RecordDao, so callers
 * pick the data source by which getter they call.
 */
package app.billing.prefs;

/**
 * DAO management.
 */
public interface DaoRegistry {

  ProductDao getUserDao();

  BlobDao getBlobDao();

  ConnectionDao getConnectionDao();

  CounterStore getFilterDao();

  FileStore getTransactionDao();

  RecordDao getRecordDao();

  AccountStore getLinkDao();

  PendingDao getPendingDao();

  DeviceDao getDeviceDao();

  RecordDao getArchiveDao();

  QueueDao getQueueDao();

  MessageDao getMessageDao();

  ProfileDao getProfileDao();
}
