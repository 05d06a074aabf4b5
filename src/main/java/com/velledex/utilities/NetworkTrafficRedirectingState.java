/*
 * Four-value enum naming the start and stop phases of network traffic redirection.
 */
package com.velledex.utilities;

public enum NetworkTrafficRedirectingState {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
