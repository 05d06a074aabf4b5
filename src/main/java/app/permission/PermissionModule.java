package app.permission;

/**
 * Singleton holder for the permission strategy factory.
 */
public enum PermissionModule {
    INSTANCE;
    /**
     * Default factory; reads go through the lock below.
     */
    public PermissionStrategyFactory factory = new PermissionStrategyFactoryImpl(); //default factory
    public Object lock = new Object();

    public PermissionStrategyFactory getFactory() {
        // Synchronizes only reads, so writes to the public field must take the same lock to be
        // seen reliably.
        synchronized(lock) {
            return factory;
        }
    }

}
