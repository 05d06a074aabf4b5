package app.net.base;

/**
 * Base of the bodies bound from a partner service's JSON replies; the subclasses name the fields.
 */
public class ResponseHolder {
}
