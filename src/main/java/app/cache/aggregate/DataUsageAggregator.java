package app.cache.aggregate;
public enum DataUsageAggregator {
    INSTANCE;
}
