/*
 * Enumerates the canned response kinds, each holding a string value formed by prefixing
 * "CannedResponse_" to its suffix.
 */
package app.history;

public enum CannedResponse {
    CANNED_RESPONSE_NOTAUTHORIZED("NotAuthorized"),
    CANNED_RESPONSE_NOTFOUND("NotFound"),
    CANNED_RESPONSE_REQUESTQUEUED("RequestQueued"),
    CANNED_RESPONSE_QUEUEREQUESTFAILED("QueueRequestFailed"),
    CANNED_RESPONSE_GOBACK("GoBack");

    public final String value;
    CannedResponse(String cannedResponse) {
        // For example CANNED_RESPONSE_GOBACK gets the value "CannedResponse_GoBack".
        this.value = "CannedResponse_" + cannedResponse;
    }

    public String getValue() {
        return this.value;
    }
}
