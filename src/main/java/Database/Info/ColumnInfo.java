/*
 * Describes one table column built from a reflected field: its name, declared type, sort order and
 * the DataType derived from that type. parse reads the Property and Order annotations off the
 * field, and recycle drops the references once the description is no longer needed.
 */
package Database.Info;

import Database.DataType;
import Database.Util.ClassType;

import java.lang.reflect.Field;

public class ColumnInfo {

    public String name;
    public Class<?> clazz;
    public Field field;
    /**
     * Sort key for TableInfo, which orders columns ascending by it, so lower values come first in
     * the generated SQL.
     */
    public int order;
    public DataType dataType;

    public ColumnInfo() { }

    public ColumnInfo(String name, Field field, int order) {
        this.name = name;
        this.clazz = field.getType();
        this.field = field;
        this.order = order;
        this.dataType = DataType.createFromClass(clazz);
    }

    public void recycle() {
        this.name = null;
        this.clazz = null;
        this.field = null;
        this.dataType = null;
    }

    public static ColumnInfo parse(Field field) {
        String name = null;
        int order = 0;
        if (field.isAnnotationPresent(ClassType.Property)) {
            try {
                name = field.getAnnotation(ClassType.Property).value();
                // An empty Property value falls back to the field's own name.
                if (name.isEmpty())
                    name = field.getName();
            } catch (Exception E) { }
        }
        if (field.isAnnotationPresent(ClassType.Order)) {
            order = field.getAnnotation(ClassType.Order).value();
        }
        // If the annotation read threw, name is still null here and the field name is used as
        // well.
        return new ColumnInfo(name == null ? field.getName() : name, field, order);
    }

}
