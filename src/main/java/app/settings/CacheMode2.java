package app.settings;

public enum CacheMode2 {
	NORMAL, READ_FROM_CACHE, WRITE_TO_CACHE, PASSTHROUGH_ONLY
}
