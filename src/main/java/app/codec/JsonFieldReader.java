package app.codec;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Reads a JsonValue as container and delegates property reads into scalar reads
 */
public class JsonFieldReader {

    /**
     * Reads typed fields, turning a missing or non-scalar field into a checked NotFoundException.
     */
    public final JsonObject container;

    /**
     * Constructor for aggregating JsonScalar resources
     */
    public JsonFieldReader(JsonObject container) {
        super();
        this.container = container;
    }

    /**
     * Delegation
     * 
     * @throws NotFoundException if the field is missing or not a scalar
     */
    public boolean getBoolean(String propertyName) throws NotFoundException {
        JsonValue v = container.get(propertyName);

        // The null check covers fields absent from the object, since get returns null for them.
        if (v == null || !v.isScalar()) {
            throw new NotFoundException("No field named " + propertyName);
        }

        return ((JsonPrimitive) v).getBoolean();
    }

    /**
     * Delegation
     * 
     * @throws NotFoundException if the field is missing or not a scalar
     */
    public String getString(String propertyName) throws NotFoundException {
        JsonValue v = container.get(propertyName);

        if (v == null || !v.isScalar()) {
            throw new NotFoundException("No field named " + propertyName);
        }

        return ((JsonPrimitive) v).getString();
    }

}
