/*
 * Keyword constants for building SQL text by concatenation. The values carry no leading or
 * trailing spaces, so callers must add separators between them.
 */
package Database.Util;

/**
 *   所有的SQL语句描述.
 */
public class SQL {
    /* CRUD */
    public static final String CREATE = "CREATE";
    public static final String DROP = "DROP";
    public static final String INSERT_INTO = "INSERT INTO";
    public static final String DELETE_FROM = "DELETE FROM";
    public static final String UPDATE = "UPDATE";
    public static final String SELECT = "SELECT";

    /* Table 相关 */
    public static final String CREATE_TABLE_IF_EXISTS = CREATE + " TABLE IF NOT EXISTS";
    /**
     * Concatenates to "DROP TABLE IF EXISTS", so dropping a missing table does nothing.
     */
    public static final String DROP_TABLE_IF_EXISTS = DROP + " TABLE IF EXISTS";
    public static final String TRUNCATE_TABLE = "TRUNCATE TABLE IF EXISTS";

    /* Column 相关 */
    public static final String ALTER_TABLE_IF_EXISTS = "ALTER TABLE";
    public static final String ADD = "ADD";
    public static final String MODIFY = "MODIFY";
    public static final String RENAME = "RENAME";
    public static final String CHANGE = "CHANGE";

    /* 其他关键词 */
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    public static final String WHERE = "WHERE";
    public static final String FROM = "FROM";
    public static final String SET = "SET";
}
