/*
 * Extends SQLiteOpenHelper so that, when the platform first creates the database, an optional
 * callback runs and then a fixed list of SQL statements executes. The callback can be replaced
 * with SetOnCreateHandler, but only the handler set when onCreate fires takes effect.
 */
package music.hifistatus;

import App.Alert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    public final String TAG = "SQLITEHELPER";
    private OnCreateHandler OnCreateHandler;
    private String[] OnCreateExecSQL;

    public SQLiteHelper(Context Context, String DataBaseName, SQLiteDatabase.CursorFactory CursorFactory, int Version,
                        OnCreateHandler OnCreateHandler, final String[] SQL) {
        super(Context, DataBaseName, CursorFactory, Version);
        this.OnCreateHandler = OnCreateHandler;
        this.OnCreateExecSQL = SQL;
    }

    public void SetOnCreateHandler(OnCreateHandler $OnCreateHandler) {
        OnCreateHandler = $OnCreateHandler;
    }

    @Override
    public void onOpen(SQLiteDatabase DB) {
        super.onOpen(DB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int OldVersion, int NewVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        try {
            // The handler runs before the statements, so at that point none of their tables exist
            // yet.
            if (OnCreateHandler != null)
                OnCreateHandler.Run();
            // A null or empty array skips execution, so the database is marked created with no
            // tables in it.
            if (OnCreateExecSQL != null && OnCreateExecSQL.length > 0)
                for (String SQL : OnCreateExecSQL)
                    DB.execSQL(SQL);

        } catch (Exception E) {
            // The error is shown and thrown again, so creation does not count as done and is
            // retried on the next open.
            Alert.showAlertMessage(E.toString());
            throw new RuntimeException(E);
        }
    }

    public interface OnCreateHandler {
        void Run();
    }

}
