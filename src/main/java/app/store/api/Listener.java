package app.store.api;

/**
 * Listen to state changes
 */
public interface Listener<T> {

  /**
   * Handle object creation
   */
  void onCreate(T creation);

  /**
   * Handle object deletion
   */
  void onDelete(T deletion);

  /**
   * Handle object update
   */
  void onUpdate(T update);
}
