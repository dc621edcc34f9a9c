package Database;

import Database.Info.DatabaseInfo;
import Database.Util.Resource;

/**
 * 数据库信息资源
 */
public class DatabaseInfoResource implements Resource<DatabaseInfo> {
    /**
     * 数据库信息
     */
    private DatabaseInfo databaseInfo;

    /**
     * 获取一个数据库信息资源，获取失败返回null
     * @param databaseInfo DatabaseInfo 数据库信息资源
     * @return DatabaseInfoResource 返回DatabaseInfoResource对象，失败返回null
     */
    public static DatabaseInfoResource obtain(DatabaseInfo databaseInfo){
        // A null argument returns null here, while the constructor throws for null instead.
        return databaseInfo == null ? null : new DatabaseInfoResource(databaseInfo);
    }

    /**
     * 数据库信息资源方法
     * @param databaseInfo DatabaseInfo 数据库信息
     */
    public DatabaseInfoResource(DatabaseInfo databaseInfo){
        if(databaseInfo == null){ throw new IllegalStateException("DatabaseInfo 不能为 null"); }
        this.databaseInfo = databaseInfo;
    }

    /**
     * 返回要求的资源类型
     * @return Class<DatabaseInfo> 返回资源类型
     */
    @Override
    public Class<DatabaseInfo> getResourceClass() {
        return DatabaseInfo.class;
    }

    /**
     * 获取数据库信息
     * @return DatabaseInfo 返回数据库信息
     */
    @Override
    public DatabaseInfo get() {
        return databaseInfo;
    }

    /**
     * 返回资源的大小
     * @return int 返回大小（默认固定返回 1）
     */
    @Override
    public int getSize() {
        // Every entry counts as 1 whatever the number of tables it describes.
        return 1;
    }

    /**
     * 判断资源是否已经回收
     * @return boolean 已经回收返回 true，未回收返回 false
     */
    public boolean isRecycle() {
        return databaseInfo == null;
    }

    /**
     * 回收资源
     */
    @Override
    public void recycle() {
        // Safe to call more than once. Afterwards get() returns null and isRecycle() returns true,
        // and DatabaseFactory reads that state as a cache miss.
        if (databaseInfo != null) {
            // 回收资源
            databaseInfo.recycle();
            // 资源包含数据库信息置为空
            databaseInfo = null;
        }
    }
}
