/*
 * Keeps a concurrent set of ints that callers add to and test, and that each MoboConfig callback
 * empties.
 */
package app.account.lookup;

import com.velledex.common.config.MoboConfig;

import java.util.concurrent.ConcurrentSkipListSet;

public class ConcurrentIntSet implements IntSet {

	/**
	 * A skip-list set allows concurrent reads and writes without locking; the ints are boxed.
	 */
	public final ConcurrentSkipListSet<Integer> values;

	public ConcurrentIntSet() {
		this.values = new ConcurrentSkipListSet<Integer>();
	}

	@Override
	public boolean contains(int key) {
		return values.contains(key);
	}

	// Any config update clears the set.
	@Override
	public void callback(MoboConfig data) {
		values.clear();
	}

	@Override
	public void add(int key) {
		values.add(key);
	}

}
