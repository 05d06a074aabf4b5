package app.account.lookup;

import com.velledex.common.config.MoboConfig;
import com.velledex.utilities.SimpleCallbackAPI;

/**
 * Implementations also receive config updates through callback.
 */
public interface IntSet extends SimpleCallbackAPI<MoboConfig> {


	/**
	 * Does this int set contain the given key?
	 */
	public boolean contains(int key);


	/**
	 * Adds the given int to this set.
	 */
	public void add(int key);

}
