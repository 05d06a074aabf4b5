/*
 * Supplies a qualified long value taken from AppModule.provideBootTime, boxed to Long for the
 * Factory interface.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class LongFactory implements Factory<Long> {
    public final AppModule module;

    public LongFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Long get() {
        return provideLong(module);
    }

    public static LongFactory create(AppModule module) {
        return new LongFactory(module);
    }

    /**
     * A primitive return can't be null, so unlike the other module-backed factories here no null
     * check is made; get() autoboxes the result.
     */
    public static long provideLong(AppModule instance) {
        return instance.provideBootTime();
    }
}
