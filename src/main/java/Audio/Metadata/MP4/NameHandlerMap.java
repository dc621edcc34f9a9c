/*
 * Maps item names to handler kinds and adds a lookup that falls back to a given default.
 */
package Audio.Metadata.MP4;

import java.util.HashMap;

public class NameHandlerMap extends HashMap<String, ItemHandlerType> {
    public ItemHandlerType value(Object key, ItemHandlerType defaultValue) {
        ItemHandlerType v;
        // A key mapped to null is treated like a missing key and also yields the default.
        return (v = super.get(key)) != null ? v : defaultValue;
    }
}
