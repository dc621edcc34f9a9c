/*
 * Wraps Android SharedPreferences so callers can read, write and clear key-value pairs in a named
 * private preferences file with one static call. Every method opens the file named DataName with
 * MODE_PRIVATE, performs one operation and swallows any exception. As a result, a failed read
 * returns the supplied default, and a failed write or clear does nothing without telling the
 * caller. Writers come in pairs: the Sync forms end with commit, which writes to disk before
 * returning, and the ASync forms end with apply, which updates the in-memory copy at once and
 * writes to disk in the background.
 */
package Util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDataUtil {


    /**
     * Removes every key in the DataName file and commits synchronously; other preference files are
     * untouched.
     */
    public static void ClearData(final Context context, final String DataName) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .clear()
                   .commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the stored int, or DefaultValue when the key is absent or the read throws. For
     * example, a key written with putStringDataSync makes getInt throw ClassCastException, which
     * is caught, so DefaultValue comes back instead.
     */
    public static int getIntegerData(Context context, final String DataName, final String Key, final int DefaultValue) {
        try {
            return context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                          .getInt(Key, DefaultValue);
        } catch (Exception Ignored) {
        }
        return DefaultValue;
    }

    /**
     * Same fallback rules as the int read, applied to long values.
     */
    public static long getLongData(final Context context, final String DataName, final String Key, final long DefaultValue) {
        try {
            return context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                          .getLong(Key, DefaultValue);
        } catch (Exception Ignored) {
        }
        return DefaultValue;
    }

    public static String getStringData(final Context context, final String DataName, final String Key, final String DefaultValue) {
        try {
            return context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                          .getString(Key, DefaultValue);
        } catch (Exception Ignored) {
        }
        return DefaultValue;
    }

    public static boolean getBooleanData(final Context context, final String DataName, final String Key, final boolean DefaultValue) {
        try {
            return context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                          .getBoolean(Key, DefaultValue);
        } catch (Exception e) {
            return DefaultValue;
        }
    }

    public static float getFloatData(final Context context, final String DataName, final String Key, final float DefaultValue) {
        try {
            return context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                          .getFloat(Key, DefaultValue);
        } catch (Exception e) {
            return DefaultValue;
        }
    }

    /**
     * Uses -1 as the fallback, so a stored -1 cannot be told apart from a missing key or a failed
     * read.
     */
    public static int getIntegerData(final Context context, final String DataName, final String Key) {
        return getIntegerData(context, DataName, Key, -1);
    }

    public static long getLongData(final Context context, final String DataName, final String Key) {
        return getLongData(context, DataName, Key, -1);
    }

    public static String getStringData(final Context context,final String DataName, final String Key) {
        // Falls back to null, so the result must be null-checked before use.
        return getStringData(context, DataName, Key, null);
    }

    public static boolean getBooleanData(final Context context,final String DataName, final String Key) {
        // Falls back to false, which is indistinguishable from a stored false.
        return getBooleanData(context, DataName, Key, false);
    }

    public static float getFloatData(final Context context,final String DataName, final String Key) {
        // The int literal -1 widens to -1.0f as the fallback.
        return getFloatData(context, DataName, Key, -1);
    }


    /**
     * commit blocks the calling thread until the write reaches disk; its boolean result is
     * ignored, so a failed write goes unreported.
     */
    public static void putIntegerDataSync(final Context context,final String DataName, final String Key, final int Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putInt(Key, Value)
                   .commit();
        } catch (Exception E) {
        }
    }

    public static void putLongDataSync(final Context context,final String DataName, final String Key, final long Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putLong(Key, Value)
                   .commit();
        } catch (Exception E) {
        }
    }

    public static void putStringDataSync(final Context context,final String DataName, final String Key, final String Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putString(Key, Value)
                   .commit();
        } catch (Exception E) {
        }
    }

    public static  void putBooleanDataSync(final Context context,final String DataName,final String Key,final boolean Value) {
        try {
            context.getSharedPreferences(DataName,Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(Key, Value)
                    .commit();
        } catch (Exception Ignored) {
        }
    }

    public static void putFloatDataSync(final Context context,final String DataName, final String Key, final float Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putFloat(Key, Value)
                   .commit();
        } catch (Exception E) {
        }
    }

    /**
     * Chooses the typed setter from the runtime class of Value, testing String, Boolean, Integer,
     * Long and Float in that order. Any other type is stored as its toString text, so a Double 2.5
     * becomes the string "2.5", and a later getFloatData on that key hits a type mismatch and
     * returns its default.
     */
    public static void putDataSync(final Context context,final String DataName, final String Key, final Object Value) {
        try {
            SharedPreferences Dara = context.getSharedPreferences(DataName, Context.MODE_PRIVATE);
            SharedPreferences.Editor Edit = Dara.edit();
            if (Value instanceof String)
                Edit.putString(Key, (String) Value);
            else if (Value instanceof Boolean)
                Edit.putBoolean(Key, (Boolean) Value);
            else if (Value instanceof Integer)
                Edit.putInt(Key, (Integer) Value);
            else if (Value instanceof Long)
                Edit.putLong(Key, (Long) Value);
            else if (Value instanceof Float)
                Edit.putFloat(Key, (Float) Value);
            else {
                // A null Value fails every instanceof test and reaches this call, which throws;
                // the catch drops the exception and nothing is committed.
                Edit.putString(Key, Value.toString());
            }
            // The put above stays only in the editor until this commit persists it.
            Edit.commit();
        } catch (Exception E) {
        }
    }


    /**
     * apply returns at once and writes in the background, so a read right after sees the new value
     * while the disk copy may still lag.
     */
    public static void putIntegerDataASync(final Context context,final String DataName, final String Key, final int Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putInt(Key, Value)
                   .apply();
        } catch (Exception E) {
        }
    }

    public static void putLongDataASync(final Context context,final String DataName, final String Key, final long Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putLong(Key, Value)
                   .apply();
        } catch (Exception E) {
        }
    }

    public static void putStringDataASync(final Context context,final String DataName, final String Key, final String Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putString(Key, Value)
                   .apply();
        } catch (Exception E) {
        }
    }

    public static  void putBooleanDataASync(final Context context,final String DataName,final String Key,final boolean Value) {
        try {
            context.getSharedPreferences(DataName,Context.MODE_PRIVATE)
                   .edit()
                   .putBoolean(Key, Value)
                   .apply();
        } catch (Exception Ignored) {
        }
    }

    public static void putFloatDataASync(final Context context,final String DataName, final String Key, final float Value) {
        try {
            context.getSharedPreferences(DataName, Context.MODE_PRIVATE)
                   .edit()
                   .putFloat(Key, Value)
                   .apply();
        } catch (Exception E) {
        }
    }

    /**
     * Same type dispatch as putDataSync, including the null case, but finishing with apply instead
     * of commit.
     */
    public static void putDataASync(final Context context,final String DataName, final String Key, final Object Value) {
        try {
            SharedPreferences Data = context.getSharedPreferences(DataName, Context.MODE_PRIVATE);
            SharedPreferences.Editor Edit = Data.edit();
            if (Value instanceof String)
                Edit.putString(Key, (String) Value);
            else if (Value instanceof Boolean)
                Edit.putBoolean(Key, (Boolean) Value);
            else if (Value instanceof Integer)
                Edit.putInt(Key, (Integer) Value);
            else if (Value instanceof Long)
                Edit.putLong(Key, (Long) Value);
            else if (Value instanceof Float)
                Edit.putFloat(Key, (Float) Value);
            else {
                Edit.putString(Key, Value.toString());
            }
            Edit.apply();
        } catch (Exception E) {
        }
    }

}
