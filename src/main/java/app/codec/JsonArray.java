/*
 * Read-only view of a JSON array: indexed access and element count.
 */
package app.codec;

public interface JsonArray extends JsonValue, Iterable<JsonValue> {

	 JsonValue get(int index);

	 int size();
}
