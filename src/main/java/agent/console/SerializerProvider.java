/*
 * Supplies a KeyValueAccessor, such as the lazily built XStreamSerializer.
 */
package agent.console;

public interface SerializerProvider
{

    public abstract KeyValueAccessor getSerializer();
}
