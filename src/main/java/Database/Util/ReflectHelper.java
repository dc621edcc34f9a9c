/*
 * Looks up, once, the indexed getters of the class held in ClassType.Cursor, and maps a Java field
 * type to the getter that reads it.
 */
package Database.Util;

import java.lang.reflect.Method;

public class ReflectHelper {
    /**
     * Built in the static initializer, so all lookups run once when the class first loads.
     */
    public static final ReflectHelper INSTANCE;

    public Method CURSOR_GET_STRING;
    public Method CURSOR_GET_INT;
    public Method CURSOR_GET_LONG;
    public Method CURSOR_GET_SHORT;
    public Method CURSOR_GET_FLOAT;
    public Method CURSOR_GET_DOUBLE;
    public Method CURSOR_GET_BLOB;

    static {
        INSTANCE = new ReflectHelper();
    }

    private ReflectHelper() {
        // Lookups run in order; if one throws, it and every later field stay null.
        try {
            // Each getter takes a single int column index.
            Class[] parameterTypes = {int.class};
            CURSOR_GET_STRING = ClassType.Cursor.getDeclaredMethod("getString", parameterTypes);
            CURSOR_GET_STRING.setAccessible(true);
            CURSOR_GET_INT = ClassType.Cursor.getDeclaredMethod("getInt", parameterTypes);
            CURSOR_GET_INT.setAccessible(true);
            CURSOR_GET_LONG = ClassType.Cursor.getDeclaredMethod("getLong", parameterTypes);
            CURSOR_GET_LONG.setAccessible(true);
            CURSOR_GET_SHORT = ClassType.Cursor.getDeclaredMethod("getShort", parameterTypes);
            CURSOR_GET_SHORT.setAccessible(true);
            CURSOR_GET_FLOAT = ClassType.Cursor.getDeclaredMethod("getFloat", parameterTypes);
            CURSOR_GET_FLOAT.setAccessible(true);
            CURSOR_GET_DOUBLE = ClassType.Cursor.getDeclaredMethod("getDouble", parameterTypes);
            CURSOR_GET_DOUBLE.setAccessible(true);
            CURSOR_GET_BLOB = ClassType.Cursor.getDeclaredMethod("getBlob", parameterTypes);
            CURSOR_GET_BLOB.setAccessible(true);
        } catch (Exception e) {}
    }

    /**
     * Covers String, int, long, short, float, double and byte[], which maps to the blob getter.
     * Every other type, including boolean, byte and wrappers such as Integer, returns null.
     */
    public Method parseCursorGetMethod(Class<?> type) {
        if (type == ClassType.String) {
            return CURSOR_GET_STRING;
        } else if (type == int.class) {
            return INSTANCE.CURSOR_GET_INT;
        } else if (type == long.class) {
            return INSTANCE.CURSOR_GET_LONG;
        } else if (type == short.class) {
            return INSTANCE.CURSOR_GET_SHORT;
        } else if (type == float.class) {
            return INSTANCE.CURSOR_GET_FLOAT;
        } else if (type == double.class) {
            return INSTANCE.CURSOR_GET_DOUBLE;
        } else if (type.isArray() && type.getComponentType() == byte.class) {
            return INSTANCE.CURSOR_GET_BLOB;
        } else {
            return null;
        }
    }
}
