/*
 * Supplies a DomainBlacklistDialogActivity with its domain blacklist: one static setter writes the
 * field, while injectMembers does nothing.
 */
package app.injection.blacklist;

import com.velledex.cacheengine.app.blacklist.DomainBlacklistDialogActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.blacklist.DomainBlacklist;

@QualifierMetadata
@DaggerGenerated
public final class DomainBlacklistDialogActivityInjector implements
        MembersInjector<DomainBlacklistDialogActivity> {
  @Override
  public void injectMembers(DomainBlacklistDialogActivity instance) {

  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.blacklist.DomainBlacklistDialogActivity.domainBlacklist")
  public static void setDomainBlacklist(DomainBlacklistDialogActivity instance, DomainBlacklist domainBlacklist) {
    // Throws NullPointerException on a null activity; a null blacklist is stored without complaint
    // and replaces any earlier value.
    instance.domainBlacklist = domainBlacklist;
  }
}
