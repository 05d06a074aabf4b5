/*
 * Converts JSON text into wrapped trees, typed lists or bound Java objects, and Java objects into
 * JSON text. The list methods tokenize the text, require a top-level array and pass the elements
 * to JsonBinder. parseLinkedList gets its result by calling parseList on the same string and
 * copying the items. Most failures are logged with the input passed through LogUtils.maskSensitive
 * and rethrown wrapped in RuntimeException. Null input to toJson or parseInto returns null.
 */
package app.codec;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;

/**
 * Parsing and serialization of ASCII Json strings.
 *
 */
public class JsonParserImpl implements JsonParser {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(JsonParserImpl.class.getSimpleName());

    /**
     * Parses jsonString (ASCII encoded) to LinkedList of T
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> LinkedList<T> parseLinkedList(String jsonString, Class<T> javaClass) {

        LOG.debug("JsonTokenerJsonParser - parseJsonLinkedList ");
        try {

            // : parse as JSONArray
            JSONTokener tokener = new JSONTokener(jsonString);
            // Only the first JSON value in the text is read; anything after it is not examined
            // here.
            Object arObj = tokener.nextValue();

            if (arObj == null) {
                return new LinkedList<>();
            }

            // A non-array top level, e.g. an object, throws here and is caught below, so the
            // caller gets a RuntimeException whose cause is this one.
            if (!(arObj instanceof JSONArray)) {
                throw new RuntimeException("Not an array.");
            }

            JSONArray ar = (JSONArray) arObj;

            // An empty array returns an empty list before any binding work.
            if (ar.length() < 1) {
                return new LinkedList<>();
            }

            List<JSONTokener> tokens = new ArrayList<>(ar.length());

            // : delegate to parseList for the java objects
            List<T> javaObjects = parseList(jsonString, javaClass);

            if ((javaObjects == null) || javaObjects.isEmpty()) {
                return new LinkedList<>();
            }

            LinkedList<T> javaLinkedList = new LinkedList<>();

            // Copies the items in the order parseList returned them.
            for (int i = 0; i < javaObjects.size(); i++) {
                javaLinkedList.add(i, javaObjects.get(i));
            }

            return javaLinkedList;

        } catch (JSONException | RuntimeException e) {
            LOG.error("JsonTokenerJsonParser - parseJsonLinkedList<T> - " + LogUtils.maskSensitive(jsonString),
                    e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses jsonString (ASCII encoded) to List of T
     *
     * @param jsonString
     *            ASCII encoded.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> parseList(String jsonString, Class<T> javaClass) {

        LOG.debug("JsonTokenerJsonParser - parseJsonList<T> start - {}", LogUtils.maskSensitive(jsonString));
        try {

            // : parse as JSONArray
            JSONTokener tokener = new JSONTokener(jsonString);
            Object arObj = tokener.nextValue();

            if (arObj == null) {
                return new ArrayList<>();
            }

            if (!(arObj instanceof JSONArray)) {
                throw new RuntimeException("Not an array.");
            }

            JSONArray ar = (JSONArray) arObj;

            if (ar.length() < 1) {
                return new ArrayList<>();
            }

            List<JSONTokener> tokens = new ArrayList<>(ar.length());

            // : bind the array elements into java objects
            JsonBinder binder = new JsonBinder();
            // The items field of ListHolder is looked up by reflection on every call and passed to
            // JsonBinder with the element class. The result is cast to List without checking
            // element types.
            List<T> javaObjects = (List) binder.toList(ar, ListHolder.class.getDeclaredField("items"), javaClass);

            LOG.debug("JsonTokenerJsonParser - parseJsonList<T> end - {}", LogUtils.maskSensitive(jsonString));
            return javaObjects;

        } catch (JSONException | RuntimeException | IllegalAccessException | InstantiationException | NoSuchFieldException | IOException e) {
            LOG.error("JsonTokenerJsonParser - parseJsonList<T> - " + LogUtils.maskSensitive(jsonString),
                    e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses jsonString (ASCII encoded) to JsonArray
     */
    @Override
    public JsonArray parseArray(String jsonString) {

        LOG.debug("JsonTokenerJsonParser - parseJsonArray ");
        try {
            // The JSONArray constructor rejects text that does not start as an array by throwing
            // JSONException, which is wrapped below.
            JSONArray ar = new JSONArray(jsonString);

            JsonArray j = new JsonArrayImpl(ar);

            return j;
        } catch (JSONException e) {
            LOG.error("JsonTokenerJsonParser - parseJsonArray<T> - " + LogUtils.maskSensitive(jsonString),
                    e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses jsonString (ASCII encoded) to JsonObject
     */
    @Override
    public JsonObject parseObject(String jsonString) {

        LOG.debug("JsonTokenerJsonParser - parseJson(String) ");

        try {

            // Text that does not start as a JSON object makes this constructor throw
            // JSONException.
            JSONObject obj = new JSONObject(jsonString);
            JsonValue j = new JsonObjectImpl(obj);
            return (JsonObject) j;

        } catch (JSONException e) {
            LOG.error("JsonTokenerJsonParser - parseJson(String) - " + LogUtils.maskSensitive(jsonString),
                    e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes javaObject to a Json string
     */
    @Override
    public String toJson(Object javaObject) {

        LOG.debug("JsonTokenerJsonParser - writeValueAsString start");

        // Null input returns Java null, not the JSON literal null.
        if (javaObject == null) {
            return null;
        }
        JsonWriter writer = new JsonWriter();
        String json;
        try {
            // Only IOException from JsonWriter is caught and wrapped; unchecked exceptions pass
            // through unlogged.
            json = writer.toJson(javaObject);
        } catch (IOException e) {
            LOG.error("JsonTokenerJsonParser - writeValueAsString<T>", e);
            throw new RuntimeException(e);
        }
        LOG.debug("JsonTokenerJsonParser - writeValueAsString end ");
        return json;
    }

    /**
     * Parses jsonString (ASCII encoded) to javaClass
     */
    @Override
    public <T> T parseInto(String jsonString, Class<T> javaClass) {

        LOG.debug("JsonTokenerJsonParser - parseJsonObject<T>  - {}", LogUtils.maskSensitive(jsonString));

        // Null returns early. Any other input goes straight to JsonBinder with no catch here, so
        // its exceptions reach the caller unwrapped.
        if (jsonString == null) {
            return null;
        }

        return new JsonBinder().fromJson(jsonString, javaClass);
    }
}
