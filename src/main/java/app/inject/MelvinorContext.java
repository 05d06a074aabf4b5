package app.inject;

/**
 * Holds one session object of any type; callers cast on read.
 */
public interface MelvinorContext {

    void setSession(Object session);

    Object getSession();
}
