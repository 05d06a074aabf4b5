/*
 * Supplies the statistics provider base with DataUsageReport instances. createStats passes the
 * given data sources through and adds a new DirectoryReaderFactory for each report. It uses the
 * 13-argument constructor, so g2G3G is true. The inherited context field fills the report's
 * SettingsStore2 slot and serviceLocator fills its CacheManager slot, while the Android Context
 * held in context2 is the one the report uses.
 */
package app.report;

import android.content.Context;

import app.settings.SettingsStore2;
import app.io.ReaderFactory;
import app.stats.report.SavingsReportBase;
import app.stats.report.StatsProviderBase;
import app.inject.DirectoryReaderFactory;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.prefs.SettingsDao;
import app.billing.prefs.MessageDao;
import app.billing.prefs.FileStore;
import app.billing.prefs.AccountStore;
import app.billing.prefs.QueueDao;
import app.billing.prefs.RecordDao;
import app.api.CacheManager;
import account.store.PreferencesManager;
import account.store.AccountRepository;

public class DataUsageReportFactory extends StatsProviderBase
{
  public final Context context2;

  public DataUsageReportFactory(Context context, SettingsStore2 prefs, DaoRegistry dsRegistry, SettingsDaoProvider limitsDataSourceProvider, StoreManager gmM, CacheManager sl)
  {
    super(prefs, dsRegistry, limitsDataSourceProvider, gmM, sl);
    this.context2 = context;
  }

  @Override
  public SavingsReportBase createStats(RecordDao builtinDs, RecordDao externalDs, MessageDao resourceDs, FileStore fileDs, AccountStore instanceDs, SettingsDao globalDs, QueueDao planDs, PreferencesManager moboSharedPrefs, AccountRepository mobKeyManager)
  {
    ReaderFactory directoryReaderFactory = new DirectoryReaderFactory();
    return new DataUsageReport(
            builtinDs, externalDs, resourceDs, fileDs, instanceDs, globalDs, planDs, moboSharedPrefs, mobKeyManager, directoryReaderFactory, this.context, this.context2, this.serviceLocator);
  }
}
