/*
 * Wraps an org.json array so callers see it through the JsonArray interface. Each element read
 * turns the raw org.json value into a new wrapper of the matching kind: nested array, object or
 * scalar. The wrapper holds the element object taken from the array rather than a copy of it.
 */
package app.codec;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayImpl implements JsonArray {

    public final JSONArray array;

    public JsonArrayImpl(JSONArray array) {
        super();
        this.array = array;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean isScalar() {
        return false;
    }

    @Override
    public JsonValue get(int index) {
        try {
            // An out-of-range index makes org.json throw JSONException, and the catch below turns
            // that into a null return.
            Object o = array.get(index);

            if (o instanceof JSONArray) {
                return new JsonArrayImpl((JSONArray) o);
            } else if (o instanceof JSONObject) {
                return new JsonObjectImpl((JSONObject) o);
            } else {
                return new JsonScalarImpl(o);
            }
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public Iterator<JsonValue> iterator() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int size() {
        return array.length();
    }

}
