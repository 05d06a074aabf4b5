/*
 * Declares a cache key contract: a membership check for a key, and a store call that takes a long,
 * the key and a flag saying whether it was hit before.
 */
package app.net.connection;

public interface CacheIndex
{
  boolean contains(String key);

  void store(long arc4, String key, boolean previouslyHit);
}
