/*
 * Wraps SQLiteOpenHelper so callers supply creation and upgrade work instead of subclassing: an
 * array of SQL statements, a creation callback, an upgrade callback, or a mix. Every constructor
 * funnels into the seven-argument one, which stores these three values. The framework later calls
 * onCreate when the database file is first opened and onUpgrade when the stored version is below
 * the one passed in. Neither happens until getWritableDatabase or getReadableDatabase is called.
 */
package Library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper
        extends SQLiteOpenHelper
{
    /**
     * Receives the open database during onCreate, before any OnCreateExecSQL statement runs.
     */
    public interface OnSQLiteDatabaseCallback
    {
        public void OnCallback(SQLiteDatabase DB);
    }

    /**
     * Receives the database with the stored and requested versions during onUpgrade; it is the
     * only upgrade work this class does.
     */
    public interface OnUpgradeSQLiteDatabaseCallback
    {
        public void OnCallback(SQLiteDatabase DB,
                               int OldVersion,
                               int NewVersion);
    }

    public final String TAG = "SQLITEHELPER";

    private String[] OnCreateExecSQL;

    private OnSQLiteDatabaseCallback OnCreateCallback;
    private OnUpgradeSQLiteDatabaseCallback OnUpgradeCallback;

    /**
     * A bare null as the last argument matches both this overload and the callback one, so such a
     * call needs a cast to compile.
     */
    public SQLiteHelper(Context Context,
                        String DataBaseName,
                        int Version,
                        String[] OnCreateExecSQL)
    {
        this(Context,
                DataBaseName,
                null,
                Version,
                OnCreateExecSQL,
                null,
                null);
    }

    public SQLiteHelper(Context Context,
                        String DataBaseName,
                        int Version,
                        OnSQLiteDatabaseCallback OnCreateCallback)
    {
        this(Context,
                DataBaseName,
                null,
                Version,
                null,
                OnCreateCallback,
                null);
    }

    public SQLiteHelper(Context Context,
                        String DataBaseName,
                        SQLiteDatabase.CursorFactory CursorFactory,
                        int Version,
                        String[] OnCreateExecSQL)
    {
        this(Context,
                DataBaseName,
                CursorFactory,
                Version,
                OnCreateExecSQL,
                null,
                null);
    }

    public SQLiteHelper(Context Context,
                        String DataBaseName,
                        SQLiteDatabase.CursorFactory CursorFactory,
                        int Version,
                        OnSQLiteDatabaseCallback OnCreateCallback)
    {
        this(Context,
                DataBaseName,
                CursorFactory,
                Version,
                null,
                OnCreateCallback,
                null);
    }

    /**
     * All other constructors delegate here, and any of the three hooks may be null. A null
     * CursorFactory makes the framework use its default cursor.
     */
    public SQLiteHelper(Context Context,
                        String DataBaseName,
                        SQLiteDatabase.CursorFactory CursorFactory,
                        int Version,
                        String[] OnCreateExecSQL,
                        OnSQLiteDatabaseCallback OnCreateCallback,
                        OnUpgradeSQLiteDatabaseCallback OnUpgradeCallback)
    {
        super(Context, DataBaseName, CursorFactory, Version);

        this.OnCreateExecSQL = OnCreateExecSQL;

        this.OnCreateCallback = OnCreateCallback;
        this.OnUpgradeCallback = OnUpgradeCallback;
    }

    public SQLiteHelper(Context Context,
                        String DataBaseName,
                        int Version,
                        String[] OnCreateExecSQL,
                        OnSQLiteDatabaseCallback OnCreateCallback,
                        OnUpgradeSQLiteDatabaseCallback OnUpgradeCallback)
    {
        this(Context,
                DataBaseName,
                null,
                Version,
                OnCreateExecSQL,
                OnCreateCallback,
                OnUpgradeCallback);
    }

    public void onOpen(SQLiteDatabase DB)
    {
        super.onOpen(DB);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction. An exception from the callback or any
     * statement rolls everything back and leaves the version unset, so creation is tried again at
     * the next open.
     */
    public void onCreate(SQLiteDatabase DB)
    {
        if (OnCreateCallback != null)
        {
            OnCreateCallback.OnCallback(DB);
        }

        // The callback has already run at this point, so it sees none of these tables. A null or
        // empty array skips this step.
        if (OnCreateExecSQL != null
                && OnCreateExecSQL.length > 0)
        {
            for (String SQL : OnCreateExecSQL)
            {
                DB.execSQL(SQL);
            }
        }
    }

    /**
     * Without an upgrade callback this does nothing, yet the framework still records NewVersion,
     * so existing tables keep their old layout.
     */
    public void onUpgrade(SQLiteDatabase DB,
                          int OldVersion,
                          int NewVersion)
    {
        if (OnUpgradeCallback != null)
        {
            OnUpgradeCallback.OnCallback(DB, OldVersion, NewVersion);
        }
    }
}
