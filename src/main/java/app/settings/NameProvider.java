package app.settings;

import java.util.List;

/**
 * Supplies a set of names (such as the permissions a part needs).
 */
public interface NameProvider {
	List<String> getNames();
}
