/*
 * Builds a description of a database from a holder class by reflection. Each field marked with
 * Table whose type is a List becomes a TableInfo keyed by table name. The database name and
 * version come from explicit arguments or, when those are null or 0, from the class's DatabaseName
 * and DatabaseVersion annotations, with the simple class name as the name fallback. recycle
 * releases every table description and empties the map.
 */
package Database.Info;

import Database.Annotation.Table;
import Database.Util.ClassType;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

public class DatabaseInfo {

    public String name;
    public int version;
    public Class<?> clazz;
    public Map<String, TableInfo> tables;

    public DatabaseInfo() { }

    public DatabaseInfo(String name, int version, Class<?> clazz, Map<String, TableInfo> tables) {
        // A null name or a zero version means read it from the annotations, so an explicit version
        // of 0 cannot be told apart from no version and yields the annotated value.
        this.name = name != null ? name : readDatabaseName(clazz);
        this.version = version != 0 ? version : readDatabaseVersion(clazz);
        this.clazz = clazz;
        this.tables = tables;
    }

    /**
     * Recycles each table, then clears and drops the map so isEmpty reports true afterwards;
     * version is left as it was.
     */
    public void recycle() {
        this.name = null;
        this.clazz = null;
        if (tables != null) {
            for (Map.Entry<String, TableInfo> entry : tables.entrySet()) {
                TableInfo tableInfo = entry.getValue();
                if (tableInfo != null)
                    tableInfo.recycle();
            }
            tables.clear();
            tables = null;
        }
    }

    public boolean isEmpty() {
        return tables == null || tables.isEmpty();
    }

    private String readDatabaseName(Class<?> clazz) {
        String name = null;
        if (clazz.isAnnotationPresent(ClassType.DatabaseName)) {
            try {
                name = clazz.getAnnotation(ClassType.DatabaseName).value();
                if (name.isEmpty())
                    name = clazz.getSimpleName();
            } catch (Exception E) { }
        }
        if (name == null)
            name = clazz.getSimpleName();
        return name;
    }

    /**
     * Returns 0 when the annotation is absent, so an unannotated class keeps version 0.
     */
    private int readDatabaseVersion(Class<?> clazz) {
        int version = 0;
        if (clazz.isAnnotationPresent(ClassType.DatabaseVersion)) {
            try {
                version = clazz.getAnnotation(ClassType.DatabaseVersion).value();
            } catch (Exception E) { }
        }
        return version;
    }

    public static DatabaseInfo parse(Class<?> clazz) throws Exception {
        return parse(null, 0, clazz);
    }

    public static DatabaseInfo parse(String name, Class<?> clazz) throws Exception {
        return parse(name, 0, clazz);
    }

    /**
     * Fields without Table, or with Table on a type that is not a List, are skipped without error;
     * two fields resolving to the same table name leave only the later one in the map.
     */
    public static DatabaseInfo parse(String name, int version, Class<?> clazz) throws Exception {
        Field[] fields = clazz.getDeclaredFields();
        Map<String, TableInfo> tables = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            fields[i] = null;
            field.setAccessible(true);
            Table table = field.getAnnotation(ClassType.Table);
            if (table != null) {
                String tableName = table.value();
                Class<?> fieldType = field.getType();
                if (ClassType.List.isAssignableFrom(fieldType)) {
                    ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                    // The field must be declared with a plain class as type argument, e.g.
                    // List<Music> gives Music; a raw List or a nested generic argument makes one
                    // of these casts throw ClassCastException, which leaves parse.
                    Class<?> elementType = (Class) parameterizedType.getActualTypeArguments()[0];
                    TableInfo tableInfo = TableInfo.parse(tableName, elementType, field);
                    // Keying by the resolved name keeps the map key identical to the table name
                    // used in the generated SQL.
                    tableName = tableInfo.name;
                    tables.put(tableName, tableInfo);
                }
            }
        }
        return new DatabaseInfo(name, version, clazz, tables);
    }

}
