/*
 * Binds JSON text, parsed with org.json, onto new Java objects by reflection. fromJson creates the
 * root instance and, for an object root, walks the declared fields of its class and superclasses.
 * It asks readFieldValue for each field that is not static, final or of an ignored name.
 * readFieldValue picks a converter from the field's JsonType, as given by JsonUtils.typeOf, and
 * nested objects, lists, maps and arrays recurse through populateObject, toList, toMap and
 * toComponentArray. When a key is absent or null, readFieldValue returns the value already on the
 * instance. Every bound class needs an accessible no-arg constructor, because each instance is
 * made with newInstance.
 */
package app.codec;

import com.velledex.agent.messaging.model.Account;
import com.velledex.utilities.logging.MoboLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;

public class JsonBinder {
    /**
     * Shared logger, used by getFallbackValue and the BigDecimal and BigInteger helpers to report
     * a lookup or conversion that fell back to a default.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(JsonBinder.class.getSimpleName());
    /**
     * Field names skipped in addition to static and final fields; isIgnoredField compares against
     * them by exact, case-sensitive equality.
     */
    public static final String[] IGNORED_FIELD_NAMES = {"shadow$_klass_", "shadow$_monitor_"};

    /**
     * Appends the class's own declared fields, then recurses into its superclass until
     * getSuperclass returns null, so subclass fields come before inherited ones. The list passed
     * in is mutated and also returned, so callers may use either. For an interface or for Object
     * the recursion stops at that level.
     */
    public static List<Field> collectDeclaredFields(List<Field> fields, Class<?> clazz) {
        fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
        if (clazz.getSuperclass() != null) {
            collectDeclaredFields(fields, clazz.getSuperclass());
        }
        return fields;
    }

    /**
     * Copies a JSON array into a boxed array whose element class depends on fieldType. The
     * primitive and boxed kind of a type share a case, so both yield boxed arrays; for example,
     * LONG_PRIMITIVE_ARRAY gives a Long[]. The array is created on the first element, so an empty
     * JSON array returns null rather than an empty array. An unmatched fieldType throws
     * IllegalStateException only when at least one element exists. readFieldValue calls it only
     * for STRING_ARRAY.
     */
    public final <T> Object[] toObjectArray(T instance, JSONArray jsonArray, Field field, JsonType fieldType) throws IllegalAccessException, JSONException {
        Object[] array = null;
        for (int index = 0; index < jsonArray.length(); index++) {
            switch (fieldType) {
                case LONG_PRIMITIVE_ARRAY:
                case LONG_ARRAY:
                    if (array == null) {
                        array = new Long[jsonArray.length()];
                    }
                    array[index] = jsonArray.getLong(index);
                    break;
                case INT_PRIMITIVE_ARRAY:
                case INT_ARRAY:
                    if (array == null) {
                        array = new Integer[jsonArray.length()];
                    }
                    array[index] = jsonArray.getInt(index);
                    break;
                case BOOLEAN_PRIMITIVE_ARRAY:
                case BOOLEAN_ARRAY:
                    if (array == null) {
                        array = new Boolean[jsonArray.length()];
                    }
                    array[index] = jsonArray.getBoolean(index);
                    break;
                case DOUBLE_PRIMITIVE_ARRAY:
                case DOUBLE_ARRAY:
                    if (array == null) {
                        array = new Double[jsonArray.length()];
                    }
                    array[index] = jsonArray.getDouble(index);
                    break;
                case STRING_ARRAY:
                    if (array == null) {
                        array = new String[jsonArray.length()];
                    }
                    array[index] = jsonArray.getString(index);
                    break;
                default:
                    throw new IllegalStateException("Unhandled type " + fieldType);
            }
        }
        return array;
    }

    /**
     * A field matching any of these checks is never written during binding, so a final field keeps
     * whatever its constructor or initializer set.
     */
    public final boolean isSkippedField(Field field) {
        return Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())|| isIgnoredField(field);
    }

    /**
     * Returns true only when the name equals one of IGNORED_FIELD_NAMES exactly.
     */
    public final boolean isIgnoredField(Field field) {
        for (String ignoredFieldName : IGNORED_FIELD_NAMES) {
            if (ignoredFieldName.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The instance argument is replaced by a fresh clazz.newInstance(), so clazz needs an
     * accessible no-arg constructor. Static, final and ignored-name fields are skipped here.
     */
    public final Object populateObject(JSONObject jsonObject, Object instance, Field field, Class<?> clazz) throws InstantiationException, IllegalAccessException, IOException, JSONException {
        instance = clazz.newInstance();
        // The fields come from the runtime class of the new instance, which is exactly clazz
        // because newInstance was called on it.
        List<Field> fields = new LinkedList<>();
        fields = collectDeclaredFields(fields, instance.getClass());
        for (Field objectField : fields) {
            objectField.setAccessible(true);
            if (isSkippedField(objectField)) {
                continue;
            }
            JsonType objectType = JsonType.UNKNOWN;
            Class objectTypeClass = objectField.getType();
            objectType = JsonUtils.typeOf(objectField.getType());
            objectField.setAccessible(true);
            // Object-typed fields are handled here rather than in readFieldValue. An absent or
            // null key therefore sets the field to null instead of keeping its current value, and
            // the alternate key from getJsonKeyName is not tried.
            if (objectType.equals(JsonType.OBJECT)) {
                if(jsonObject.isNull(objectField.getName())) {
                    objectField.set(instance, null);
                } else {
                    Object nestedInstance = objectTypeClass.newInstance();
                    // The cast requires the key to hold a JSON object; any other kind of value
                    // throws ClassCastException.
                    nestedInstance = populateObject((JSONObject) jsonObject.get(objectField.getName()), nestedInstance, objectField, objectField.getType());
                    objectField.set(instance, nestedInstance);
                }
            } else {
                // Every other type goes through readFieldValue, which returns the field's current
                // value when the key is missing.
                Object value = readFieldValue(jsonObject, instance, objectField, objectType);
                objectField.set(instance, value);
            }
        }
        return instance;
    }


    /**
     * Creates the result with clazz.newInstance() and then binds it according to the root
     * JsonType. OBJECT fills the fields from a JSON object, LIST appends the elements of a JSON
     * array, and any other type returns the new instance untouched. Any exception raised on the
     * way, including a JSON root of the wrong kind, reaches the outer catch and is rethrown
     * wrapped in a RuntimeException.
     */
    public <T> T fromJson(String jsonString, Class<T> clazz) {
        try {
            Field field;
            T instance = clazz.newInstance();
            JsonType rootType = JsonUtils.typeOf(clazz);
            switch (rootType) {
                case OBJECT:
                    try {
                        // nextValue reads the first JSON value in the text; the cast requires that
                        // value to be a JSON object.
                        JSONObject jsonRoot = (JSONObject) new JSONTokener(jsonString).nextValue();
                        List<Field> fields = new LinkedList<>();
                        fields = collectDeclaredFields(fields, clazz);
                        for (Field rootField : fields) {
                            rootField.setAccessible(true);
                            if (isSkippedField(rootField)) {
                                continue;
                            }
                            JsonType fieldType = JsonType.UNKNOWN;
                            fieldType = JsonUtils.typeOf(rootField.getType());
                            rootField.setAccessible(true);
                            Object value = null;
                            // Unlike in populateObject, object-typed root fields also go through
                            // readFieldValue, so an absent key keeps the field's current value
                            // there too.
                            value = readFieldValue(jsonRoot, instance, rootField, fieldType);
                            rootField.set(instance, value);
                        }
                        // The break sits inside the try and leaves the switch once every field is
                        // set. A failure inside the loop goes to the catch below instead, which
                        // wraps it in an IOException.
                        break;
                    } catch (Throwable t) {
                        throw new IOException(t);
                    }
                case LIST:
                    try {
                        JSONArray jsonRoot = (JSONArray) new JSONTokener(jsonString).nextValue();
                        // toList is given Object.class as the item type, so the generic type of
                        // this items field is never read; it is passed only because toList takes a
                        // Field. The cast of instance to List requires clazz to be a List type.
                        field = ListHolder.class.getDeclaredField("items");
                        ((List<Object>) instance).addAll(toList(jsonRoot, field, Object.class));
                    } catch (IllegalAccessException e) {
                        throw new IOException(e);
                    }
                    break;
                default:
                    break;
            }
            return instance;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns one field's converted value, choosing the converter by type. The field name is tried
     * first as the key. When that key is absent or null, the name from getJsonKeyName is tried,
     * and if that too is unusable the field's current value comes from getFallbackValue. Example:
     * an Account field _isActive with JSON {"active":true} is read from the key active. UNKNOWN
     * yields null, and the types marked not implemented throw UnsupportedOperationException.
     */
    public Object readFieldValue(JSONObject jsonOBJ, Object instance, Field field, JsonType type) throws IOException, IllegalAccessException, InstantiationException, JSONException {
        Object value = null;
        String fieldName = field.getName();
        try {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (jsonOBJ.isNull(fieldName)) {
                String jsonKeyName = getJsonKeyName(field);
                if (!fieldName.equals(jsonKeyName) && !jsonOBJ.isNull(jsonKeyName)) {
                    fieldName = jsonKeyName;
                } else {
                    return getFallbackValue(type, instance, field);
                }
            }
        } catch (Exception e) {
            // An exception thrown by the key lookup itself also falls back to the current value
            // instead of propagating.
            return getFallbackValue(type, instance, field);
        }
        switch (type) {
            case STRING:
                value = jsonOBJ.getString(fieldName);
                break;
            case NUMBER_FLOAT:
                // The boxed helpers return null when the value cannot be read as a number, so a
                // boxed field can end up null. The primitive helpers return zero in that case
                // instead.
                Double floatObject = getDoubleObject(jsonOBJ, fieldName);
                value = floatObject == null ? null : floatObject.floatValue();
                break;
            case NUMBER_DOUBLE:
                value = getDoubleObject(jsonOBJ, fieldName);
                break;
            case NUMBER_PRIMITIVE_FLOAT:
                // The double is narrowed to float, so precision beyond float range is lost.
                value = (float) getDouble(jsonOBJ, fieldName);
                break;
            case NUMBER_PRIMITIVE_DOUBLE:
                value = getDouble(jsonOBJ, fieldName);
                break;
            case NUMBER_BYTE:
                Integer byteObject = getIntegerObject(jsonOBJ, fieldName);
                // byteValue keeps only the low 8 bits, so an integer 300 becomes 44; the short
                // case below keeps 16 bits in the same way.
                value = byteObject == null ? null : byteObject.byteValue();
                break;
            case NUMBER_SHORT:
                Integer shortObject = getIntegerObject(jsonOBJ, fieldName);
                value = shortObject == null ? null : shortObject.shortValue();
                break;
            case NUMBER_INTEGER:
                value = getIntegerObject(jsonOBJ, fieldName);
                break;
            case NUMBER_PRIMITIVE_INTEGER:
                value = getInt(jsonOBJ, fieldName);
                break;
            case NUMBER_BIG_DECIMAL:
                // getBigDecimal never throws for unparsable text; it logs the problem and returns
                // zero.
                value = getBigDecimal(jsonOBJ, fieldName);
                break;
            case NUMBER_BIG_INTEGER:
                value = getBigInteger(jsonOBJ, fieldName);
                break;
            case BOOLEAN:
                value = getBooleanObject(jsonOBJ, fieldName);
                break;
            case BOOLEAN_PRIMITIVE:
                value = getBoolean(jsonOBJ, fieldName);
                break;
            case ENUM:
                // The JSON string must match an enum constant name exactly, or Enum.valueOf throws
                // IllegalArgumentException.
                value = toEnum(instance, jsonOBJ.getString(fieldName), field);
                break;
            case CLASS:
                value = field.getType().getName();
                break;
            case LIST:
                // A null item type makes toList read the element type from the field's generic
                // declaration.
                value = toList((JSONArray) jsonOBJ.get(fieldName), field, null);
                break;
            case MAP:
                // The cast requires a JSON object under the key; toMap takes the value class from
                // the field's second type argument.
                value = toMap((JSONObject) jsonOBJ.get(fieldName), field);
                break;
            case BYTE_ARRAY:
                throw new UnsupportedOperationException("Not implemented");
            case OBJECT_ARRAY:
                // Elements keep their parsed form, apart from JSON objects bound to the array's
                // component type.
                value = toComponentArray((JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case OBJECT_ARRAY_ARRAY:
                // Rows are built from nested JSON arrays, and their elements are kept exactly as
                // parsed.
                value = toObjectMatrix((JSONArray) jsonOBJ.get(fieldName));
                break;
            case INT_PRIMITIVE_ARRAY:
                value = toIntArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case INT_ARRAY:
                value = toIntegerObjectArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case LONG_PRIMITIVE_ARRAY:
                value = toLongArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case LONG_ARRAY:
                value = toLongObjectArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case BOOLEAN_PRIMITIVE_ARRAY:
                value = toBooleanArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case BOOLEAN_ARRAY:
                value = toBooleanObjectArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case DOUBLE_PRIMITIVE_ARRAY:
                value = toDoubleArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case DOUBLE_ARRAY:
                value = toDoubleObjectArray(instance, (JSONArray) jsonOBJ.get(fieldName), field);
                break;
            case STRING_ARRAY:
                // STRING_ARRAY goes through the generic toObjectArray, which returns null for an
                // empty JSON array. The typed helpers above return empty arrays instead.
                value = toObjectArray(instance, (JSONArray) jsonOBJ.get(fieldName), field, type);
                break;
            case OBJECT:
                // The nested object gets a fresh instance of the field type; the instance passed
                // in here is replaced inside populateObject.
                value = populateObject((JSONObject) jsonOBJ.get(fieldName), instance, field, field.getType());
                break;
            case UNKNOWN:
                break;
            case COLLECTION:
                throw new UnsupportedOperationException("Not implemented");
            case CHAR_ARRAY:
                throw new UnsupportedOperationException("Not implemented");
            case CHARACTER_SEQUENCE:
                throw new UnsupportedOperationException("Not implemented");
            case CHAR:
                throw new UnsupportedOperationException("Not implemented");
            case NUMBER_LONG:
                // Returns null when the value cannot be read as a long, matching the other boxed
                // helpers.
                value = getLongObject(jsonOBJ, fieldName);
                break;
            case NUMBER_PRIMITIVE_LONG:
                value = getLong(jsonOBJ, fieldName);
                break;
            case FILE:
                // The string is taken as a path without checking the file system.
                value = toFile(instance, jsonOBJ.getString(fieldName), field);
                break;
            case CALENDAR:
                // Calendar and Date values are read as epoch milliseconds. Calendar.getInstance
                // uses the default time zone and locale, which affect only how the instant is
                // presented.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(jsonOBJ.getLong(fieldName));
                value = cal;
                break;
            case DATE:
                value = new Date(jsonOBJ.getLong(fieldName));
                break;
            case URL:
                // The value is read as a string and parsed into a URL or URI object.
                value = new java.net.URL(jsonOBJ.get(fieldName).toString());
                break;
            case URI:
                // URI.create throws IllegalArgumentException on malformed text, whereas the URL
                // constructor above throws MalformedURLException, which is an IOException.
                value = java.net.URI.create(jsonOBJ.get(fieldName).toString());
                break;
            default:
                // throwUnsupportedType always throws, so value is never returned from this branch.
                throwUnsupportedType(type, instance);
        }
        return value;
    }

    /**
     * Returns the field's current value on instance. The lookup uses getDeclaredField on the
     * field's declaring class. If it is not found, or when access fails, the primitive default
     * for type is returned.
     */
    public final Object getFallbackValue(JsonType type, Object instance, Field field) {
        // The default is computed first so that both failure paths can return it; it is null for
        // every non-primitive type.
        Object ret = getPrimitiveDefault(type);
        Field instanceField;
        try {
            instanceField = field.getDeclaringClass().getDeclaredField(field.getName());
        } catch (NoSuchFieldException e) {
            LOG.warn("returnDefaultValue NoSuchFieldException field={}, class={}", field.getName(), instance.getClass());
            return ret;
        }
        // Access is opened so that private fields can be read.
        instanceField.setAccessible(true);
        try {
            // In fromJson and populateObject the instance was just created, so this is the value
            // left by its constructor or field initializers.
            return instanceField.get(instance);
        } catch (IllegalAccessException e) {
            LOG.warn("returnDefaultValue IllegalAccessException field={}, class={}", instanceField.getName(), instance.getClass());
            return ret;
        }
    }

    /**
     * Returns the Java default for primitive scalars and an empty array for primitive array types,
     * boxed as Object. Every other JsonType falls through the switch and returns null.
     */
    public final Object getPrimitiveDefault(JsonType type) {
        Object ret = null;
        switch (type) {
            case BOOLEAN_PRIMITIVE:
                ret = false;
                break;
            case INT_PRIMITIVE_ARRAY:
                ret = new int[0];
                break;
            case LONG_PRIMITIVE_ARRAY:
                ret = new long[0];
                break;
            case BOOLEAN_PRIMITIVE_ARRAY:
                ret = new boolean[0];
                break;
            case DOUBLE_PRIMITIVE_ARRAY:
                ret = new double[0];
                break;
            case NUMBER_PRIMITIVE_FLOAT:
                ret = 0f;
                break;
            case NUMBER_PRIMITIVE_DOUBLE:
                ret = 0d;
                break;
            case NUMBER_PRIMITIVE_INTEGER:
                ret = 0;
                break;
            case NUMBER_PRIMITIVE_LONG:
                ret = 0l;
                break;
        }
        return ret;
    }

    // Account fields carry a leading "_" (or "_is") that the JSON key lacks.
    public final String getJsonKeyName(Field field) {
        String name = field.getName();
        // Only fields declared directly on Account are renamed; fields it inherits have another
        // declaring class and keep their own names.
        if (Account.class.equals(field.getDeclaringClass())) {
            if (name.startsWith("_is")) {
                // After dropping "_is", the first remaining letter is lowercased, so _isVerified
                // becomes Verified and then verified.
                name = name.substring(3);
                name = name.substring(0, 1).toLowerCase() + name.substring(1);
            } else if (name.startsWith("_")) {
                // A single leading underscore is removed, so _name becomes name.
                name = name.substring(1);
            }
        }
        return name;
    }

    public final void throwUnsupportedType(JsonType type, Object instance) {
        // The message names both the type and the class of the instance being bound, which helps
        // trace the failing field.
        throw new IllegalStateException(String.format("Unsupported type: %s (%s)", type, instance.getClass().getName()));
    }

    /**
     * Builds a jagged array in which each row has the length of its own inner array; for example,
     * [[1,2],[3]] gives rows of length 2 and 1. Every row must be a JSON array, or the cast throws
     * ClassCastException. Elements stay as org.json parsed them, so nested objects remain
     * JSONObject.
     */
    public final Object[][] toObjectMatrix(JSONArray jsonArray) throws JSONException {
        Object[][] matrix = new Object[jsonArray.length()][];
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONArray inner = (JSONArray) jsonArray.get(index);
            matrix[index] = new Object[inner.length()];
            for (int innerIndex = 0; innerIndex < inner.length(); innerIndex++) {
                matrix[index][innerIndex] = inner.get(innerIndex);
            }
        }
        return matrix;
    }

    // Elements are kept as parsed, except that a JSON object is bound as a new component type
    // instance. An empty JSON array returns null, as in toObjectArray.
    private Object[] toComponentArray(JSONArray jsonArray, Field field) throws JSONException, InstantiationException, IllegalAccessException, IOException {
        if (jsonArray.length() == 0) {
            return null;
        }
        Class<?> componentType = field.getType().getComponentType();
        // Array.newInstance uses the declared component type, so storing an element of a different
        // class, such as a string into a numeric array, throws ArrayStoreException.
        Object[] array = (Object[]) Array.newInstance(componentType, jsonArray.length());
        for (int index = 0; index < jsonArray.length(); index++) {
            Object element = jsonArray.get(index);
            // When the component type is Object, JSON objects are kept as JSONObject rather than
            // bound.
            if (element instanceof JSONObject && !Object.class.equals(componentType)) {
                element = populateObject((JSONObject) element, null, field, componentType);
            }
            array[index] = element;
        }
        return array;
    }

    /**
     * A value that is already a BigDecimal is returned as is; any other value is parsed from its
     * string form, so a parsed 1.5 becomes BigDecimal 1.5. get throws JSONException for a missing
     * key, and readFieldValue calls this only after checking that the key is present.
     */
    public final BigDecimal getBigDecimal(JSONObject jsonOBJ, String field) throws JSONException {
        Object value = jsonOBJ.get(field);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else {
            try {
                return new BigDecimal(value.toString());
            } catch (Exception e) {
                LOG.error("JSONObject[{}] could not be converted to BigDecimal.", field);
                return new BigDecimal(0);
            }
        }
    }

    /**
     * Parsing goes through the string form, so a fractional value such as 2.5 does not parse; it
     * is logged and becomes zero.
     */
    public final BigInteger getBigInteger(JSONObject jsonOBJ, String field) throws JSONException {
        Object value = jsonOBJ.get(field);
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        } else {
            try {
                return new BigInteger(value.toString());
            } catch (Exception e) {
                LOG.error("JSONObject[{}] could not be converted to BigInteger.", field);
                return BigInteger.valueOf(0);
            }
        }
    }

    /**
     * The array is sized up front, so an empty JSON array yields an empty Boolean[]. An element
     * that getBoolean cannot convert throws JSONException, which propagates.
     */
    public final <T> Boolean[] toBooleanObjectArray(T instance, JSONArray jsonArray, Field field) throws JSONException, IllegalAccessException {
        Boolean[] array = new Boolean[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getBoolean(index);
        }
        return array;
    }

    /**
     * Returns null instead of throwing when the key is missing or the value is not a boolean, so
     * absence and bad input look the same to the caller.
     */
    public final Boolean getBooleanObject(JSONObject jsonOBJ, String field) {
        Boolean val = null;
        try {
            val = jsonOBJ.getBoolean(field);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Fills a primitive array of the same length as the JSON array; a non-boolean element throws
     * JSONException.
     */
    public final <T> boolean[] toBooleanArray(T instance, JSONArray jsonArray, Field field) throws JSONException, IllegalAccessException {
        boolean[] array = new boolean[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getBoolean(index);
        }
        return array;
    }


    /**
     * Returns false when the key is missing or unreadable, so a failed read cannot be told apart
     * from a stored false.
     */
    public final boolean getBoolean(JSONObject jsonOBJ, String field) {
        boolean val = false;
        try {
            val = jsonOBJ.getBoolean(field);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Unlike toObjectArray, this sizes the array from the JSON length, so an empty input gives an
     * empty Double[] rather than null.
     */
    public final <T> Double[] toDoubleObjectArray(T instance, JSONArray jsonArray, Field field) throws JSONException, IllegalAccessException {
        Double[] array = new Double[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getDouble(index);
        }
        return array;
    }

    /**
     * Swallows JSONException and returns null, which readFieldValue stores as is for Double
     * fields.
     */
    public final Double getDoubleObject(JSONObject jsonOBJ, String field) {
        Double val = null;
        try {
            val = jsonOBJ.getDouble(field);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Each element goes through getDouble, and the first one that fails to convert aborts the
     * whole array with JSONException.
     */
    public final <T> double[] toDoubleArray(T instance, JSONArray jsonArray, Field field) throws JSONException, IllegalAccessException {
        double[] array = new double[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getDouble(index);
        }
        return array;
    }

    /**
     * Returns 0.0 on any JSONException, so a missing key and a stored zero give the same result.
     */
    public final double getDouble(JSONObject jsonOBJ, String field) {
        double val = 0.0;
        try {
            val = jsonOBJ.getDouble(field);
        } catch (JSONException e) {
        }
        return val;
    }


    /**
     * A null value gives null. Otherwise the field's own type must be an enum, and value must
     * equal a constant's name exactly.
     */
    public final Enum toEnum(Object instance, String value, Field field) throws IllegalAccessException, InstantiationException {
        if (value == null) {
            return null;
        }
        return Enum.valueOf((Class<Enum>) field.getType(), value);
    }

    /**
     * Wraps the path without touching the file system, so the file need not exist; a relative path
     * resolves against the working directory when the File is used.
     */
    public final <T> File toFile(T instance, String filePath, Field field) throws IllegalAccessException {
        return new File(filePath);
    }

    /**
     * The result is sized from the JSON length; an element that getInt cannot read throws
     * JSONException, which propagates.
     */
    public final <T> Integer[] toIntegerObjectArray(T instance, JSONArray jsonArray, Field field) throws IllegalAccessException, JSONException {
        Integer[] array = new Integer[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getInt(index);
        }
        return array;
    }

    /**
     * Returns null instead of throwing, which lets boxed Integer, Short and Byte fields stay null
     * on unreadable input.
     */
    public final Integer getIntegerObject(JSONObject jsonOBJ, String field) {
        Integer val = null;
        try {
            val = jsonOBJ.getInt(field);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Fills a primitive int array element by element; the lengths always match the JSON array.
     */
    public final <T> int[] toIntArray(T instance, JSONArray jsonArray, Field field) throws IllegalAccessException, JSONException {
        int[] array = new int[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getInt(index);
        }
        return array;
    }

    /**
     * Returns 0 on any JSONException, giving primitive int fields a value even for unreadable
     * input.
     */
    public final int getInt(JSONObject jsonOBJ, String field) {
        int val = 0;
        try {
            val = jsonOBJ.getInt(field);
        } catch (JSONException e) {
        }
        return val;
    }


    /**
     * Builds an ArrayList from jsonArray; object elements are bound as itemType instances and
     * plain values are converted by their own runtime type. When itemType is null it comes from
     * the field's first generic type argument, e.g. Integer for List<Integer>, or Object for a raw
     * List. That argument must be a plain class because it is cast to Class. A null jsonArray
     * yields an empty list.
     */
    public ArrayList<Object> toList(JSONArray jsonArray, Field field, Class itemType) throws JSONException, InstantiationException, IllegalAccessException, IOException {
        field.setAccessible(true);
        if (itemType == null) {
            Type genericType = field.getGenericType();
            if (genericType instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) genericType;
                itemType = (Class) parameterizedType.getActualTypeArguments()[0];
            } else {
                itemType = Object.class;
            }
        }
        JsonType listValueType = JsonUtils.typeOf(itemType);
        ArrayList<Object> list = new ArrayList<Object>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = null;
                // Only elements that are not plain values instantiate itemType, so the item type
                // needs an accessible no-arg constructor only for those.
                if (jsonArray.get(i) instanceof JSONObject) {
                    // A JSON object element is bound as a new itemType instance.
                    list.add(populateObject((JSONObject) jsonArray.get(i), value, field, itemType));
                } else {
                    // For a plain value the element's own runtime class selects the getter, so
                    // itemType plays no part in how such values are converted.
                    listValueType = JsonUtils.typeOf(jsonArray.get(i).getClass());
                    // Cases are JsonType ordinals, grouped by the JSONArray getter they use.
                    switch (listValueType.ordinal()) {
                        case 31:
                        case 32:
                            value = jsonArray.getBoolean(i);
                            break;
                        case 21:
                        case 27:
                            value = jsonArray.getInt(i);
                            break;
                        case 22:
                        case 28:
                            value = jsonArray.getLong(i);
                            break;
                        case 17:
                            value = jsonArray.getString(i);
                            break;
                        case 24:
                        case 30:
                            value = jsonArray.getDouble(i);
                            break;
                        default:
                            // A value whose type matches none of the cases is replaced by a fresh
                            // itemType instance instead of being kept.
                            value = itemType.newInstance();
                            break;
                    }
                    list.add(value);
                }
            }
        }
        return list;
    }


    /**
     * Sized from the JSON length, so an empty input gives an empty Long[]; an unreadable element
     * throws JSONException.
     */
    public final <T> Long[] toLongObjectArray(T instance, JSONArray jsonArray, Field field) throws JSONException, IllegalAccessException {
        Long[] array = new Long[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getLong(index);
        }
        return array;
    }

    /**
     * Returns null instead of throwing when the key is missing or not readable as a long.
     */
    public final Long getLongObject(JSONObject jsonOBJ, String field) {
        Long val = null;
        try {
            val = jsonOBJ.getLong(field);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Fills a primitive long array of the same length as the JSON array; the first unreadable
     * element aborts it with JSONException.
     */
    public final <T> long[] toLongArray(T instance, JSONArray jsonArray, Field field) throws JSONException, IllegalAccessException {
        long[] array = new long[jsonArray.length()];
        for (int index = 0; index < jsonArray.length(); index++) {
            array[index] = jsonArray.getLong(index);
        }
        return array;
    }

    /**
     * Returns 0 on any JSONException, so primitive long fields always receive a number.
     */
    public final long getLong(JSONObject jsonOBJ, String field) {
        long val = 0l;
        try {
            val = jsonOBJ.getLong(field);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Builds a HashMap keyed by the JSON object's keys, which stay strings; HashMap keeps no key
     * order. The value class is the field's second generic type argument, e.g. Foo for Map<String,
     * Foo>, or Object for a raw Map, and it must be a plain class because it is cast to Class.
     */
    public final Map<Object, Object> toMap(JSONObject jsonObject, Field field) throws JSONException, InstantiationException, IllegalAccessException, IOException {
        Class mapValueClass = Object.class;
        Type genericType = field.getGenericType();
        if (genericType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genericType;
            mapValueClass = (Class) parameterizedType.getActualTypeArguments()[1];
        }
        Map<Object, Object> map = new HashMap<Object, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object jsonValue = jsonObject.get(key);
            // A nested object is bound as a new value class instance (kept as parsed for Object)
            // and a nested array as a list. Any other value whose type has no matching case is
            // stored as a fresh value class instance, which needs an accessible no-arg constructor.
            Object valueObj = null;
            if (jsonValue instanceof JSONObject) {
                valueObj = Object.class.equals(mapValueClass) ? jsonValue : populateObject((JSONObject) jsonValue, null, field, mapValueClass);
            } else if (jsonValue instanceof JSONArray) {
                // Nested arrays become lists of loosely typed elements, because Object.class is
                // passed as the item type.
                valueObj = toList((JSONArray) jsonValue, field, Object.class);
            }
            // This switch runs after the object and array handling. A matching case overwrites
            // valueObj with the raw JSON value, while the default keeps any value already built
            // and creates one only when none exists.
            JsonType mapValueType = JsonUtils.typeOf(jsonValue.getClass());
            // Cases are JsonType ordinals of the plain JSON value types kept as they are.
            switch (mapValueType.ordinal()) {
                case 31:
                case 32:
                    valueObj = jsonValue;
                    break;
                case 21:
                case 27:
                    valueObj = jsonValue;
                    break;
                case 22:
                case 28:
                    valueObj = jsonValue;
                    break;
                case 17:
                    valueObj = jsonValue;
                    break;
                case 24:
                case 30:
                    valueObj = jsonValue;
                    break;
                default:
                    if (valueObj == null) {
                        valueObj = mapValueClass.newInstance();
                    }
                    break;
            }
            map.put(key, valueObj);
        }
        return map;
    }

}
