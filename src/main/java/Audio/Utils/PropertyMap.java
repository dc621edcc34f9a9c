/*
 * Stores string-list properties under upper-cased keys, so lookups ignore case, together with a
 * separate list of keys recorded as unsupported. Each key-taking method upper-cases the key before
 * touching map. insert appends to an existing list, while replace swaps in a whole new one. The
 * unsupported list lives in the PropertyMapPrivate holder d, which merge appends to and the copy
 * constructor shares.
 */
package Audio.Utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PropertyMap {

    private PropertyMapPrivate d = new PropertyMapPrivate();
    private SimplePropertyMap map = new SimplePropertyMap();


    public PropertyMap() {}

    /**
     * Non-empty keys go through insert, so keys differing only in case end up in one list; an
     * empty key is added to the unsupported list instead.
     */
    public PropertyMap(SimplePropertyMap map) {
        Iterator<Map.Entry<String, StringList>> It = map.entrySet().iterator();
        boolean not_empty;
        while (It.hasNext()) {
            Map.Entry<String, StringList> Pair = It.next();

            String key = Pair.getKey();
            StringList value = Pair.getValue();

            not_empty = !key.isEmpty();
            if (not_empty) {
                insert(key.toUpperCase(), value);
            } else {
                d.unsupported.append(key.toUpperCase());
            }

        }
    }

    /**
     * Keys are stored as given, without upper-casing, so an entry whose key contains lower-case
     * letters cannot be reached by the key-based methods.
     */
    public PropertyMap(Map<String, StringList> map) {
        this.map.putAll(map);
    }

    /**
     * Rebuilds the entries from otherMap's map, then takes otherMap's d object itself, so both
     * maps share one unsupported list.
     */
    public PropertyMap(PropertyMap otherMap) {
        this(otherMap.map);
        this.d = otherMap.d;
    }


    public boolean insert(String key, String value) {
        return insert(key, new StringList(value));
    }


    /**
     * A new key stores the given list object itself; an existing key gets the items appended to
     * the list already stored. Returns true in both cases.
     */
    public boolean insert(String key, StringList values) {
        String realKey = key.toUpperCase();
        StringList stringList = map.get(realKey);
        if (stringList == null) {
            map.put(realKey, values);
        } else {
            stringList.append(values);
        }
        return true;
    }

    public boolean replace(String key, StringList values) {
        String realKey = key.toUpperCase();
        map.remove(realKey);
        map.put(realKey, values);
        return true;
    }

    public boolean contains(String key) {
        return map.containsKey(key.toUpperCase());
    }


    public PropertyMap erase(String key) {
        String realKey = key.toUpperCase();
        map.remove(realKey);
        return this;
    }


    public PropertyMap erase(PropertyMap other) {
        for (Map.Entry<String, StringList> entry: other.map.entrySet())
            erase(entry.getKey());
        return this;
    }


    /**
     * Appends other's lists key by key through insert and adds other's unsupported keys to this
     * map's own list.
     */
    public PropertyMap merge(PropertyMap other) {
        for (Map.Entry<String, StringList> entry :other.map.entrySet())
            insert(entry.getKey(), entry.getValue());
        if (other.d.unsupported != null) {
            d.unsupported.append(other.d.unsupported);
        }

        return this;
    }

    public StringList value(String key, StringList defaultValue) {
        StringList value = map.get(key.toUpperCase());
        if (value != null) return value;
        else {
            return defaultValue;
        }
    }

    public StringList value(String key) {
        return map.get(key.toUpperCase());
    }


    /**
     * A missing key gets a new empty list stored under it, so items appended to the returned list
     * show up in the map.
     */
    public StringList index(String key) {
        StringList value = map.get(key.toUpperCase());
        if (value == null) {
            value = new StringList();
            map.put(key.toUpperCase(), value);
        }
        return value;
    }

    public void removeEmpty() {
        Iterator<Map.Entry<String, StringList>> It = map.entrySet().iterator();
        // Removal goes through the iterator, which avoids ConcurrentModificationException during
        // the scan.
        while (It.hasNext()) {
            Map.Entry<String, StringList> Pair = It.next();
            if (Pair.getValue().isEmpty()) {
                It.remove();
            }
        }
    }


    public StringList unsupportedData() {
        return d.unsupported;
    }

    public void addUnsupportedData(String key) {
        d.unsupported.append(key);
    }



    public Set<Map.Entry<String, StringList>> entrySet() {
        return map.entrySet();
    }

    public void clear() {
        map.clear();
    }



    /**
     * Returns the last value in HashMap iteration order, which is not insertion order; an empty
     * map throws ArrayIndexOutOfBoundsException for index -1.
     */
    public StringList end() {
        Collection<?> collection = map.values();
        Object[] array = collection.toArray();
        return (StringList) array[array.length - 1];
    }

    public static class PropertyMapPrivate {
        public StringList unsupported = new StringList();
    }
}
