/*
 * Holds one process-wide NetworkService in a static field; getContext throws NotFoundException
 * until setContext stores a non-null value, and storing null clears it again.
 */
package app.dns.resolver;

import com.velledex.utilities.exceptions.NotFoundException;

public class ResolverContextHolder {
    public static NetworkService context;

    public static NetworkService getContext() throws NotFoundException {
        if(context == null) throw new NotFoundException("Not initialized");

        return context;
    }

    public static void setContext(NetworkService context) {
        ResolverContextHolder.context = context;
    }
}
