/*
 * Holds the process-wide LRU cache of parsed DatabaseInfo, keyed by entity class and limited to 20
 * entries, and recycles each resource the cache reports as removed. readByStatic is a one-shot
 * loader: it resolves the info through that cache, opens the database with one create statement
 * per table, fills a new entity instance with a List per table from full-table queries, and closes
 * the helper. Database reaches the protected cache methods through INSTANCE, so both share the
 * same cached info.
 */
package Database;

import Database.Annotation.Property;
import Database.Info.ColumnInfo;
import Database.Info.DatabaseInfo;
import Database.Info.TableInfo;
import Database.Util.CursorHelper;
import Database.Util.JSONHelper;
import Database.Util.LruResourceCache;
import Database.Util.MemoryCache;
import Database.Util.Resource;
import Database.Util.SQLOpenHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("UnusedReturnValue")
public class DatabaseFactory implements MemoryCache.ResourceRemovedListener {
    /**
     * 最多缓存数量（超出后自动清理之前的资源）
     */
    private final static int MemoryCacheSize = 20;

    /**
     * 内存缓存
     */
    private LruResourceCache memoryCache;

    /**
     * 全局工厂对象
     */
    public final static DatabaseFactory INSTANCE = new DatabaseFactory();

    public DatabaseFactory(){
        memoryCache = new LruResourceCache(MemoryCacheSize);
        // With the factory registered as listener, resources the cache removes are recycled
        // through onResourceRemoved.
        memoryCache.setResourceRemovedListener(this);
    }

    /**
     * 自动清理资源和减少内存载入（有需要时调用）
     * @param level int 清理级别
     */
    public void trimMemory(int level){
        // The level goes to the cache unchanged; any resource it drops then reaches
        // onResourceRemoved.
        memoryCache.trimMemory(level);
    }

    @Override
    public void onResourceRemoved(final Resource<?> resource) {
        // Recycling a DatabaseInfoResource recycles the DatabaseInfo it wraps and clears its
        // reference, so get() on that resource returns null afterwards.
        if(resource != null){
            resource.recycle();
        }
    }

    /**
     * 把数据库信息资源放入内存缓存
     * @param entityClass Object 实体类
     * @param databaseInfoResource Object 资源类型要为 <code>DatabaseInfoResource</code> 类型，否则无效
     */
    protected void putDatabaseInfoResourceToMemoryCache(Object entityClass, Resource<?> databaseInfoResource){
        // 根据传递过来的类型资源放入内存缓存
        memoryCache.put(entityClass, databaseInfoResource);
    }

    /**
     * 从内存缓存中获取数据库信息资源
     * @param entityClass Object 实体类
     * @return DatabaseInfoResource 返回 DatabaseInfoResource 类型的资源，失败返回 null
     */
    protected DatabaseInfoResource getDatabaseInfoResourceFromCache(Object entityClass) {
        // 根据类型从内存缓存中获取数据库信息资源
        Resource<?> resource = (Resource<?>) memoryCache.get(entityClass);
        // 判断取出来的数据类型是否为 DatabaseInfoResource 类型的资源
        return resource == null || !(resource instanceof DatabaseInfoResource) ? null : (DatabaseInfoResource) resource;
    }

    /**
     * 根据 实体类 读取 数据库文件，无法读取则新建数据库文件
     * @param context Context 上下文
     * @param databaseClass Class 数据库实体类
     * @return <code>Object</code> 实体类的实例
     * @throws Exception 发生异常
     */
    public static Object readByStatic(Context context, Class<?> databaseClass) throws Exception{
        // The same lookup, parse and cache steps are repeated in Database.getDatabaseInfo, which
        // throws instead of returning null.
        DatabaseInfo databaseInfo = null;
        // 从内存缓存中获取资源
        DatabaseInfoResource databaseInfoResource = INSTANCE.getDatabaseInfoResourceFromCache(databaseClass);
        // A recycled resource returns null from get(), which falls through to a fresh parse that
        // replaces the cache entry.
        if(databaseInfoResource != null){
            databaseInfo = databaseInfoResource.get();
        }
        if(databaseInfo == null){
            // 未能从内存缓存中获取资源，通过实体类解析实体类的数据库信息并存入数据库信息资源放入内存缓存
            databaseInfo = DatabaseInfo.parse(databaseClass);
            // Only non-empty info is put into the cache, so an empty parse is never cached and is
            // retried on the next call.
            if(databaseInfo.isEmpty()){ return null; }
            // 通过新创建好的数据库信息资源，放入内存缓存
            DatabaseFactory.INSTANCE.putDatabaseInfoResourceToMemoryCache(databaseClass, DatabaseInfoResource.obtain(databaseInfo));
        }else{
            // 从内存缓存中获取资源成功，判断资源包含数据库信息是否为空
            if(databaseInfo.isEmpty()){ return null; }
        }
        // 遍历数据库信息
        Set<Map.Entry<String, TableInfo>> tableInfoEntries = databaseInfo.tables.entrySet();
        // 建立数据库创建结构的 SQL
        String[] table_create_sql = new String[tableInfoEntries.size()];
        int i = 0;
        // 遍历数据库信息，获取所有的表信息内容
        for(Map.Entry<String, TableInfo> entry : tableInfoEntries){
            // 获取单个表信息
            TableInfo tableInfo = entry.getValue();
            // 通过单个表信息生成表创建结构的 SQL
            table_create_sql[i++] = tableInfo.generateCreateTableSQL();
        }
        // 创建实体类实例
        Object dataBaseDetails = databaseClass.getDeclaredConstructor(new Class[]{}).newInstance(new Object[]{});
        // 打开数据库（如果不存在，就新建）
        SQLOpenHelper sqlOpenHelper = new SQLOpenHelper(context, databaseInfo.name, databaseInfo.version, table_create_sql);
        SQLiteDatabase sqliteDatabase = sqlOpenHelper.getWritableDatabase();
        // 已经解析好的表信息就开始重重遍历了
        int[] cacheColumnIndexArray = null;
        // Both arrays are reallocated together, and only when the index array is too short, so
        // they always have equal length.
        CursorHelper.CursorGetValue[] cacheCursorGetValueArray = null;
        for(Map.Entry<String, TableInfo> entry : tableInfoEntries){
            TableInfo tableInfo = entry.getValue();
            int colLength = tableInfo.columnInfos.length;
            // 获取指定表的数据库数据
            Cursor cursor = sqliteDatabase.rawQuery(tableInfo.generateRawQueryTableSQL(), null);
            // The finally closes each table's cursor even when building a row throws.
            try {
            if(cacheColumnIndexArray == null || cacheColumnIndexArray.length < colLength){
                // 缓存列索引数组大小不够时重新分配内存空间
                cacheColumnIndexArray = new int[colLength];
                cacheCursorGetValueArray = new CursorHelper.CursorGetValue[colLength];
            }
            // 遍历字段列信息内容，获取字段列信息，初始化缓存列信息和获取方法
            for(i = 0; i < colLength; i++){
                // 获取列信息
                ColumnInfo columnInfo = tableInfo.columnInfos[i];
                // 把列索引和可执行的获取方法存入缓存数组
                cacheColumnIndexArray[i] = cursor.getColumnIndex(columnInfo.name);
                // OBJECT columns hold JSON text, so they are read as strings whatever the field
                // type.
                cacheCursorGetValueArray[i] = columnInfo.dataType == DataType.OBJECT ? CursorHelper.INSTANCE.CURSOR_GET_STRING : CursorHelper.INSTANCE.parse(columnInfo.clazz);
            }
            // 创建表实体列表
            List<Object> listEntity = new ArrayList<>();
            while (cursor.moveToNext()){
                // 遍历每一个数据库表的数据，先创建实体类
                Object entity = tableInfo.clazz.getDeclaredConstructor(new Class[]{}).newInstance(new Object[]{});
                // The counter i used to fill table_create_sql is reused here; that array is
                // complete before this loop, so resetting i does not disturb it.
                for(i = 0; i < colLength; i++){
                    // 获取字段列信息
                    ColumnInfo columnInfo = tableInfo.columnInfos[i];
                    // 获取字段列信息的已经准备好的列索引
                    int colIndex = cacheColumnIndexArray[i];
                    // 准备好它的获取方法
                    CursorHelper.CursorGetValue cursorGetValue = cacheCursorGetValueArray[i];
                    // 执行获取方法，获取当前索引的数据
                    Object data = cursorGetValue.invoke(cursor, colIndex);
                    // Here every OBJECT column is decoded with toEntity, without the separate List
                    // and Map paths that Database.read takes through the field's generic type.
                    if(columnInfo.dataType == DataType.OBJECT){
                        // 如果是对象的话，前面获取到的是一个字符串，需要解析为实体类
                        columnInfo.field.set(entity, JSONHelper.toEntity((String) data, columnInfo.clazz));
                    }else{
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
        // 关闭数据库
        sqlOpenHelper.close();
        // 返回数据对象
        return dataBaseDetails;
    }

    /**
     * 初始化数据
     * @param entityClass 实体类
     * @throws Exception 发生异常
     */
    public static DataBuilder read(String databaseName, Class<?> entityClass) throws Exception{
        // Creating and discarding one instance checks that the class has a no-argument
        // constructor. Each declared field's column name is then resolved, and the method returns
        // null.
        String entityClassName = entityClass.getName();
        String simpleName = entityClass.getSimpleName();
        entityClass.getDeclaredConstructor().newInstance();
        Field[] fields = entityClass.getDeclaredFields();
        for (Field field : fields){
            field.setAccessible(true);
            String fieldName = field.getName();

            parseProperty(field, fieldName);
        }
        return null;
    }

    /**
     * 解析实体类信息
     * @param entityClass 实体类
     */
    public static void parseEntityClass(Class<?> entityClass){

    }

    private static String parseProperty(Field field, String fieldName) throws Exception{
        // A Property annotation overrides the column name: a field title annotated with value
        // "name" resolves to "name", while an unannotated field keeps its own name.
        Property property = field.getAnnotation(Property.class);
        if(property != null){
            return property.value();
        }
        return fieldName;
    }
}
