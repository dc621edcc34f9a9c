/*
 * Shared constants holding the Class objects of the annotations, collection types and Cursor, so
 * the reflection code can compare and look up types by short names, plus List and Map checks based
 * on assignability.
 */
package Database.Util;

import Database.Annotation.DatabaseName;
import Database.Annotation.DatabaseVersion;
import Database.Annotation.Order;
import Database.Annotation.Property;
import Database.Annotation.Table;
import Database.Annotation.TableName;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassType {

    public static final Class<DatabaseName> DatabaseName = DatabaseName.class;
    public static final Class<DatabaseVersion> DatabaseVersion = DatabaseVersion.class;
    public static final Class<TableName> TableName = TableName.class;
    public static final Class<Table> Table = Table.class;
    public static final Class<Property> Property = Property.class;
    public static final Class<Order> Order = Order.class;

    /**
     * Inside this class these field names shadow the imported types, so List in the methods below
     * refers to this constant, which still holds List.class.
     */
    public static final Class<String> String = String.class;
    public static final Class<List> List = List.class;
    public static final Class<ArrayList> ArrayList = ArrayList.class;
    public static final Class<Map> Map = Map.class;
    public static final Class<HashMap> HashMap = HashMap.class;

    public static final Class<Cursor> Cursor = Cursor.class;

    /**
     * Assignability means any implementation passes, e.g. ArrayList or HashMap, while a plain
     * Collection or Set does not.
     */
    public static boolean isListOrMap(Class<?> clazz) {
        return List.isAssignableFrom(clazz) || Map.isAssignableFrom(clazz);
    }

    public static boolean isList(Class<?> clazz) {
        return List.isAssignableFrom(clazz);
    }

    public static boolean isMap(Class<?> clazz) {
        return Map.isAssignableFrom(clazz);
    }

}
