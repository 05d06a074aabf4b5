/*
 * Dagger factory that exposes a PathManager as a ConnectionManager. get() resolves the
 * PathManager, lets the module see it, and returns that same object after a null check, so the
 * binding is an alias rather than a new instance.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.net.connection.ConnectionManager;
import app.vpn.control.PathManager;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ListenerRegistrationFactory implements Factory<ConnectionManager> {
  public final BaseModule module;

  public final Provider<PathManager> pathManagerProvider;

  public ListenerRegistrationFactory(BaseModule module, Provider<PathManager> pathManagerProvider) {
    this.module = module;
    this.pathManagerProvider = pathManagerProvider;
  }

  @Override
  public ConnectionManager get() {
    return proxyProvidePathManager(module, pathManagerProvider.get());
  }

  public static ListenerRegistrationFactory create(
      BaseModule module, Provider<PathManager> pathManagerProvider) {
    return new ListenerRegistrationFactory(module, pathManagerProvider);
  }

  // The module only sees the instance; the instance itself is what gets provided.
  public static ConnectionManager proxyProvidePathManager(
      BaseModule instance, PathManager pathManager) {
    // Only the call's side effects on the module matter here. Its return value is dropped, so a
    // different object returned by providePathManager never reaches callers.
    instance.providePathManager(pathManager);
    // The null check applies to the PathManager that came in. A null from pathManagerProvider
    // therefore fails here, after the module call has already run.
    return Preconditions.checkNotNullFromProvides(pathManager);
  }
}
