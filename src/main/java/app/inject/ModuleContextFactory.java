/*
 * Dagger factory that builds a PermissionListener through
 * AppModule.providePermissionNeededNotifier from a Context and a ListenerRegistry. Each get
 * resolves both providers at that moment and passes the results to the static provideHelper.
 * provideHelper rejects a null module result.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.ListenerRegistry;
import app.vpn.control.PermissionListener;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ModuleContextFactory implements Factory<PermissionListener> {
    public final AppModule module;

    /**
     * Resolved only when get runs, not at construction, so building the factory creates no
     * Context.
     */
    public final Provider<Context> contextProvider;

    public final Provider<ListenerRegistry> helperProvider;

    public ModuleContextFactory(AppModule module, Provider<Context> contextProvider, Provider<ListenerRegistry> helperProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.helperProvider = helperProvider;
    }

    public static ModuleContextFactory create(AppModule module, Provider<Context> contextProvider, Provider<ListenerRegistry> helperProvider) {
        return new ModuleContextFactory(module, contextProvider, helperProvider);
    }

    /**
     * Throws NullPointerException if the module method returns null; the arguments keep the module
     * method's order.
     */
    public static PermissionListener provideHelper(AppModule module, Context context, ListenerRegistry listenerRegistry) {
        return Preconditions.<PermissionListener>checkNotNullFromProvides(module.providePermissionNeededNotifier(context, listenerRegistry));
    }

    @Override
    public PermissionListener get() {
        return provideHelper(this.module, this.contextProvider.get(), this.helperProvider.get());
    }
}
