package com.velledex.agent.messaging.model;

/**
 * The kind of network a device is on. The ordinal is stored in the database and indexes
 * ConnectionInfoManager's per-type table, so constants may only be added at the end.
 */
public enum ConnectionType
{
   WIFI,
   CELLULAR,
   NONE,
   ALL,
   ROAMING,
   NA
}
