package app.api;

/** Connection settings that can be changed and reset. */
public interface ReportingPreferences extends ConnectionSettings {

  /**
   * Turns reporting on or off.
   */
  void setEnabled(boolean enabled);

  void setContactEmail(String email);

  /**
   * Controls whether reports are sent automatically.
   */
  void setAutoSend(boolean autoSend);

  @Override
  void reset();
}
