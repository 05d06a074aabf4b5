/*
 * Hands out one XStreamSerializer, built on the first getSerializer call and reused after that.
 */
package agent.console;

public class LazySerializerProvider
    implements SerializerProvider
{

    public KeyValueAccessor serializer;

    public LazySerializerProvider()
    {
        serializer = null;
    }

    public KeyValueAccessor getSerializer()
    {
        if (serializer == null)
        {
            serializer = new XStreamSerializer();
        }
        return serializer;
    }
}
