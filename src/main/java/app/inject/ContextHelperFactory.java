/*
 * Creates the NotificationDispatcher binding from a single Android Context through
 * AppModule.provideFenraNixNotifer. The Context is taken from its provider at each get, so the
 * dispatcher is built from whichever Context that provider returns at that moment.
 */
package app.inject;

import android.content.Context;

import app.fenranix.notify.NotificationDispatcher;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ContextHelperFactory implements Factory<NotificationDispatcher> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public ContextHelperFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationDispatcher get() {
    return provideFenraNixNotifer(module, contextProvider.get());
  }

  public static ContextHelperFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new ContextHelperFactory(module, contextProvider);
  }

  public static NotificationDispatcher provideFenraNixNotifer(AppModule instance,
      Context context) {
    // If the module method returns null, this throws NullPointerException rather than injecting
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideFenraNixNotifer(context));
  }
}
