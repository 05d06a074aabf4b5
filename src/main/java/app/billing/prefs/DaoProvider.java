package app.billing.prefs;

/**
 * Provides DAO instances.
 */
public interface DaoProvider {

    /**
     * One lazily created stats DAO per provider.
     */
    StatsDao getStatsDao();
}
