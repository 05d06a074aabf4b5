package app.settings;

/** In the order of DEBUG_MODE's values (0 to 3) as the settings screens show them; the start maps the value by position. */
public enum CacheMode2 {
	NORMAL, PASSTHROUGH_ONLY, WRITE_TO_CACHE, READ_FROM_CACHE
}
