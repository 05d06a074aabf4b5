package app.net.base;

/**
 * Names the partner service an authenticator talks to. The graph passes it on unchanged to the
 * authenticators and validators; no member is read from it.
 */
public interface ServiceTag {
}
