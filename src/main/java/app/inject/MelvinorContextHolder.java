package app.inject;

import android.content.Context;

import app.settings.Asserts;

/**
 * Process-wide holder for the {@link MelvinorContext}, set through
 * {@link #setMelvinorContext(MelvinorContext)} and read through {@link #getMelvinorContext()}
 * or {@link #requireContext(Context)}.
 */
public enum MelvinorContextHolder {
    INSTANCE;

    /**
     * Public and non-volatile: reads outside the synchronized methods may not see a value set on
     * another thread.
     */
    public MelvinorContext melvinorContext;

    public synchronized MelvinorContext getMelvinorContext() {
        return melvinorContext;
    }

    /**
     * Returns the held {@link MelvinorContext}. If none is held yet, the given context is used when
     * it is a {@link MelvinorContext}; otherwise waits briefly for another thread to set one.
     *
     * @param appContext application {@link Context}, may be null
     * @return the held {@link MelvinorContext}
     * @throws IllegalStateException if no {@link MelvinorContext} is available
     */
    public synchronized MelvinorContext requireContext(final Context appContext) {
        if (melvinorContext == null) {
            // Adopts the application context itself when it implements MelvinorContext, which also
            // wakes any other waiters.
            if ((appContext != null) && (appContext instanceof MelvinorContext)) {
                setMelvinorContext((MelvinorContext) appContext);
            } else {
                // Give a concurrent initializer a short chance to publish the context.
                for (int waitTime = 0;
                     (waitTime < 2) && (melvinorContext == null); waitTime++) {
                    try {
                        wait(1L);
                    } catch (final InterruptedException ignored) {
                    }
                }

                // Reports the missing context through Asserts before the throw below.
                Asserts.assertWithMessage(melvinorContext != null, "MelvinorContext not initialized");
            }
        }

        // Covers both branches: still null after waiting always ends in an exception, never a null
        // return.
        if (melvinorContext == null) {
            throw new IllegalStateException("MelvinorContext not initialized");
        }

        return melvinorContext;
    }

    public boolean setMelvinorContext(final MelvinorContext melvinorContext) {
        boolean result = false;

        // A null argument is ignored and returns false, so a held context is never cleared by this
        // method.
        if (melvinorContext != null) {
            synchronized (this) {
                this.melvinorContext = melvinorContext;
                // Wakes threads blocked in requireContext; it requires holding this monitor, hence
                // the synchronized block.
                notifyAll();
                result = true;
            }
        }

        return result;
    }
}
