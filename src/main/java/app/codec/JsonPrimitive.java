/*
 * A JSON scalar read back as text, an int or a boolean.
 */
package app.codec;

public interface JsonPrimitive extends JsonValue {

	String getString();

	int getInt();

	boolean getBoolean();
}
