package app.api;

/**
 * Status of an operation
 *
 */
public enum OperationStatus {

    SUCCESS, //success
    /**
     * ASYNC is not a failure; the result arrives later in the background.
     */
    ASYNC, // queued & will complete in background
    INPROGRESS,// retry later
    FAILURE, //failed
    TIMEOUT; // temporary failure, retry later

}
