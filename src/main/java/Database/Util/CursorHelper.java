/*
 * Maps a Java field type to a reader that pulls the matching value out of an Android Cursor
 * column. parse picks one of the shared CursorGetValue readers by exact type comparison, and
 * invoke returns the value boxed as an Object. The private constructor means INSTANCE is the only
 * object, so it holds the only set of readers.
 */
package Database.Util;

import android.database.Cursor;

public class CursorHelper {

    /**
     * Per-column callback: given a positioned cursor and a column index, returns that column's
     * value.
     */
    public interface CursorGetValue {
        Object invoke(Cursor cursor, int columnIndex);
    }

    public static final CursorHelper INSTANCE = new CursorHelper();

    private CursorHelper() { }

    /**
     * Matching is by identity, so wrapper types such as Integer, other primitives such as boolean,
     * byte or char, and any other class get null, which callers must handle.
     */
    public CursorGetValue parse(Class<?> Type) {
        if (Type == ClassType.String)
            return CURSOR_GET_STRING;
        // Returning INSTANCE's readers rather than this one's makes no difference, since INSTANCE
        // is the only object ever built.
        if (Type == int.class)
            return CursorHelper.INSTANCE.CURSOR_GET_INT;
        if (Type == long.class)
            return CursorHelper.INSTANCE.CURSOR_GET_LONG;
        if (Type == short.class)
            return CursorHelper.INSTANCE.CURSOR_GET_SHORT;
        if (Type == float.class)
            return CursorHelper.INSTANCE.CURSOR_GET_FLOAT;
        if (Type == double.class)
            return CursorHelper.INSTANCE.CURSOR_GET_DOUBLE;
        // Only byte[] maps to the blob reader; every other array type falls through to null.
        if (Type.isArray() && Type.getComponentType() == byte.class)
            return CursorHelper.INSTANCE.CURSOR_GET_BLOB;
        return null;
    }

    /**
     * Each reader delegates to the Cursor getter of the same type at the given index; bounds and
     * null column values are left to the Cursor's own handling.
     */
    public CursorGetValue CURSOR_GET_STRING = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getString(columnIndex);
        }
    };
    public CursorGetValue CURSOR_GET_INT = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getInt(columnIndex);
        }
    };
    public CursorGetValue CURSOR_GET_LONG = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getLong(columnIndex);
        }
    };
    public CursorGetValue CURSOR_GET_SHORT = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getShort(columnIndex);
        }
    };
    public CursorGetValue CURSOR_GET_FLOAT = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getFloat(columnIndex);
        }
    };
    public CursorGetValue CURSOR_GET_DOUBLE = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getDouble(columnIndex);
        }
    };
    public CursorGetValue CURSOR_GET_BLOB = new CursorGetValue() {
        @Override
        public Object invoke(Cursor cursor, int columnIndex) {
            return cursor.getBlob(columnIndex);
        }
    };

}
