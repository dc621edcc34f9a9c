/*
 * Builds an SQLiteOpenHelper from constructor arguments. When the database is first created, it
 * runs an optional callback and then an optional array of SQL statements. On upgrade, it passes
 * both versions to an optional callback. Every constructor funnels into the seven-argument one,
 * which receives null for each part the caller leaves out.
 */
package Database.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLOpenHelper extends SQLiteOpenHelper {
    private String[] OnCreateExecSQL;
    private OnDatabaseCallback OnCreateCallback;
    private OnUpgradeCallback OnUpgradeCallback;
    public static final String TAG = "SQLOpenHelper";

    public SQLOpenHelper(Context Context, String DataBaseName, int Version, String[] OnCreateExecSQL) {
        this(Context, DataBaseName, null, Version, OnCreateExecSQL, null, null);
    }

    public SQLOpenHelper(Context Context, String DataBaseName, int Version, OnDatabaseCallback OnCreateCallback) {
        this(Context, DataBaseName, null, Version, null, OnCreateCallback, null);
    }

    public SQLOpenHelper(Context Context, String DataBaseName, SQLiteDatabase.CursorFactory CursorFactory, int Version, String[] OnCreateExecSQL) {
        this(Context, DataBaseName, CursorFactory, Version, OnCreateExecSQL, null, null);
    }

    public SQLOpenHelper(Context Context, String DataBaseName, SQLiteDatabase.CursorFactory CursorFactory, int Version, OnDatabaseCallback OnCreateCallback) {
        this(Context, DataBaseName, CursorFactory, Version, null, OnCreateCallback, null);
    }

    public SQLOpenHelper(Context Context, String DataBaseName, int Version, String[] OnCreateExecSQL, OnDatabaseCallback OnCreateCallback, OnUpgradeCallback OnUpgradeCallback) {
        this(Context, DataBaseName, null, Version, OnCreateExecSQL, OnCreateCallback, OnUpgradeCallback);
    }

    public SQLOpenHelper(Context Context, String DataBaseName, SQLiteDatabase.CursorFactory CursorFactory, int Version, String[] OnCreateExecSQL, OnDatabaseCallback OnCreateCallback, OnUpgradeCallback OnUpgradeCallback) {
        // SQLiteOpenHelper opens lazily, so none of the hooks below run until getWritableDatabase
        // or getReadableDatabase is called.
        super(Context, DataBaseName, CursorFactory, Version);
        this.OnCreateExecSQL = OnCreateExecSQL;
        this.OnCreateCallback = OnCreateCallback;
        this.OnUpgradeCallback = OnUpgradeCallback;
    }

    @Override
    public void onConfigure(SQLiteDatabase SQLDatabase) {
        super.onConfigure(SQLDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase SQLDatabase) {
        // The callback runs before the statements, so it cannot use tables that they create.
        if(OnCreateCallback != null)
            OnCreateCallback.onCallback(SQLDatabase);
        // A null or empty array leaves creation to the callback alone.
        if(OnCreateExecSQL == null || OnCreateExecSQL.length <= 0) return;
        // Statements run in array order; an exception from execSQL stops the rest and leaves
        // onCreate.
        for(String SQL : OnCreateExecSQL)
            SQLDatabase.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase SQLDatabase, int OldVersion, int NewVersion) {
        // With no upgrade callback the new version is accepted and the schema is left unchanged.
        if(OnUpgradeCallback != null)
            OnUpgradeCallback.onCallback(SQLDatabase, OldVersion, NewVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase SQLDatabase, int OldVersion, int NewVersion) {
        // The default onDowngrade throws, so opening with a lower version than the file's fails.
        super.onDowngrade(SQLDatabase, OldVersion, NewVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase SQLDatabase) {
        super.onOpen(SQLDatabase);
    }

    public interface OnDatabaseCallback {
        void onCallback(SQLiteDatabase SQLDatabase);
    }

    public interface OnUpgradeCallback {
        void onCallback(SQLiteDatabase SQLDatabase, int OldVersion, int NewVersion);
    }
}
