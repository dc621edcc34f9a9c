package Database;

/**
 * SQLite column type of a field. Only types that CursorHelper can read directly get a column type
 * of their own; every other type is OBJECT, stored as JSON text.
 */
public enum DataType {
    INTEGER("INTEGER"),
    REAL("REAL"),
    TEXT("TEXT"),
    BLOB("BLOB"),
    OBJECT("TEXT");

    private final String value;

    DataType(String value) {
        this.value = value;
    }

    /**
     * The type name used in CREATE TABLE.
     */
    public String value() {
        return value;
    }

    public static DataType createFromClass(Class<?> clazz) {
        if (clazz == String.class)
            return TEXT;
        if (clazz == int.class || clazz == long.class || clazz == short.class)
            return INTEGER;
        if (clazz == float.class || clazz == double.class)
            return REAL;
        if (clazz == byte[].class)
            return BLOB;
        return OBJECT;
    }
}
