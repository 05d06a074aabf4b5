package app.cache.engine;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Hosts of the app's own internal URLs (answered under the internal-URL account when
 * GlobalConfig enables them). Nothing names such hosts, so the set is empty.
 */
public final class InternalUrls {
    public static final Set<String> HOSTS = Collections.emptySet();

    private InternalUrls() {
    }

    public static boolean isInternal(String host) {
        return host != null && HOSTS.contains(host.toLowerCase(Locale.US));
    }
}
