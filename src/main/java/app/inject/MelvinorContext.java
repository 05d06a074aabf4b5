package app.inject;

/**
 * Holds one session object of any type; callers cast on read.
 */
public interface MelvinorContext {

    void setSession(Object session);

    Object getSession();

    /** The app's component graph. */
    Object getComponent();

    /** Injects the given object's fields from the component graph. */
    void inject(Object obj);
}
