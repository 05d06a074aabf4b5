/*
 * Static helpers for JSON text and type mapping. escapeString backslash-escapes special characters
 * for use inside a JSON string literal, and typeOf classifies a Java class into a JsonType. The
 * typeOf tests are ordered and the first match wins, so moving a test changes results; for
 * example, String must come before the CharSequence check.
 */
package app.codec;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JsonUtils {

	/**
	 * Escapes backslash, double quote and the five control characters listed below, without adding
	 * surrounding quotes. Every other character is copied unchanged, including other control
	 * characters. For example, a tab becomes the two characters backslash and t. A null argument
	 * throws NullPointerException.
	 */
	public static String escapeString(String x) {
		String s = "";
		int leng = x.length();
		for (int i = 0; i < leng; i += 1) {
			char c = x.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				s = s + '\\' + c;
				break;
			case '\b':
				s = s + "\\b";
				break;
			case '\f':
				s = s + "\\f";
				break;
			case '\n':
				s = s + "\\n";
				break;
			case '\r':
				s = s + "\\r";
				break;
			case '\t':
				s = s + "\\t";
				break;
			default:
				s = s + c;
			}
		}

		return s;
	}

	/**
	 * Primitive and wrapper forms share one constant for byte, short and char, but get separate
	 * constants for boolean, int, long, double and float. A null class throws NullPointerException
	 * at the isPrimitive call.
	 */
	public static JsonType typeOf(Class<?> clzz) {
		/*
		 * java.lang primitives inc. String, Object return constants
		 */

		if (clzz == String.class) {
			return JsonType.STRING;

		} else if (clzz.isPrimitive()) {
			if (clzz == Boolean.TYPE) {
				return JsonType.BOOLEAN_PRIMITIVE;
			}

			if (clzz == Integer.TYPE) {
				return JsonType.NUMBER_PRIMITIVE_INTEGER;
			}

			if (clzz == Long.TYPE) {
				return JsonType.NUMBER_PRIMITIVE_LONG;
			}

			if (clzz == Byte.TYPE) {
				return JsonType.NUMBER_BYTE;
			}

			if (clzz == Short.TYPE) {
				return JsonType.NUMBER_SHORT;
			}

			if (clzz == Double.TYPE) {
				return JsonType.NUMBER_PRIMITIVE_DOUBLE;
			}
			if (clzz == Float.TYPE) {
				return JsonType.NUMBER_PRIMITIVE_FLOAT;
			}

			if (clzz == Character.TYPE) {
				return JsonType.CHAR;
			}

			// The only primitive not tested above is void, so it maps here.
			return JsonType.UNKNOWN;

		} else if (clzz == Boolean.class) {
			return JsonType.BOOLEAN;

		} else if (clzz == Integer.class) {
			return JsonType.NUMBER_INTEGER;

		} else if (clzz == Long.class) {
			return JsonType.NUMBER_LONG;

		} else if (clzz == Byte.class) {
			return JsonType.NUMBER_BYTE;

		} else if (clzz == Short.class) {
			return JsonType.NUMBER_SHORT;

		} else if (clzz == Double.class) {
			return JsonType.NUMBER_DOUBLE;
		} else if (clzz == Float.class) {
			return JsonType.NUMBER_FLOAT;
		} else if (clzz == BigDecimal.class) {
			return JsonType.NUMBER_BIG_DECIMAL;
		} else if (clzz == BigInteger.class) {
			return JsonType.NUMBER_BIG_INTEGER;
		}

		else if (clzz == Character.class) {
			return JsonType.CHAR;

		} else if (clzz == Enum.class) {
			// Enum.class itself and any declared enum type both map to ENUM.
			return JsonType.ENUM;

		} else if (clzz.isEnum()) {
			return JsonType.ENUM;

		} else if (clzz == Class.class) {
			return JsonType.CLASS;

		} else if (Map.class.isAssignableFrom(clzz)) {
			return JsonType.MAP;

		} else if (Collection.class.isAssignableFrom(clzz)) {
			if (List.class.isAssignableFrom(clzz)) {
				return JsonType.LIST;
			}
			return JsonType.COLLECTION;
		} else if (Date.class.isAssignableFrom(clzz)) {
			return JsonType.DATE;
		} else if (Calendar.class.isAssignableFrom(clzz)) {
			return JsonType.CALENDAR;
		} else if (File.class.isAssignableFrom(clzz)) {
			return JsonType.FILE;
		} else if (URL.class.isAssignableFrom(clzz)) {
			return JsonType.URL;
		} else if (URI.class.isAssignableFrom(clzz)) {
			return JsonType.URI;
		} else if (CharSequence.class.isAssignableFrom(clzz)) {
			return JsonType.CHARACTER_SEQUENCE;

		} else if (clzz.isArray()) {
			// Primitive types, component is primitive
			if (clzz.getComponentType().isPrimitive()) {
				if (clzz == byte[].class) {
					return JsonType.BYTE_ARRAY;
				}

				if (clzz == char[].class) {
					return JsonType.CHAR_ARRAY;
				}

				if (clzz == int[].class) {
					return JsonType.INT_PRIMITIVE_ARRAY;
				}

				if (clzz == long[].class) {
					return JsonType.LONG_PRIMITIVE_ARRAY;
				}

				if (clzz == boolean[].class) {
					return JsonType.BOOLEAN_PRIMITIVE_ARRAY;
				}

				if (clzz == double[].class) {
					return JsonType.DOUBLE_PRIMITIVE_ARRAY;
				}

				return JsonType.UNKNOWN;

			} else
			// Wrapper types, component is wrapper
			if (clzz == Byte[].class) {
				return JsonType.BYTE_ARRAY;
			}

			if (clzz == Integer[].class) {
				return JsonType.INT_ARRAY;
			}

			if (clzz == Long[].class) {
				return JsonType.LONG_ARRAY;
			}

			if (clzz == Boolean[].class) {
				return JsonType.BOOLEAN_ARRAY;
			}

			// Character sequence and Number in java.lang are Object classes
			if (clzz == String[].class) {
				return JsonType.STRING_ARRAY;
			}

			if (clzz == Double[].class) {
				return JsonType.DOUBLE_ARRAY;
			}

			// Heterogenous/nested arrays
			if (clzz == Object[][].class) {
				return JsonType.OBJECT_ARRAY_ARRAY;
			} else

			{
				return JsonType.OBJECT_ARRAY;
			}

		} else if (clzz instanceof Class<?>) {
			return JsonType.OBJECT;

		} else {
			return JsonType.UNKNOWN;
		}
	}

}
