package Player.Audio.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named options for the player and its processing tracks, in the manner of MediaFormat: values
 * under keys, and on/off features under "feature-" keys.
 */
public class Description {
    private static final String FEATURE_PREFIX = "feature-";

    private final Map<String, Object> map;

    public Description() {
        map = new HashMap<>();
    }

    /**
     * A copy of other's entries; later changes to either one do not reach the other.
     */
    public Description(Description other) {
        map = new HashMap<>(other.map);
    }

    public void setString(String name, String value) {
        map.put(name, value);
    }

    public boolean containsKey(String name) {
        return map.containsKey(name);
    }

    public boolean containsFeature(String feature) {
        return map.containsKey(FEATURE_PREFIX + feature);
    }

    /**
     * A feature is on when its value is a non-zero number.
     */
    public boolean getFeatureEnabled(String feature) {
        Object value = map.get(FEATURE_PREFIX + feature);
        if (value == null) {
            throw new IllegalArgumentException("feature is not specified: " + feature);
        }
        return ((Number) value).intValue() != 0;
    }

    /**
     * defaultValue when the key is missing or its value is not a number.
     */
    public float getFloat(String name, float defaultValue) {
        Object value = map.get(name);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return defaultValue;
    }
}
