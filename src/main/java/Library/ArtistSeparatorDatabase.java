/*
 * Keeps the list of strings used to split an artist field into several artists, plus a separate
 * list of artist names, each stored in its own SQLite table opened through SQLiteHelper. The
 * static SeparatorArray is the shared in-memory copy. Init loads it, GetArtists and
 * GetSeparatorArrayToText read it, and a successful separator save reloads it from the table. Each
 * of the four database methods opens its own helper, database and cursor and closes them in
 * finally, so no connection is shared between calls. Exceptions inside them are shown through
 * Utils.showAlertMessage instead of being thrown to the caller.
 */
package Library;

import App.Alert;

import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ArtistSeparatorDatabase {

    /**
     * Returned as is by GetArtistSeparatorFromDatabase when the table has no rows or reading
     * fails, so callers can receive this very array instance.
     */
    public static final String[] DefaultSeparator = new String[]{"/"};
    /**
     * Starts as {"/"} until Init runs. It becomes null when Init gets a null context, and then
     * GetArtists returns every name unsplit.
     */
    public static String[] SeparatorArray = new String[]{"/"};

    /**
     * Must run before GetArtists can use the stored separators; a null context leaves
     * SeparatorArray null.
     */
    public static void Init(Context context){
        SeparatorArray = GetArtistSeparatorFromDatabase(context);
    }



    /**
     * Joins the separators with Delimiter, writing element 0 first so no delimiter leads or
     * trails. For example, {"/", ";"} with ',' gives "/,;". A null or empty array falls back to
     * "/".
     */
    public static String GetSeparatorArrayToText(char Delimiter){
        // The static field is read once, so the null check and the loop work on the same array
        // even if a save replaces the field meanwhile.
        String[] _SeparatorArray = SeparatorArray;
        if (_SeparatorArray == null || _SeparatorArray.length == 0){
            _SeparatorArray = DefaultSeparator;
        }

        StringBuilder Value = new StringBuilder();
        Value.append(_SeparatorArray[0]);
        for (int I = 1;I < _SeparatorArray.length;I++){
            Value.append(Delimiter).append(_SeparatorArray[I]);
        }

        return Value.toString();
    }

    /**
     * Returns null for null or empty input, and a one-element array holding the input when no
     * separator matches. Separators are tried in array order, and only the first one contained in
     * the name splits it. With {"/", "&"}, "A & B/C" splits on "/" into {"A & B", "C"}.
     */
    public static String[] GetArtists(String Artist){
        if (Artist == null || Artist.length() == 0){
            return null;
        }

        String ArtistName = Artist;
        String[] SeparatorList = SeparatorArray;
        if (SeparatorList == null){
            return new String[]{ArtistName};
        }

        ArrayList<String> Artists = new ArrayList<>();
        // Stays false when split yields no parts at all, e.g. "/" or "//" alone split into an
        // empty array, so the input is returned whole.
        boolean HasBeenHandle = false;
        // Only the first separator found in the name is used
        for (String Separator : SeparatorList){
            // An empty separator would be contained in every name, so it is skipped.
            if (Separator.length() == 0 || !ArtistName.contains(Separator)){
                continue;
            }

            // The separator is quoted, so split matches it literally as contains above does, even
            // a "|" or "+"; trailing empty parts are dropped and leading ones kept, e.g. "A / B"
            // gives {"A", "B"}, "/A" gives {"", "A"}.
            String[] ArtistNameList = ArtistName.split(Pattern.quote(Separator));
            for (String Name : ArtistNameList){
                // A part holding only spaces becomes "" and is still kept, e.g. "A / / B" gives
                // {"A", "", "B"}.
                Name = Name.trim();
                Artists.add(Name);
                HasBeenHandle = true;
            }

            break;
        }

        if (!HasBeenHandle){
            return new String[]{ArtistName};
        }

        String[] ArtistArray = Artists.toArray(new String[0]);
        Artists.clear();
        return ArtistArray;
    }

    /**
     * Returns null for a null context. Otherwise it returns DefaultSeparator when the table is
     * empty or any step throws, and a new array of every Separator value in query order when rows
     * exist. Rows are gathered in a list first, so a failure mid-read still yields the default,
     * never a partial array.
     */
    @SuppressWarnings("all")
    public static String[] GetArtistSeparatorFromDatabase(Context context) {
        if (context == null){
            return null;
        }

        @SuppressWarnings("SpellCheckingInspection")
        String TableName = "[ArtistSeparator]";
        String[] _Array = DefaultSeparator;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor cursor = null;
        try {
            Helper = new SQLiteHelper(context, TableName, 2, SQLHelper.CreateArtistSeparator());
            DB = Helper.getWritableDatabase();
            cursor = DB.rawQuery("SELECT _id, Separator FROM ArtistSeparator;", null);
            if (cursor != null){
                ArrayList<String> _List = new ArrayList<>();
                // Throws when the column is missing; the catch below then leaves the default in
                // place.
                int SeparatorIndex = cursor.getColumnIndexOrThrow("Separator");

                while (cursor.moveToNext()){
                    String Separator = cursor.getString(SeparatorIndex);
                    _List.add(Separator);
                }

                if (!_List.isEmpty()){
                    _Array = _List.toArray(new String[0]);
                    _List.clear();
                }
            }
        } catch (Exception E){
            Utils.showAlertMessage("读取艺术家分隔符时出错：\n"+E.toString());
            E.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
                cursor = null;
            }
            if (DB != null){
                DB.close();
                DB = null;
            }
            if (Helper != null){
                Helper.close();
                Helper = null;
            }
        }

        return _Array;
    }


    /**
     * Null or empty input returns without touching the table. Otherwise every stored separator is
     * deleted, and the non-null entries are written in array order. The delete runs before the
     * first transaction begins, so it takes effect on its own.
     */
    public static void SaveArtistSeparatorToDataBase(Context context, String[] ArtistSeparator) {
        if (context == null || ArtistSeparator == null || ArtistSeparator.length == 0){
            return;
        }

        @SuppressWarnings("SpellCheckingInspection")
        String TableName = "[ArtistSeparator]";
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor cursor = null;
        try {
            Helper = new SQLiteHelper(context, TableName, 2, SQLHelper.CreateArtistSeparator());
            DB = Helper.getWritableDatabase();
            DB.delete("ArtistSeparator", null,null);
            // Counts only stored entries, so ids run from 0 without gaps: {"/", null, ";"} stores
            // ids 0 and 1.
            int _id = 0;
            // One ContentValues is reused for every row; both keys are overwritten on each pass.
            ContentValues Values = new ContentValues();
            int Count = 0;

            DB.beginTransaction();
            for (String Separator : ArtistSeparator){
                if (Separator == null){
                    continue;
                }


                Values.put("_id", _id);
                Values.put("Separator", Separator);
                DB.insert("ArtistSeparator", null, Values);
                _id ++;
                Count ++;

                // Commit in batches of 150 rows
                if (Count >= 150){
                    Count = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();

            // Gets the input length, which also counts any null entries skipped above.
            Alert.showAlertMessageInUIThread(ArtistSeparator.length);

            // Reached only after every insert and commit succeeded, so the in-memory list changes
            // only on a successful save. It is read back from the table, so it holds what was
            // stored, without the null entries that were skipped.
            SeparatorArray = GetArtistSeparatorFromDatabase(context);
        } catch (Exception E){
            Utils.showAlertMessage("保存艺术家分隔符时出错：\n" + E.toString());
        } finally {
            if (cursor != null){
                cursor.close();;
                cursor = null;
            }
            if (DB != null){
                DB.close();
                DB = null;
            }
            if (Helper != null){
                Helper.close();
                Helper = null;
            }
        }
    }

    /**
     * Reads every Name row of ExcludeSeparatedArtistNames through the same ArtistSeparator helper.
     * Unlike the separator reader, it returns null rather than a default for a null context, an
     * empty table or a failed read.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String[] GetExcludeSeparatedArtistNamesFromDatabase(Context context){
        if (context == null){
            return null;
        }

        String TableName = "[ArtistSeparator]";
        String[] _Array = null;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor cursor = null;
        try {
            Helper = new SQLiteHelper(context, TableName, 2, SQLHelper.CreateArtistSeparator());
            DB = Helper.getWritableDatabase();
            cursor = DB.rawQuery("SELECT _id, Name FROM ExcludeSeparatedArtistNames;", null);
            if (cursor != null){
                ArrayList<String> _List = new ArrayList<>();
                int NameIndex = cursor.getColumnIndexOrThrow("Name");

                while (cursor.moveToNext()){
                    String Name = cursor.getString(NameIndex);
                    _List.add(Name);
                }

                if (!_List.isEmpty()){
                    _Array = _List.toArray(new String[0]);
                    _List.clear();
                }
            }
        } catch (Exception E){
            Utils.showAlertMessage("读取排除分隔的艺术家时出错：\n"+E.toString());
            E.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
                cursor = null;
            }
            if (DB != null){
                DB.close();
                DB = null;
            }
            if (Helper != null){
                Helper.close();
                Helper = null;
            }
        }

        return _Array;
    }


    /**
     * Deletes all stored names first, so a null or empty array clears the table. Non-null names
     * are then written with ids from 0. Unlike the separator save, it updates no in-memory copy
     * and shows no alert.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static void SaveExcludeSeparatedArtistNamesToDataBase(Context context, String[] ExcludeSeparatorArtistNames) {
        if (context == null){
            return;
        }

        String TableName = "[ArtistSeparator]";
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor cursor = null;
        try {
            Helper = new SQLiteHelper(context, TableName, 2, SQLHelper.CreateArtistSeparator());
            DB = Helper.getWritableDatabase();
            DB.delete("ExcludeSeparatedArtistNames", null,null);
            if (ExcludeSeparatorArtistNames != null && ExcludeSeparatorArtistNames.length > 0) {
                int _id = 0;
                ContentValues Values = new ContentValues();
                int Count = 0;

                DB.beginTransaction();
                for (String Name : ExcludeSeparatorArtistNames) {
                    if (Name == null) {
                        continue;
                    }


                    Values.put("_id", _id);
                    Values.put("Name", Name);
                    DB.insert("ExcludeSeparatedArtistNames", null, Values);
                    _id++;
                    Count++;

                    // Commit in batches of 150 rows
                    if (Count >= 150) {
                        Count = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();
            }
        } catch (Exception E){
            Utils.showAlertMessage("保存排除分隔的艺术家时出错：\n" + E.toString());
        } finally {
            if (cursor != null){
                cursor.close();;
                cursor = null;
            }
            if (DB != null){
                DB.close();
                DB = null;
            }
            if (Helper != null){
                Helper.close();
                Helper = null;
            }
        }
    }
}
