/*
 * A HashMap from names to Variants. Its insert overloads wrap each primitive, string or container
 * value in a new Variant before storing it, and value reads an entry back.
 */
package Audio.Utils;

import java.util.HashMap;

public class VariantMap extends HashMap<String, Variant> {
    /**
     * Returns null for an absent key rather than an empty Variant.
     */
    public Variant value(Object key) {
        return super.get(key);
    }

    /**
     * Like HashMap.put, each insert returns the Variant previously stored under key, or null if
     * there was none.
     */
    public Variant insert(String key, boolean value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, int value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, long value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, double value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, String value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, StringList value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, ByteVector value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, ByteVectorList value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, VariantList value) {
        return super.put(key, new Variant(value));
    }

    public Variant insert(String key, VariantMap value) {
        return super.put(key, new Variant(value));
    }
}
