package agent.config.sync;

import app.api.CacheManager;
import app.codec.JsonParser;
import app.io.ReaderFactory;

/**
 * Abstract base for agent tasks, holding the common context
 * (context, account cache, JSON parser, cache manager) handed over before the task is configured.
 */
public abstract class AgentTaskBase implements TaskHandler {

  /**
   * Public fields are filled by the set methods before configure is called; subclasses read them
   * in execute.
   */
  public TaskContext context;
  public AccountCache cache;
  public ReaderFactory settings;
  public JsonParser pluginStore;
  public CacheManager accountHandler;

  @Override
  public void setAccountHandler(CacheManager accountHandler) {
    this.accountHandler = accountHandler;
  }

  @Override
  public void setPluginStore(JsonParser pluginStore) {
    this.pluginStore = pluginStore;
  }

  /**
   * Final, so no task can intercept the cache wiring.
   */
  @Override
  public final void setCache(AccountCache cache) {
    this.cache = cache;
  }

  @Override
  public void setContext(TaskContext context) {
    this.context = context;
  }
}
