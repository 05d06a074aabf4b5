/*
 * Immutable holder of a package name, app name and domain. It rejects any null or empty input with
 * IllegalArgumentException and stores the domain after passing it through InetHelper.toBaseDomain.
 */
package app.identity2;

import com.velledex.web.net.InetHelper;

public class AppIdentity {
  public final String packageName;
  public final String appName;
  public final String domain;
  
  public AppIdentity(String packageName, String appName, String domain) throws IllegalArgumentException{
    // The emptiness check applies to the raw domain, before it is converted.
    if(packageName==null || packageName.isEmpty() || appName==null || appName.isEmpty() || domain==null || domain.isEmpty()){
      throw new IllegalArgumentException("Invalid arguments: packageName="+packageName+" appName="+appName+" domain="+domain);
    } else{
      this.packageName = packageName;
      this.appName = appName;
      this.domain = InetHelper.toBaseDomain(domain);
    }
  }

  public String getAppName() {
    return appName;
  }

  public String getDomain() {
    return domain;
  }

  public String getPackageName() {
    return packageName;
  }

  @Override
  public String toString(){
    return "packageName="+packageName+" appName="+appName+" Domain="+domain;
  }
}
