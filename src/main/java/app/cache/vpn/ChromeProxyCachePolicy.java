/*
 * Overrides two DevOptionsFragment checks. Chrome proxy support follows the global config flag,
 * read again on every call, and the other check always answers true.
 */
package app.cache.vpn;

import com.velledex.common.config.MoboConfigInstance;

import app.cache.fragments.DevOptionsFragment;

public class ChromeProxyCachePolicy extends DevOptionsFragment {

  @Override
  public boolean isChromeDcpSupported() {
    return MoboConfigInstance.get().getGlobal().isEnableChromeDataCompressionProxyCaching();
  }

  @Override
  public boolean isSafeDnsAvailable() {
    return true;
  }
}
