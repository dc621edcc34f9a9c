/*
 * Maps annotated entity classes onto SQLite tables. The constructor resolves a DatabaseInfo for
 * the entity class, taking it from DatabaseFactory's shared cache or parsing and then caching it,
 * and hands one create-table statement per table to the SQLOpenHelper. read() and rawQuery() query
 * whole tables, build one table-class instance per cursor row by reflection and store the
 * resulting lists in the entity's table fields; insert and update go the other way, reading fields
 * into ContentValues inside a transaction. Columns marked OBJECT travel as JSON text in both
 * directions. After close(), every operation that needs the database throws.
 */
package Database;

import Database.Info.ColumnInfo;
import Database.Info.DatabaseInfo;
import Database.Info.TableInfo;
import Database.Util.ClassType;
import Database.Util.CursorHelper;
import Database.Util.JSONHelper;
import Database.Util.SQLOpenHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Database {
    private final static int MaximumNumberOfOperations = 300;
    private Context context;
    private DatabaseInfo databaseInfo;
    /**
     * Entity instance built by the last successful read(); rawQuery() swaps a table list into it
     * only when it is non-null, and close() drops it.
     */
    private Object DataEntity;
    /**
     * Assigned once by the constructor and set to null by close(); getWritableDatabase() tests it
     * to reject use after closing.
     */
    private SQLOpenHelper sqlOpenHelper;
    /**
     * Per-column cursor indexes shared by read() and rawQuery(). The arrays only grow: with a
     * 5-column table and then a 3-column one, the length stays 5, and only entries 0 to 2 are
     * rewritten and read for the second table.
     */
    private int[] cacheColumnIndexArray;
    /**
     * Slot i holds the reader for column i of the table being read, paired with the same slot of
     * cacheColumnIndexArray.
     */
    private CursorHelper.CursorGetValue[] cacheCursorGetValueArray;

    /**
     * 从内存缓存中获取数据库信息（无法获取则自动解析并存入内存缓存）
     *
     * @param dataBaseClass 数据实体类
     * @return 返回 <code>DatabaseInfo</code> 数据库信息
     * @throws Exception 发生异常
     */
    private DatabaseInfo getDatabaseInfo(Class<?> dataBaseClass) throws Exception {
        DatabaseInfo databaseInfo = null;
        // 从内存缓存中获取资源
        DatabaseInfoResource databaseInfoResource = DatabaseFactory.INSTANCE.getDatabaseInfoResourceFromCache(dataBaseClass);
        // A cache entry can exist after its resource was recycled, in which case get() returns
        // null; that is handled like a miss, and the class is parsed again and the entry replaced.
        if (databaseInfoResource != null) {
            databaseInfo = databaseInfoResource.get();
        }
        if (databaseInfo == null) {
            // 未能从内存缓存中获取资源，通过实体类解析实体类的数据库信息并存入数据库信息资源放入内存缓存
            databaseInfo = DatabaseInfo.parse(dataBaseClass);
            // An entity class that parses to no tables is rejected here, and the check below
            // rejects an empty cached info, so this method returns a non-empty info or throws.
            if (databaseInfo.isEmpty()) {
                throw new Exception("无法解析该类");
            }
            // 通过新创建好的数据库信息资源，放入内存缓存
            DatabaseFactory.INSTANCE.putDatabaseInfoResourceToMemoryCache(dataBaseClass, DatabaseInfoResource.obtain(databaseInfo));
        } else {
            // 从内存缓存中获取资源成功，判断资源包含数据库信息是否为空
            if (databaseInfo.isEmpty()) {
                throw new Exception("无法解析该类");
            }
        }
        return databaseInfo;
    }

    /**
     * 根据表名获取表信息
     *
     * @param table String 表名
     * @return 返回 <code>TableInfo</code> 表信息
     * @throws Exception 发生异常
     */
    private TableInfo getTableInfo(String table) throws Exception {
        // 获取指定表名信息
        TableInfo tableInfo = databaseInfo.tables.get(table);
        // The table name must match a key of the parsed tables map exactly; an unknown name throws
        // instead of returning null.
        if (tableInfo == null) {
            throw new Exception("未找到名为 “" + table + "” 的表");
        }
        return tableInfo;
    }

    /**
     * 添加 <code>ContentValues</code> 数据
     *
     * @param contentValues <code>ContentValues</code>
     * @param key           String 键
     * @param object        Object 数据
     */
    private void setContentValues(ContentValues contentValues, String key, Object object) {
        // Only String, Integer, Long, Short, Float, Double and byte[] are put. A null or any other
        // type leaves the key out, so insert gives that column its default value and update leaves
        // it unchanged.
        if (object instanceof String) {
            contentValues.put(key, (String) object);
        } else if (object instanceof Integer) {
            contentValues.put(key, (Integer) object);
        } else if (object instanceof Long) {
            contentValues.put(key, (Long) object);
        } else if (object instanceof Short) {
            contentValues.put(key, (Short) object);
        } else if (object instanceof Float) {
            contentValues.put(key, (Float) object);
        } else if (object instanceof Double) {
            contentValues.put(key, (Double) object);
        } else if (object instanceof byte[]) {
            contentValues.put(key, (byte[]) object);
        }
    }

    /**
     * 把 JSON 转换为通过 <code>Field</code> 获取到实体类的对应的 Class 类的实体
     *
     * @param json      String JSON数据
     * @param fieldName String 字段名
     * @param fieldType Class 字段类型
     * @param field     Field 字段
     * @return <code>Object</code> 返回实体
     * @throws Exception 发生异常
     */
    @SuppressWarnings("unchecked")
    private <T> T JSON2Entity(String json, String fieldName, Class<?> fieldType, Field field) throws Exception {
        Object entity = null;
        // Plain types go through toEntity. List and Map fields also pass the field's generic type,
        // so the helper can build elements of the declared type argument rather than of the raw
        // class.
        if (!ClassType.isListOrMap(fieldType)) {
            entity = JSONHelper.toEntity(json, fieldType);
        } else if (ClassType.isList(fieldType)) {
            entity = JSONHelper.parseList(json, fieldName, field.getGenericType());
        } else if (ClassType.isMap(fieldType)) {
            entity = JSONHelper.parseMap(json, fieldName, field.getGenericType());
        }
        return (T) entity;
    }

    /**
     * 把 <code>Field</code> 获取到实体类的对应的 Class 类的实体转换为JSON
     *
     * @param entity    Object 实体字段的值
     * @param fieldName String 字段名
     * @param fieldType Class 字段类型
     * @param field     Field 字段
     * @return String 返回JSON数据
     * @throws Exception 发生异常
     */
    private String entity2JSON(Object entity, String fieldName, Class<?> fieldType, Field field) throws Exception {
        String json = null;
        // Mirrors JSON2Entity branch for branch, so a field written with list2JSON or map2JSON is
        // read back with parseList or parseMap.
        if (!ClassType.isListOrMap(fieldType)) {
            json = JSONHelper.toJSON(entity);
        } else if (ClassType.isList(fieldType)) {
            json = JSONHelper.list2JSON(entity, fieldName, field.getGenericType());
        } else if (ClassType.isMap(fieldType)) {
            json = JSONHelper.map2JSON(entity, fieldName, field.getGenericType());
        }
        return json;
    }

    /**
     * 确保数据库操作
     *
     * @return 返回 <code>SQLiteDatabase</code> 可写数据库，操作失败时抛出异常
     * @throws Exception 发生异常
     */
    public SQLiteDatabase getWritableDatabase() throws Exception {
        // The constructor always sets sqlOpenHelper, so it is null only after close(); this turns
        // use after closing into a plain Exception.
        if (sqlOpenHelper == null) {
            throw new Exception("数据库已关闭");
        }
        return sqlOpenHelper.getWritableDatabase();
    }

    /**
     * 从内存缓存中获取 <code>read()</code> 得到的实体类实例
     *
     * @return 返回数据库实体类实例
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataEntity() {
        // Null until read() has completed. The cast is unchecked, so a wrong T fails only where
        // the caller uses the result.
        return (T) DataEntity;
    }

    /**
     * 读取数据库信息中所有的表并把结果存入实体类缓存中
     *
     * @throws Exception 发生异常
     */
    public void read() throws Exception {
        // 获取实体类
        Class<?> DatabaseClass = databaseInfo.clazz;
        // 获取实体类所有的表信息
        Set<Map.Entry<String, TableInfo>> tableInfoEntries = databaseInfo.tables.entrySet();
        // 创建实体类实例
        Object dataBaseDetails = DatabaseClass.getDeclaredConstructor(new Class[]{}).newInstance(new Object[]{});
        // 打开数据库（如果不存在，就新建）
        SQLiteDatabase sqliteDatabase = getWritableDatabase();
        // 已经解析处理好表信息了，就开始把所有数据库信息获取出来
        for (Map.Entry<String, TableInfo> entry : tableInfoEntries) {
            // 获取单个表信息
            TableInfo tableInfo = entry.getValue();
            // Builds a fresh entity instance and fills one List per table. DataEntity is assigned
            // only after every table has been read, so an exception in any table leaves the
            // earlier cached entity in place.
            int colLength = tableInfo.columnInfos.length;
            // 获取指定表的数据库数据
            Cursor cursor = sqliteDatabase.rawQuery(tableInfo.generateRawQueryTableSQL(), null);
            // The finally closes the cursor even when reflection or JSON parsing throws partway
            // through a table.
            try {
            // 分配行列索引缓存内存空间
            setCacheColumnIndexArraySize(colLength);
            // Indexes and readers are resolved once per table, before the row loop, so each row
            // only does array lookups. OBJECT columns use the string reader because their value is
            // stored as JSON text.
            setCacheCursorGetValueArraySize(colLength);
            // 遍历字段列信息内容，获取字段列信息，初始化缓存列信息和获取方法
            for (int i = 0; i < colLength; i++) {
                // 获取列信息
                ColumnInfo columnInfo = tableInfo.columnInfos[i];
                // 把列索引和可执行的获取方法存入缓存数组
                cacheColumnIndexArray[i] = cursor.getColumnIndex(columnInfo.name);
                cacheCursorGetValueArray[i] = columnInfo.dataType == DataType.OBJECT ? CursorHelper.INSTANCE.CURSOR_GET_STRING : CursorHelper.INSTANCE.parse(columnInfo.clazz);
            }
            // 创建表实体列表
            List<Object> listEntity = new ArrayList<>();
            // Each row needs a new instance of the table class, which requires a no-argument
            // constructor. A table with no rows still gets an empty list assigned.
            while (cursor.moveToNext()) {
                // 遍历每一个数据库表的数据，先创建实体类
                Object entity = tableInfo.clazz.getDeclaredConstructor(new Class[]{}).newInstance(new Object[]{});
                for (int i = 0; i < colLength; i++) {
                    // 获取字段列信息
                    ColumnInfo columnInfo = tableInfo.columnInfos[i];
                    // 获取字段列信息的已经准备好的列索引
                    int colIndex = cacheColumnIndexArray[i];
                    // 准备好它的获取方法
                    CursorHelper.CursorGetValue cursorGetValue = cacheCursorGetValueArray[i];
                    // 执行获取方法，获取当前索引的数据
                    Object data = cursorGetValue.invoke(cursor, colIndex);
                    // For OBJECT columns, data is the JSON string read above and is turned back
                    // into the field's declared type before being set.
                    if (columnInfo.dataType == DataType.OBJECT) {
                        // 如果是对象的话，前面获取到的是一个字符串，需要解析为实体类
                        columnInfo.field.set(entity, JSON2Entity((String) data, columnInfo.name, columnInfo.clazz, columnInfo.field));
                    } else {
                        // 直接赋值
                        columnInfo.field.set(entity, data);
                    }
                }
                // 把创建好实体类放入表实体列表中
                listEntity.add(entity);
            }
            // 把表实体列表赋值给表变量
            tableInfo.tableField.set(dataBaseDetails, listEntity);
            } finally {
                // 把指针关闭
                cursor.close();
            }
        }
        // 资源存储
        DataEntity = dataBaseDetails;
    }

    /**
     * 获取指定表的所有信息
     *
     * @param table String 表名
     * @return <code>List</code> 表明所有数据集合，操作失败时抛出异常
     * @throws Exception 发生异常
     */
    public List<?> rawQuery(String table) throws Exception {
        // 获取指定表名信息
        TableInfo tableInfo = getTableInfo(table);
        // Reads one table the same way read() does for each table and returns the list. When an
        // entity from read() is cached, this table's list in it is replaced too, keeping
        // getDataEntity() in step with the database.
        int colLength = tableInfo.columnInfos.length;
        // 分配行列索引缓存内存空间
        setCacheColumnIndexArraySize(colLength);
        setCacheCursorGetValueArraySize(colLength);
        // 打开数据库（如果不存在，就新建）
        SQLiteDatabase sqliteDatabase = getWritableDatabase();
        // 获取指定表的数据库数据
        Cursor cursor = sqliteDatabase.rawQuery(tableInfo.generateRawQueryTableSQL(), null);
        // The finally runs after the return inside this block as well, so the cursor is closed on
        // every exit.
        try {
        // 遍历字段列信息内容，获取字段列信息，初始化缓存列信息和获取方法
        for (int i = 0; i < colLength; i++) {
            // 获取列信息
            ColumnInfo columnInfo = tableInfo.columnInfos[i];
            // 把列索引和可执行的获取方法存入缓存数组
            cacheColumnIndexArray[i] = cursor.getColumnIndex(columnInfo.name);
            cacheCursorGetValueArray[i] = columnInfo.dataType == DataType.OBJECT ? CursorHelper.INSTANCE.CURSOR_GET_STRING : CursorHelper.INSTANCE.parse(columnInfo.clazz);
        }
        // 创建表实体列表
        List<Object> listEntity = new ArrayList<>();
        // These empty argument arrays are created once and reused for every row's constructor
        // lookup.
        Class<?>[] emptyClassParameter = new Class[]{};
        Object[] emptyObjectParameter = new Object[]{};
        while (cursor.moveToNext()) {
            // 遍历每一个数据库表的数据，先创建实体类
            Object entity = tableInfo.clazz.getDeclaredConstructor(emptyClassParameter).newInstance(emptyObjectParameter);
            // 开始遍历字段信息
            for (int i = 0; i < colLength; i++) {
                // 获取字段列信息
                ColumnInfo columnInfo = tableInfo.columnInfos[i];
                // 获取字段列信息的已经准备好的列索引
                int colIndex = cacheColumnIndexArray[i];
                // 准备好它的获取方法
                CursorHelper.CursorGetValue cursorGetValue = cacheCursorGetValueArray[i];
                // 执行获取方法，获取当前索引的数据
                Object data = cursorGetValue.invoke(cursor, colIndex);
                if (columnInfo.dataType == DataType.OBJECT) {
                    // 如果是对象的话，前面获取到的是一个字符串，需要解析为实体类
                    columnInfo.field.set(entity, JSON2Entity((String) data, columnInfo.name, columnInfo.clazz, columnInfo.field));
                } else {
                    // 直接赋值
                    columnInfo.field.set(entity, data);
                }
            }
            // 把创建好实体类放入表实体列表中
            listEntity.add(entity);
        }
        // 判断实体类缓存是否已经存在
        if (DataEntity != null) {
            // 实体类缓存已经存在，清空实体类中已经存在的表列表
            Object tableObject = tableInfo.tableField.get(DataEntity);
            // The old list is cleared before being replaced, so a caller still holding it sees it
            // empty rather than keeping stale rows.
            if (tableObject != null && tableObject instanceof List) {
                ((List<?>) tableObject).clear();
            }
            // 把读取到表的数据放入实体类缓存中
            tableInfo.tableField.set(DataEntity, listEntity);
        }
        // The returned list is the same object now stored in DataEntity, so a change made through
        // one shows in the other.
        return listEntity;
        } finally {
            // 把指针关闭
            cursor.close();
        }
    }

    /**
     * Reallocation drops the old entries without copying them. Callers fill indexes 0 to size-1
     * before reading any of them, so nothing is lost.
     */
    private void setCacheColumnIndexArraySize(int size) {
        // 缓存列索引数组大小不够时重新分配内存空间
        if (cacheColumnIndexArray == null || cacheColumnIndexArray.length < size) {
            cacheColumnIndexArray = new int[size];
        }
    }

    /**
     * Must be called with the same size as setCacheColumnIndexArraySize before the fill loop, so
     * both arrays cover every column index.
     */
    private void setCacheCursorGetValueArraySize(int size) {
        // 缓存获取方法数组大小不够时重新分配内存空间
        if (cacheCursorGetValueArray == null || cacheCursorGetValueArray.length < size) {
            cacheCursorGetValueArray = new CursorHelper.CursorGetValue[size];
        }
    }

    /**
     * 插入数据
     *
     * @param table    String 表名
     * @param listData List 要插入的数据
     * @throws Exception 发生异常
     */
    public void insert(String table, List<?> listData) throws Exception {
        // Every row goes in one transaction. If building any row throws, endTransaction runs
        // without setTransactionSuccessful and nothing from the list is kept: with three rows and
        // a JSON failure on the second, the first row's insert is rolled back too.
        TableInfo tableInfo = getTableInfo(table);
        int colLength = tableInfo.columnInfos.length;
        // One ContentValues is reused for all rows and cleared at the start of each, so a key a
        // row leaves out cannot inherit the previous row's value.
        ContentValues contentValues = new ContentValues();
        // An empty list skips the loop and commits an empty transaction.
        int size = listData.size();
        SQLiteDatabase sqliteDatabase = getWritableDatabase();
        // 开启事务
        sqliteDatabase.beginTransaction();
        try {
        // 插入数据
        for (int t = 0; t < size; t++) {
            Object data = listData.get(t);
            contentValues.clear();
            for (int i = 0; i < colLength; i++) {
                // 获取表字段列信息
                ColumnInfo columnInfo = tableInfo.columnInfos[i];
                // 字段名作为键
                String fieldName = columnInfo.name;
                // 准备好值容器
                Object object = columnInfo.field.get(data);
                // Values are read by reflection from each element, so every element must be an
                // instance of the table's class.
                if (columnInfo.dataType == DataType.OBJECT) {
                    // 如果是对象的话，需要把它解析为 JSON 字符串存储
                    object = entity2JSON(object, fieldName, columnInfo.clazz, columnInfo.field);
                }
                // 把该数据容器放入 ContentValues 中
                setContentValues(contentValues, fieldName, object);
            }
            // 把 ContentValues 插入数据库之中
            sqliteDatabase.insert(table, null, contentValues);
        }
        // 数据操作成功
        sqliteDatabase.setTransactionSuccessful();
        } finally {
            // 结束事务
            sqliteDatabase.endTransaction();
        }
    }

    /**
     * 更新数据
     *
     * @param table    String 表名
     * @param listData List 要更新的数据
     * @throws Exception 发生异常
     */
    public void update(String table, List<?> listData, String whereClause, String[] whereArgs) throws Exception {
        // Every element is written with the same whereClause and whereArgs, so all of them target
        // the same rows, and those rows end up with the last element's values. A null whereClause
        // makes each update touch every row.
        TableInfo tableInfo = getTableInfo(table);
        int colLength = tableInfo.columnInfos.length;
        ContentValues contentValues = new ContentValues();
        int size = listData.size();
        SQLiteDatabase sqliteDatabase = getWritableDatabase();
        // 开启事务
        sqliteDatabase.beginTransaction();
        // As in insert, an exception while building any element rolls back the updates already
        // made in this call.
        try {
        // 更新数据
        for (int t = 0; t < size; t++) {
            Object data = listData.get(t);
            contentValues.clear();
            for (int i = 0; i < colLength; i++) {
                // 获取表字段列信息
                ColumnInfo columnInfo = tableInfo.columnInfos[i];
                // 字段名作为键
                String fieldName = columnInfo.name;
                // 准备好值容器
                Object object = columnInfo.field.get(data);
                if (columnInfo.dataType == DataType.OBJECT) {
                    // 如果是对象的话，需要把它解析为 JSON 字符串存储
                    object = entity2JSON(object, fieldName, columnInfo.clazz, columnInfo.field);
                }
                // 把该数据容器放入 ContentValues 中
                setContentValues(contentValues, fieldName, object);
            }
            // 用 ContentValues 更新数据库
            sqliteDatabase.update(table, contentValues, whereClause, whereArgs);
        }
        // 数据操作成功
        sqliteDatabase.setTransactionSuccessful();
        } finally {
            // 结束事务
            sqliteDatabase.endTransaction();
        }
    }

    /**
     * 单个更新
     * @param table String 表名
     * @param whereColumnName String 比较的列名
     * @param data Object 要更新的实体类对象
     * @throws Exception 发生异常
     */
    public void update(String table, String whereColumnName, Object data) throws Exception {
        // Uses the value of the field whose column is whereColumnName, turned into text with
        // String.valueOf, as the single argument. For example, column "path" with data.path
        // "/a.mp3" gives the clause path=? with arguments {"/a.mp3"}.
        TableInfo tableInfo = getTableInfo(table);
        int colLength = tableInfo.columnInfos.length;
        // 获取指定列名的列信息
        ColumnInfo columnInfo = null;
        // Stops at the first column whose name equals whereColumnName exactly.
        for (int i = 0; i < colLength; i++) {
            // 获取表字段列信息
            ColumnInfo item = tableInfo.columnInfos[i];
            if (item.name.equals(whereColumnName)) {
                columnInfo = item;
                break;
            }
        }
        // 准备条件值
        String[] whereArgs = new String[]{String.valueOf(columnInfo.field.get(data))};
        // 准备要修改的值
        ContentValues contentValues = new ContentValues();
        // The where column is written too, with the same value it was matched by.
        for (int i = 0; i < colLength; i++) {
            // 获取表字段列信息
            ColumnInfo item = tableInfo.columnInfos[i];
            // 字段名作为键
            String fieldName = item.name;
            // 准备好值容器
            Object object = item.field.get(data);
            if (item.dataType == DataType.OBJECT) {
                // 如果是对象的话，需要把它解析为 JSON 字符串存储
                object = entity2JSON(object, fieldName, item.clazz, item.field);
            }
            // 把该数据容器放入 ContentValues 中
            setContentValues(contentValues, fieldName, object);
        }
        // 开启数据库
        SQLiteDatabase sqliteDatabase = getWritableDatabase();
        // 开启事务
        sqliteDatabase.beginTransaction();
        // The ContentValues were built before this transaction opened, so reflection or JSON
        // errors throw before any database work starts.
        try {
            // 更新数据
            sqliteDatabase.update(table, contentValues, whereColumnName + "=?", whereArgs);
            // 数据操作成功
            sqliteDatabase.setTransactionSuccessful();
        } finally {
            // 结束事务
            sqliteDatabase.endTransaction();
        }
    }

    /**
     * 删除指定表名的所有数据，操作失败时抛出异常
     *
     * @param table String 表名
     * @throws Exception 发生异常
     */
    public void delete(String table) throws Exception {
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        delete(table, null, null);
    }

    /**
     * 删除指定表名指定条件的数据，操作失败时抛出异常
     *
     * @param table   String 表名
     * @param where   String 条件 sql
     * @param Changes String[] 条件值（填充 ? 的内容）
     * @throws Exception 发生异常
     */
    public void delete(String table, String where, String[] Changes) throws Exception {
        // 删除指定表名指定条件的数据
        getWritableDatabase().delete(table, where, Changes);
    }

    /**
     * 开始事务（多条sql语句执行的话，建议开启事务提高效率）
     */
    public void beginTransaction() throws Exception {
        // 获取数据库，并开启事务
        getWritableDatabase().beginTransaction();
    }

    /**
     * 标志数据操作成功（不调用该方法的话，自动处于不成功的状态回滚数据，这对事务的使用很有效）
     */
    public void setTransactionSuccessful() throws Exception {
        // 获取数据库，并设置事务成功
        getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * 结束事务，并执行对应操作（标志数据成功直接执行，否则回滚数据）
     */
    public void endTransaction() throws Exception {
        // 获取数据库，并结束事务
        getWritableDatabase().endTransaction();
    }

    /**
     * 创建方法
     *
     * @param context   Context 上下文
     * @param dataClass Class 数据库实体类
     * @throws Exception 发生异常
     */
    public Database(Context context, Class<?> dataClass) throws Exception {
        // 获取数据库信息，实体类必须要通过注解解析实体类的数据库信息
        DatabaseInfo databaseInfo = getDatabaseInfo(dataClass);
        // 遍历数据库信息
        Set<Map.Entry<String, TableInfo>> tableInfoEntries = databaseInfo.tables.entrySet();
        // 建立数据库创建结构的 SQL
        String[] table_create_sql = new String[tableInfoEntries.size()];
        // getDatabaseInfo runs first, so a class that cannot be parsed throws before any helper
        // exists. One create-table statement is then generated per table, in the map's iteration
        // order.
        int i = 0;
        // 遍历数据库信息，获取所有的表信息内容
        for (Map.Entry<String, TableInfo> entry : tableInfoEntries) {
            // 获取单个表信息
            TableInfo tableInfo = entry.getValue();
            // 通过单个表信息生成表创建结构的 SQL
            table_create_sql[i++] = tableInfo.generateCreateTableSQL();
        }
        // 打开或创建数据库
        SQLOpenHelper sqlOpenHelper = new SQLOpenHelper(context, databaseInfo.name, databaseInfo.version, table_create_sql);
        this.context = context;
        this.databaseInfo = databaseInfo;
        this.sqlOpenHelper = sqlOpenHelper;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Each step checks for null first, so close() can be called more than once. Afterwards,
        // operations that need the database throw.
        if (sqlOpenHelper != null) {
            sqlOpenHelper.close();
            sqlOpenHelper = null;
        }
        if (databaseInfo != null) {
            // This is the same DatabaseInfo instance held by the resource in DatabaseFactory's
            // cache, which other Database objects for the same entity class may also have taken
            // from that cache.
            databaseInfo.recycle();
            databaseInfo = null;
        }
        if (cacheCursorGetValueArray != null) {
            // Slots are cleared before the array is dropped, releasing the reader objects it
            // referenced.
            for (int i = 0; i < cacheCursorGetValueArray.length; i++) {
                cacheCursorGetValueArray[i] = null;
            }
            cacheCursorGetValueArray = null;
        }
        cacheColumnIndexArray = null;
        DataEntity = null;
    }
}
