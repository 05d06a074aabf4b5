package com.velledex.agent.messaging.model;

/**
 * Cache mode the console sets in the agent configuration template; the names match the agent's
 * cache mode states.
 */
public enum CacheMode {
    STANDARD,
    MEASURE_ONLY
}
