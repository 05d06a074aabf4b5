/*
 * Dagger factory for the singleton-scoped UserActivityManager binding. get() resolves a Context
 * and returns what the module's provideUserActivityManager builds from it, rejecting null.
 */
package app.inject;

import android.content.Context;

import com.velledex.user.activity.UserActivityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class UserActivityManagerFactory implements Factory<UserActivityManager> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public UserActivityManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserActivityManager get() {
    // The context is resolved on every call and passed straight to the module.
    return provideUserActivityManager(module, contextProvider.get());
  }

  public static UserActivityManagerFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new UserActivityManagerFactory(module, contextProvider);
  }

  public static UserActivityManager provideUserActivityManager(
      AppModule instance, Context context) {
    // A null from the module raises NullPointerException here rather than reaching the injected
    // consumer.
    return Preconditions.checkNotNullFromProvides(
        instance.provideUserActivityManager(context));
  }
}
