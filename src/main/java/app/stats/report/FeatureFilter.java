/*
 * Predicates over cache entries, each paired with the column names its test reads. Five shared
 * constants test for a referrer domain, a mobile or wifi connection, blocked requests and saved
 * bytes. ChainedFeatureFilter applies a name exclusion on top of another filter's result.
 */
package app.stats.report;

import com.velledex.agent.messaging.model.ConnectionType;

import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.cache.CacheEntryAccessor;
import app.settings.StringUtils;

public interface FeatureFilter {
    /**
     * Returns false for a null entry or when the delegate rejects it; outside debug mode it also
     * rejects an entry whose referrer domain equals name. A null delegate or a null name switches
     * off that part of the test.
     */
    class ChainedFeatureFilter implements FeatureFilter {
        public final String name;
        public final FeatureFilter delegate;

        public ChainedFeatureFilter(final String name, final FeatureFilter delegate) {
            this.name = name;
            this.delegate = delegate;
        }

        @Override
        public boolean matches(final CacheEntryAccessor stats) {
            boolean result = false;
            if(stats == null) {
                return false;
            }

            if(this.delegate != null && !(this.delegate.matches(stats))) {
                return false;
            }

            if(!(Asserts.isDebug()) && this.name != null && this.name.equals(stats.getReferrerDomain())) {
                return result;
            }

            result = true;
            return result;
        }

        /**
         * Passes through the delegate's columns, or an empty array when there is no delegate or
         * the delegate reports null; the referrer-domain test adds no column of its own.
         */
        @Override
        public String[] requiredColumns() {
            String[] columns;
            if(this.delegate != null && this.delegate.requiredColumns() != null) {
                columns = this.delegate.requiredColumns();
            }
            else {
                columns = new String[]{};
            }

            return columns;
        }
    }

    /**
     * Matches non-null entries whose referrer domain StringUtils.isEmpty reports as non-empty;
     * lists no columns.
     */
    FeatureFilter NOT_OFFLINE = new FeatureFilter() {
        @Override
        public boolean matches(final CacheEntryAccessor stats) {
            return stats != null && !StringUtils.isEmpty(stats.getReferrerDomain());
        }

        @Override
        public String[] requiredColumns() {
            return new String[]{};
        }
    };

    /**
     * Needs a non-null entry; the mobile test itself is ConnectionTypeInfo.isMobileType.
     */
    FeatureFilter CONNECTION_TYPE_FILTER = new FeatureFilter() {
        @Override
        public boolean matches(final CacheEntryAccessor stats) {
            return ConnectionTypeInfo.isMobileType(stats.getConnectionType());
        }

        @Override
        public String[] requiredColumns() {
            return new String[]{"connection_type"};
        }
    };

    FeatureFilter WIFI_ONLY = new FeatureFilter() {
        @Override
        public boolean matches(final CacheEntryAccessor stats) {
            return stats.getConnectionType() == ConnectionType.WIFI;
        }

        @Override
        public String[] requiredColumns() {
            return new String[]{"connection_type"};
        }
    };

    FeatureFilter BLOCKED_FILTER = new FeatureFilter() {
        @Override
        public boolean matches(final CacheEntryAccessor stats) {
            return stats.getRequestsBlocked() > 0L;
        }

        @Override
        public String[] requiredColumns() {
            return new String[]{"requests_blocked"};
        }
    };

    /**
     * Matches any entry with a positive bytes-saved count, while declaring the dns_lookups column.
     */
    FeatureFilter DNS_FILTER = new FeatureFilter() {
        @Override
        public boolean matches(final CacheEntryAccessor stats) {
            return stats.getBytesSaved() > 0L;
        }

        @Override
        public String[] requiredColumns() {
            return new String[]{"dns_lookups"};
        }
    };

    boolean matches(CacheEntryAccessor entry);

    /**
     * Column names the predicate reads; ChainedFeatureFilter treats a null answer as none.
     */
    String[] requiredColumns();

}
