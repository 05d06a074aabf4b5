package app.cache.engine;

import com.velledex.utilities.exceptions.NotFoundException;

/** Resolves a numeric id from a name. */
public interface IdResolver {
  /**
   * Throws NotFoundException when the name has no id.
   */
  int resolveId(String name) throws NotFoundException;
}
