package Audio;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a media format as key/value pairs, such as "mime". Codec lookups read it.
 */
public class FormatDescription {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Returns the value of key as a string, or null when the key is absent.
     */
    public final String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }
}
