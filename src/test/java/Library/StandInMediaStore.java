package Library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's media store (authority "media"), which Robolectric does not have: the
 * audio table of the files the test has written, as the system's media scanner would list them
 * (path, name, tags, size, times). Registered by the test with Robolectric.buildContentProvider.
 */
public class StandInMediaStore extends ContentProvider
{
	private static final String[] Columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ALBUM_ARTIST, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_ADDED};

	private final List<Object[]> rows = new ArrayList<>();

	/** A file the media scanner has indexed, with the tags it read from it. */
	public void Add(File file, String title, String artist, String album, long durationMs)
	{
		rows.add(new Object[]{rows.size() + 1, file.getAbsolutePath(), file.getName(), title, artist, album, album.hashCode(), null, null, 0,
				durationMs, file.length(), file.lastModified() / 1000, file.lastModified() / 1000});
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return null;
		MatrixCursor cursor = new MatrixCursor(Columns);
		for (Object[] row : rows) cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
