/*
 * One callback method that receives a URL.
 */
package app.cache.storage;

public interface Callback2 {
  void onUrl(String url);
}
