/*
 * Read-only view of a JSON object whose fields are looked up by name.
 */
package app.codec;

public interface JsonObject extends JsonValue {

	boolean hasField(String fieldName);

	JsonValue get(String fieldName);

}
