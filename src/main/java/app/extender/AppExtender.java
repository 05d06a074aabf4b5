package app.extender;

import com.velledex.utilities.exceptions.ConfigurationException;

import app.account.Account2;
import app.identity.ActualPreferences;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.util.Map;

/**
 * Base app extender; the defaults provide no extender and keep the given decisions.
 */
public class AppExtender {

  /**
   * Always throws and never builds anything; the exception message carries the requested name so a
   * failed lookup can be traced.
   */
  public HttpResponse createExtender(String name, Map<String, Object> args,
      Account2 store) throws ConfigurationException {

    throw new ConfigurationException("No extender available for name=" + 
              name);
  }
  
  public boolean canHandle(Account2 store, ActualPreferences prefs,
      HttpRequest2 request) {

    return false;
  }

  /**
   * Returns defaultAction unchanged, so a subclass that does not override this never alters the
   * caller's decision.
   */
  public boolean shouldProcess(Account2 store, ActualPreferences prefs,
      HttpRequest2 request, HttpResponse response, boolean defaultAction) {

    return defaultAction;
  }

}
