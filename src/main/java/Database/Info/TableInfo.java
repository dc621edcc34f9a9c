/*
 * Describes one table: its name, the row class, the List field holding its rows, and one
 * ColumnInfo per declared field of the row class, sorted by Order. From these it builds CREATE
 * TABLE and SELECT statements, each cached in a field after the first call. The name is given by
 * the caller or read from the row class's TableName annotation, falling back to the simple class
 * name. recycle clears the columns but not the cached SQL.
 */
package Database.Info;

import Database.Util.ClassType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TableInfo {

    public String name;
    public Class<?> clazz;
    public Field tableField;
    public ColumnInfo[] columnInfos;

    /**
     * Cached statements, null until first generated; they are not rebuilt if name or columnInfos
     * change afterwards.
     */
    private String SQL_CreateTable;
    private String SQL_RawQueryTable;

    public TableInfo() { }

    public TableInfo(String name, Class<?> clazz, Field tableField, ColumnInfo[] columuInfos) {
        // A null name triggers the annotation lookup; a non-null one, even empty, is used as
        // given.
        this.name = name != null ? name : readTableName(clazz);
        this.clazz = clazz;
        this.tableField = tableField;
        this.columnInfos = columuInfos;
    }

    public void recycle() {
        this.name = null;
        this.clazz = null;
        if (columnInfos != null) {
            for (int i = 0; i < columnInfos.length; i++) {
                ColumnInfo columuInfo = columnInfos[i];
                if (columuInfo != null) {
                    columuInfo.recycle();
                    columnInfos[i] = null;
                }
            }
            columnInfos = null;
        }
    }

    private String readTableName(Class<?> tableClass) {
        String name = null;
        if (tableClass.isAnnotationPresent(ClassType.TableName)) {
            try {
                name = tableClass.getAnnotation(ClassType.TableName).value();
                if (name.isEmpty()) {
                    name = tableClass.getSimpleName();
                }
            } catch (Exception E) { }
        }
        if (name == null) {
            name = tableClass.getSimpleName();
        }
        return name;
    }

    public static TableInfo parse(Class<?> clazz, Field tableField) throws Exception {
        return parse(null, clazz, tableField);
    }

    /**
     * Every declared field of the row class becomes a column, annotated or not, including static
     * ones, since getDeclaredFields returns them all.
     */
    public static TableInfo parse(String name, Class<?> clazz, Field tableField) throws Exception {
        Field[] fields = clazz.getDeclaredFields();
        List<ColumnInfo> list = new ArrayList<>(fields.length);
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            fields[i] = null;
            field.setAccessible(true);
            ColumnInfo columuInfo = ColumnInfo.parse(field);
            list.add(columuInfo);
        }
        // Collections.sort is stable, so columns with equal order, e.g. all left at the default 0,
        // keep getDeclaredFields order, which the JVM does not promise to match source order.
        Collections.sort(list, new Comparator<ColumnInfo>() {
            @Override
            public int compare(ColumnInfo first, ColumnInfo second) {
                return Integer.compare(first.order, second.order);
            }
        });
        ColumnInfo[] columuInfos = list.toArray(new ColumnInfo[list.size()]);
        list.clear();
        return new TableInfo(name, clazz, tableField, columuInfos);
    }

    public boolean isColumuInfoEmpty() {
        return columnInfos == null || columnInfos.length == 0;
    }

    public String generateCreateTableSQL() {
        if (SQL_CreateTable != null)
            return SQL_CreateTable;
        // Returns null, not an empty statement, when there are no columns; null is not cached, so
        // later calls check again.
        if (isColumuInfoEmpty())
            return null;
        StringBuilder sql = new StringBuilder();
        // E.g. table Music with columns title and id gives "CREATE TABLE IF NOT EXISTS Music
        // (title X, id Y);" where X and Y are each column's dataType.value().
        sql.append("CREATE TABLE IF NOT EXISTS").append(' ').append(name).append(" (");
        ColumnInfo columuInfo = columnInfos[0];
        // Writing the first column before the loop puts the ", " separator only between columns.
        sql.append(columuInfo.name).append(' ').append(columuInfo.dataType.value());
        for (int i = 1; i < columnInfos.length; i++) {
            sql.append(", ");
            ColumnInfo columuInfo1 = columnInfos[i];
            sql.append(columuInfo1.name).append(' ').append(columuInfo1.dataType.value());
        }
        sql.append(");");
        return SQL_CreateTable = sql.toString();
    }

    /**
     * Same caching and null-on-empty rules as generateCreateTableSQL.
     */
    public String generateRawQueryTableSQL() {
        if (SQL_RawQueryTable != null)
            return SQL_RawQueryTable;
        if (isColumuInfoEmpty())
            return null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT").append(' ');
        ColumnInfo columuInfo = columnInfos[0];
        sql.append(columuInfo.name);
        for (int i = 1; i < columnInfos.length; i++) {
            sql.append(", ");
            ColumnInfo columuInfo1 = columnInfos[i];
            sql.append(columuInfo1.name);
        }
        // E.g. columns title and id in table Music give "SELECT title, id FROM Music;".
        sql.append(' ').append("FROM").append(' ').append(name).append(';');
        return SQL_RawQueryTable = sql.toString();
    }

}
