/*
 * String-keyed map of mixed values, used as page data. The put methods box primitives into the
 * HashMap. The typed getters unbox with a cast and fall back to a default when the key is missing
 * or the cast throws. The copy constructor copies under a lock on the source bundle; the other
 * methods take no lock.
 */
package UI.ActivityPage;

import java.util.HashMap;

/**
 * 捆绑数据
 */
public class Bundle {
    HashMap<String, Object> Map = null;

    public Bundle(int Capacity) {
        // A capacity of zero or less falls back to HashMap's default size.
        Map = (Capacity > 0) ? new HashMap<String, Object>(Capacity) : new HashMap<String, Object>();
    }

    public Bundle(Bundle Bundle) {
        if (Bundle == null) {
            Map = new HashMap<String, Object>();
        } else {
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (Bundle) {
                // Shallow copy: the new map holds the same value objects as the source.
                Map = new HashMap<String, Object>(Bundle.Map);
            }
        }
    }

    public Bundle() {
        this(0);
    }

    public void Remove() {
        // Calling Remove with no key empties the whole bundle.
        Map.clear();
    }

    public void Remove(String Key) {
        Map.remove(Key);
    }

    public void PutAll(Bundle Bundle) {
        if (Bundle == null) {
            return;
        } else {
            Map.putAll(Bundle.Map);
        }
    }

    public void PutAll(HashMap<String, Object> $Map) {
        if ($Map == null) {
            return;
        } else {
            Map.putAll($Map);
        }
    }

    public void PutInt(String Key, int Value) {
        Map.put(Key, Value);
    }

    public void PutLong(String Key, long Value) {
        Map.put(Key, Value);
    }

    public void PutShort(String Key, short Value) {
        Map.put(Key, Value);
    }

    public void PutFloat(String Key, float Value) {
        Map.put(Key, Value);
    }

    public void PutDouble(String Key, double Value) {
        Map.put(Key, Value);
    }

    public void PutString(String Key, String Value) {
        Map.put(Key, Value);
    }

    public Object Get(String Key) {
        return Map.get(Key);
    }

    public int GetInt(String Key) {
        return GetInt(Key, 0);
    }

    public int GetInt(String Key, int DefaultValue) {
        Object O = Map.get(Key);
        if (O == null) return DefaultValue;
        try {
            // Casting Object to int unboxes through Integer, so a stored Long or Short throws
            // ClassCastException and yields the default. Example: after PutLong("n", 5L),
            // GetInt("n") returns 0.
            return (int) O;
        } catch (Exception E) {
            return DefaultValue;
        }
    }

    public long GetLong(String Key) {
        return GetLong(Key, 0L);
    }

    public long GetLong(String Key, long DefaultValue) {
        Object O = Map.get(Key);
        if (O == null) return DefaultValue;
        try {
            // Only a stored Long unboxes here; an Integer put with PutInt falls back to the
            // default.
            return (long) O;
        } catch (Exception E) {
            return DefaultValue;
        }
    }

    public short GetShort(String Key) {
        return GetShort(Key, (short) 0);
    }

    public short GetShort(String Key, short DefaultValue) {
        Object O = Map.get(Key);
        if (O == null) return DefaultValue;
        try {
            return (short) O;
        } catch (Exception E) {
            return DefaultValue;
        }
    }

    public float GetFloat(String Key) {
        return GetFloat(Key, 0f);
    }

    public float GetFloat(String Key, float DefaultValue) {
        Object O = Map.get(Key);
        if (O == null) return DefaultValue;
        try {
            // Only a stored Float unboxes; a value stored with PutDouble returns the default.
            return (float) O;
        } catch (Exception E) {
            return DefaultValue;
        }
    }

    public double GetDouble(String Key) {
        return GetDouble(Key, 0.0);
    }

    public double GetDouble(String Key, double DefaultValue) {
        Object O = Map.get(Key);
        if (O == null) return DefaultValue;
        try {
            return (double) O;
        } catch (Exception E) {
            return DefaultValue;
        }
    }

    public String GetString(String Key) {
        Object O = Map.get(Key);
        try {
            // A non-String value makes the cast fail and yields null, the same as a missing key.
            return (String) O;
        } catch (Exception E) {
            return null;
        }
    }

    public String GetString(String Key, String DefaultValue) {
        String O = GetString(Key);
        // The default covers both a missing key and a value that is not a String.
        return O == null ? DefaultValue : O;
    }

    public Object GetObject(String Key) {
        return Map.get(Key);
    }

    public void PutObject(String Key, Object Value) {
        Map.put(Key, Value);
    }

    public int Size() {
        return Map.size();
    }

    public boolean IsEmpty() {
        return Map.isEmpty();
    }
}
