/*
 * Wraps an org.json object behind the JsonObject interface. A missing field yields false or null
 * instead of an exception, and each field value is wrapped according to its kind.
 */
package app.codec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectImpl implements JsonObject {

	public JSONObject jsonObj;

	public JsonObjectImpl(JSONObject jsonObj) {
		super();
		this.jsonObj = jsonObj;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public boolean isScalar() {
		return false;
	}

	@Override
	public boolean hasField(String fieldName) {
		try {
			// org.json throws JSONException for an absent key, so a missing field reaches the
			// catch and returns false.
			return jsonObj.get(fieldName) != null;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public JsonValue get(String fieldName) {
		try {
			// A JSON null comes back as org.json's NULL sentinel, not Java null, so it falls
			// through to the scalar branch.
			Object o = jsonObj.get(fieldName);

			if (o == null) {
				return null;
			}

			if (o instanceof JSONObject) {
				return new JsonObjectImpl((JSONObject) o);
			}

			if (o instanceof JSONArray) {
				return new JsonArrayImpl((JSONArray) o);
			}

			return new JsonScalarImpl(o);

		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString(){
		return jsonObj.toString();
	}

}
