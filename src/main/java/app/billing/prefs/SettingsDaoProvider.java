/*
 * Supplies a SettingsDao; LazyMetaDaoProvider returns one shared instance.
 */
package app.billing.prefs;

public interface SettingsDaoProvider {

  SettingsDao getSettingsDao();
}
