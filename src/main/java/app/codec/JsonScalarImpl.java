/*
 * Holds one raw scalar and the JsonType of its runtime class, computed once at construction, so
 * the value must be non-null.
 */
package app.codec;

public class JsonScalarImpl implements JsonPrimitive {

    public Object value;
    public JsonType type;

    public JsonScalarImpl(Object value) {
        super();
        this.value = value;
        this.type = JsonUtils.typeOf(value.getClass());
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean isScalar() {
        return true;
    }

    public boolean isInteger() {
        // True only for a boxed Integer; a Long value gives false, and getInt then returns 0.
        return type.equals(JsonType.NUMBER_INTEGER);
    }

    @Override
    public String getString() {
        return value.toString();
    }

    @Override
    public int getInt() {
        if (isInteger()) {
            return (((Integer) value).intValue());
        }
        // please check the type first
        return 0;
    }

    /**
     * True only when the text is exactly true, e.g. Boolean.TRUE or the string true; TRUE or 1
     * give false.
     */
    @Override
    public boolean getBoolean() {
        // JSON booleans arrive as Boolean, string values as String
        return value.toString().equals("true");
    }

}
