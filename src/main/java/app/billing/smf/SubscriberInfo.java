/*
 * Holder for a subscriber id, a brand list and error info, all null until assigned; the nested
 * ErrorInfo's getMessage always returns null.
 */
package app.billing.smf;

import java.util.List;

public class SubscriberInfo {
    public String subscriberId = null;
    public List<String> brands = null;
    public ErrorInfo errorInfo = null;

    public static class ErrorInfo {
        public String getMessage() {
            return null;
        }
    }
    public ErrorInfo getErrorInfo () {
        return errorInfo;
    }

    public List<String> getBrands() {
        return brands;
    }

    public String getSubscriberId() {
        return subscriberId;
    }
}
