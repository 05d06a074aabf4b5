package app.api;

/** Connection settings that can be changed and reset. */
public interface ReportingPreferences extends ConnectionSettings {

  void setProviderGood(boolean providerGood);

  void setProtectedNetworkId(String networkId);

  void setProtected(boolean isProtected);

  @Override
  void reset();
}
