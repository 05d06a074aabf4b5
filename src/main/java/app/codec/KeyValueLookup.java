/*
 * Reads a boolean or string from a JsonObject through a fresh JsonFieldReader, returning the
 * caller's default when the key is absent.
 */
package app.codec;

import com.velledex.utilities.exceptions.NotFoundException;

public class KeyValueLookup {
    public static boolean getBoolean(JsonObject object, String key, boolean anyDefault) {
        JsonFieldReader reader = new JsonFieldReader(object);
        try {
            return reader.getBoolean(key);
        }
        catch (NotFoundException e) {
            return anyDefault;
        }
    }

    public static String getString(JsonObject object, String key, String anyDefault) {
        JsonFieldReader reader = new JsonFieldReader(object);
        try {
            return reader.getString(key);
        }
        catch (NotFoundException e) {
            return anyDefault;
        }
    }
}
