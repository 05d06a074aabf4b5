package app.reminder.proxy;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Writes the same secure setting as {@link SecureSettingsMethod}, but through the platform's
 * {@code settings} command instead of the app's own content resolver.
 */
public class ApkSecureSettingsMethod extends SecureSettingsMethod {

  public ApkSecureSettingsMethod() { super(); }

  public String run(String... command) throws Exception {
    Process process = Runtime.getRuntime().exec(command);
    StringBuilder out = new StringBuilder();
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        out.append(line);
      }
    } finally {
      reader.close();
    }
    if (process.waitFor() != 0) {
      throw new Exception("settings exited with " + process.exitValue());
    }
    return out.toString();
  }

  @Override
  public boolean writeValue(Context context, String value) throws Exception {
    run("settings", "put", "secure", HTTP_PROXY, value);
    return true;
  }

  @Override
  public String readValue(Context context) throws Exception {
    return run("settings", "get", "secure", HTTP_PROXY);
  }
}
