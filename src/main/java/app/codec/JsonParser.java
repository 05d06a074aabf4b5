/*
 * Contract for turning JSON text into wrapped JSON trees, lists or bound Java objects, and for
 * serializing Java objects back to JSON text.
 */
package app.codec;

import java.util.LinkedList;
import java.util.List;

public interface JsonParser {

    <T> LinkedList<T> parseLinkedList (String jsonString, Class<T> clzz);

    <T> List<T> parseList (String jsonString, Class<T> clzz);

    JsonArray parseArray (String jsonString);

    JsonObject parseObject (String jsonString);

    String toJson (Object javaObject);

    <T> T parseInto (String jsonString, Class<T> javaClass);
}
