/*
 * Immutable pair of package name and domain. Null or empty input throws IllegalArgumentException,
 * and the domain is stored after InetHelper.toBaseDomain.
 */
package app.identity2;

import com.velledex.web.net.InetHelper;

public class PackageDomain {
  public final String packageName;
  public final String domain;

  public PackageDomain(String packageName, String domain) throws IllegalArgumentException{
    // The emptiness check covers only the raw domain, not the converted value.
    if(packageName==null || packageName.isEmpty() || domain==null || domain.isEmpty()){
      throw new IllegalArgumentException("Invalid arguments: packageName="+packageName+" domain="+domain);
    } else{
      this.packageName = packageName;
      this.domain = InetHelper.toBaseDomain(domain);
    }
  }

  public String getDomain() {
    return domain;
  }

  public String getPackageName() {
    return packageName;
  }

  @Override
  public String toString(){
    return "packageName="+packageName+" Domain="+domain;
  }
}
