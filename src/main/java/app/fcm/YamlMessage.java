/*
 * Extracts the YAML path from a scalar JSON value. An object or array leaves the path null, and a
 * number becomes its toString text.
 */
package app.fcm;

import app.codec.JsonPrimitive;
import app.codec.JsonValue;

public class YamlMessage {
    public String yamlPath;

    public YamlMessage(JsonValue yamlMessage) {
        if (yamlMessage.isScalar()) {
            setYamlPath(((JsonPrimitive) yamlMessage).getString());
        }
    }

    public String getYamlPath() {
        return this.yamlPath;
    }

    public void setYamlPath(String yamlPath) {
        this.yamlPath = yamlPath;
    }
}
