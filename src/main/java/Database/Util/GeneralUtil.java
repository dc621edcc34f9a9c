/*
 * Helpers for deleting or renaming an app's SQLite database file in the Context's database
 * directory; failures are shown as a long alert message instead of being thrown. DeleteDataBase is
 * static while the rename needs an instance.
 */
package Database.Util;

import Util.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;

public class GeneralUtil {

    public static void DeleteDataBase(Context context, String name) {
        try {
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(name));
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), Toast.LENGTH_LONG);
        }
    }

    public void RenameForDataBase(Context context, String DataBaseName, String NewDataBaseName) {
        // Null or empty inputs return quietly with no message, as does a missing source file
        // below.
        if (context == null || DataBaseName == null || DataBaseName.isEmpty() || NewDataBaseName == null || NewDataBaseName.isEmpty())
            return;
        try {
            File DataBaseFile = context.getDatabasePath(DataBaseName);
            if (!DataBaseFile.exists())
                return;
            File NewDataBaseFile = context.getDatabasePath(NewDataBaseName);
            // File.renameTo signals failure by returning false rather than throwing, hence the
            // explicit check; only this one file is moved.
            if (!DataBaseFile.renameTo(NewDataBaseFile))
                Utils.showAlertMessage("Could not rename " + DataBaseName + " to " + NewDataBaseName, Toast.LENGTH_LONG);
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), Toast.LENGTH_LONG);
        }
    }

}
