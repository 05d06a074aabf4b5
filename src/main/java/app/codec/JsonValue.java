/*
 * Common root of JSON values; callers test these flags before casting to a subtype.
 */
package app.codec;

public interface JsonValue {

	boolean isContainer();
	boolean isScalar();

}
