/*
 * Wraps Android SharedPreferences with a process-wide cache of instances keyed by file name, typed
 * getters, and setters that write through apply. An optional listener is consulted before each set
 * and can skip the write by returning false. Both clear methods remove every key through commit.
 */
package Database.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;
    /**
     * Shared by all helpers and keyed only by name, so only the Context of the first call for a
     * name reaches the platform.
     */
    private static ConcurrentHashMap<String, SharedPreferences> map = new ConcurrentHashMap<>();
    private String name;
    private OnSharedPreferenceChangeListener listener;

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        SharedPreferences sp = map.get(name);
        if (sp == null) {
            // MODE_PRIVATE limits the file to the calling app.
            sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            map.put(name, sp);
        }
        return sp;
    }

    public static void clear(Context context, String name) {
        // Any exception, such as one from a null context on first use, is swallowed, so a failed
        // clear is silent.
        try {
            getSharedPreferences(context, name).edit().clear().commit();
        } catch (Exception e) {
        }
    }

    public SharedPreferencesHelper(Context context, String name) {
        this.name = name;
        sharedPreferences = getSharedPreferences(context, name);
    }

    public SharedPreferences sharedPreferences() {
        return sharedPreferences;
    }

    public void clear() {
        // Unlike the static clear, exceptions here propagate.
        sharedPreferences.edit().clear().commit();
    }

    public void setOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.listener = listener;
    }

    public void set(String key, String value) {
        // Writes only when hasChange agrees; apply saves to disk in the background while reads see
        // the new value at once.
        if (hasChange(key, value)) sharedPreferences.edit().putString(key, value).apply();
    }

    public void set(String key, int value) {
        if (hasChange(key, value)) sharedPreferences.edit().putInt(key, value).apply();
    }

    public void set(String key, long value) {
        if (hasChange(key, value)) sharedPreferences.edit().putLong(key, value).apply();
    }

    public void set(String key, float value) {
        if (hasChange(key, value)) sharedPreferences.edit().putFloat(key, value).apply();
    }

    public void set(String key, boolean value) {
        if (hasChange(key, value)) sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String value) {
        // Returns value when the key is absent; a key stored with another type makes the platform
        // throw ClassCastException.
        return sharedPreferences.getString(key, value);
    }

    public int getInt(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    public long getLong(String key, long value) {
        return sharedPreferences.getLong(key, value);
    }

    public float getFloat(String key, float value) {
        return sharedPreferences.getFloat(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    private boolean hasChange(String key, Object value) {
        // With no listener every write proceeds; primitives reach the listener boxed, so set("n",
        // 3) passes Integer 3.
        return listener != null ? listener.onChange(key, value) : true;
    }

    public interface OnSharedPreferenceChangeListener {
        boolean onChange(String key, Object value);
    }
}
