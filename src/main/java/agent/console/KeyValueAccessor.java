/*
 * Contract for registering typed keys with defaults and converting values to and from strings.
 */
package agent.console;

public interface KeyValueAccessor {
  void register(String key, Class type, String defaultValue);
  Object deserialize(String serialized);
  String serialize(Object object);
}
