package com.velledex.common.config;

/**
 * One app (site) the cache knows: how its accounts are identified and matched, and how its responses are cached.
 */
public class AppConfig implements MoboConfigBase {
	private static final long serialVersionUID = 434970284511937009L;

	private String name = AppConfigName.GENERIC.getName();
	private AppConfigId id;
	private AppConfigId configId;
	private SyncConfig sync = new SyncConfig();
	private int testInterval;
	private String[] hostAliases = new String[0];
	private String testType = "HTTP";
	private boolean usernameInLookupKey;
	private boolean urlIgnoreCase;
	private boolean usernameIgnoreCase;
	private CacheConfig cache = new CacheConfig();
	private boolean includeSubdomains = true;
	private boolean allowHostPortInLookupKey;
	private boolean allowHostPortInLookupKeySiteRoot;
	private boolean reauthenticateAllRequests;
	private boolean forceServerAuthOnline;
	private ExtenderConfig extender;
	private WriteRequestConfig[] cannedPosts = new WriteRequestConfig[0];
	private CachePostConfig[] cachedPosts = new CachePostConfig[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AppConfigId getId() {
		return id;
	}

	public void setId(AppConfigId id) {
		this.id = id;
	}

	public AppConfigId getConfigId() {
		return configId;
	}

	public void setConfigId(AppConfigId configId) {
		this.configId = configId;
	}

	public SyncConfig getSync() {
		return sync;
	}

	public void setSync(SyncConfig sync) {
		this.sync = sync;
	}

	public int getTestInterval() {
		return testInterval;
	}

	public void setTestInterval(int testInterval) {
		this.testInterval = testInterval;
	}

	public String[] getHostAliases() {
		return hostAliases;
	}

	public void setHostAliases(String[] hostAliases) {
		this.hostAliases = hostAliases;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public boolean isUsernameInLookupKey() {
		return usernameInLookupKey;
	}

	public void setUsernameInLookupKey(boolean usernameInLookupKey) {
		this.usernameInLookupKey = usernameInLookupKey;
	}

	public boolean isUrlIgnoreCase() {
		return urlIgnoreCase;
	}

	public void setUrlIgnoreCase(boolean urlIgnoreCase) {
		this.urlIgnoreCase = urlIgnoreCase;
	}

	public boolean isUsernameIgnoreCase() {
		return usernameIgnoreCase;
	}

	public void setUsernameIgnoreCase(boolean usernameIgnoreCase) {
		this.usernameIgnoreCase = usernameIgnoreCase;
	}

	public CacheConfig getCache() {
		return cache;
	}

	public void setCache(CacheConfig cache) {
		this.cache = cache;
	}

	public boolean getIncludeSubdomains() {
		return includeSubdomains;
	}

	public void setIncludeSubdomains(boolean includeSubdomains) {
		this.includeSubdomains = includeSubdomains;
	}

	public boolean isAllowHostPortInLookupKey() {
		return allowHostPortInLookupKey;
	}

	public void setAllowHostPortInLookupKey(boolean allowHostPortInLookupKey) {
		this.allowHostPortInLookupKey = allowHostPortInLookupKey;
	}

	public boolean isAllowHostPortInLookupKeySiteRoot() {
		return allowHostPortInLookupKeySiteRoot;
	}

	public void setAllowHostPortInLookupKeySiteRoot(boolean allowHostPortInLookupKeySiteRoot) {
		this.allowHostPortInLookupKeySiteRoot = allowHostPortInLookupKeySiteRoot;
	}

	public boolean isReauthenticateAllRequests() {
		return reauthenticateAllRequests;
	}

	public void setReauthenticateAllRequests(boolean reauthenticateAllRequests) {
		this.reauthenticateAllRequests = reauthenticateAllRequests;
	}

	public boolean isForceServerAuthOnline() {
		return forceServerAuthOnline;
	}

	public void setForceServerAuthOnline(boolean forceServerAuthOnline) {
		this.forceServerAuthOnline = forceServerAuthOnline;
	}

	public ExtenderConfig getExtender() {
		return extender;
	}

	public void setExtender(ExtenderConfig extender) {
		this.extender = extender;
	}

	public WriteRequestConfig[] getCannedPosts() {
		return cannedPosts;
	}

	public void setCannedPosts(WriteRequestConfig[] cannedPosts) {
		this.cannedPosts = cannedPosts;
	}

	public CachePostConfig[] getCachedPosts() {
		return cachedPosts;
	}

	public void setCachedPosts(CachePostConfig[] cachedPosts) {
		this.cachedPosts = cachedPosts;
	}

	/**
	 * The canned response of the first canned-post config matching the request, or null.
	 */
	public WriteRequestConfig.WriteResponseConfig getCannedPostConfig(String url, String headers, String body) {
		if (cannedPosts != null) {
			for (WriteRequestConfig c : cannedPosts) {
				if (c.isMatch(url, headers, body)) {
					return c.getResponse();
				}
			}
		}
		return null;
	}

	public boolean isCannedPost(String url, String headers, String body) {
		return getCannedPostConfig(url, headers, body) != null;
	}

	/**
	 * True when a cached-post config matches; the match is handed back in matched[0].
	 */
	public boolean isCachedPost(String url, String headers, String body, CachePostConfig[] matched) {
		if (cachedPosts != null) {
			for (CachePostConfig c : cachedPosts) {
				if (c.isMatch(url, headers, body)) {
					if (matched != null && matched.length > 0) {
						matched[0] = c;
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("App config without a name");
		}
		if (cache == null) {
			cache = new CacheConfig();
		}
		cache.validate();
	}


	public enum AppConfigName {
		GENERIC("generic");

		private final String name;

		AppConfigName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static class SyncConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private int depth = 1;

		public int getDepth() {
			return depth;
		}

		public void setDepth(int depth) {
			this.depth = depth;
		}

		@Override
		public void validate() throws IllegalArgumentException {
		}
	}

	public static class ExtenderConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private String importName;

		public String getImportName() {
			return importName;
		}

		public void setImportName(String importName) {
			this.importName = importName;
		}

		@Override
		public void validate() throws IllegalArgumentException {
		}
	}
}
