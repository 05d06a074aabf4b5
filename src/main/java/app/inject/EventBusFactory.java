/*
 * Dagger factory for the EventBus, which it obtains from BaseModule.provideEventBus with no
 * inputs. get() goes through the static proxy, which throws if the module returns null.
 */
package app.inject;

import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class EventBusFactory implements Factory<EventBus> {
  public final BaseModule module;

  public EventBusFactory(BaseModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return proxyProvideEventBus(module);
  }

  public static EventBusFactory create(BaseModule module) {
    return new EventBusFactory(module);
  }

  /**
   * Each call asks the module again; whether the same bus comes back depends on the module and on
   * scoping elsewhere.
   */
  public static EventBus proxyProvideEventBus(BaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventBus());
  }
}
