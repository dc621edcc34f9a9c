package App.Ui.Page;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import Library.Music;
import Library.MusicCollectionLibrary;
import Library.MusicPlayListLibrary;
import Library.MusicPlayListUtil;
import UI.ActivityPage.ActivityPageManager;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play queue as a user drives it from Main's menu, on songs the test puts in the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayQueueJobsTest
{
	/** Row ids of MusicPlayListItem: the drag handle (left picture) and the remove button. */
	static final int ID_DRAG_HANDLE_X = 30, ID_REMOVE = -1919810;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void queueShowsPlaysReordersRemovesShufflesAndKeepsItsOrder() throws Exception
	{
		File music = temp.newFolder("music");
		for (String s : new String[]{"A", "B", "C", "D"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 30);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		SingleTrackLoop(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.play_queue)));
		ListView list = FindList(TopPage(main));
		assertEquals(List.of("Song A", "Song B", "Song C", "Song D"), Titles(list));
		assertTrue(StartApp.VisibleTexts(TopPage(main)).contains(main.getString(R.string.play_queue) + " (4)"));

		// Tapping a row plays it; the page marks (scrolls to) the player's queue position.
		StartApp.ClickRow(main, "Song C");
		Pause(main);
		assertEquals("Song C", AudioPlayerUsers.Music.Title);
		assertEquals(2, AudioPlayerUsers.PlayingMusicPosition);

		// Long-press the first row's handle and drag it two rows down: the queue and the playing position follow.
		Drag(list, ID_DRAG_HANDLE_X, RowCenter(list, 0), RowCenter(list, 2));
		StartApp.Settle();
		assertEquals(List.of("Song B", "Song C", "Song A", "Song D"), Titles(list));
		assertEquals(Ids("Song B", "Song C", "Song A", "Song D"), MusicPlayListLibrary.INSTANCE.GetPlayList());
		assertEquals(1, AudioPlayerUsers.PlayingMusicPosition);

		// The row's remove button takes the song out of the queue.
		list.getChildAt(3).findViewById(ID_REMOVE).performClick();
		StartApp.Settle();
		assertEquals(List.of("Song B", "Song C", "Song A"), Titles(list));
		assertEquals(Ids("Song B", "Song C", "Song A"), MusicPlayListLibrary.INSTANCE.GetPlayList());

		// Shuffle shows the shuffled copy of the same songs; "original order" brings the order back.
		TopPage(main).findViewById(102).performClick();
		StartApp.Settle();
		assertTrue(MusicPlayListLibrary.INSTANCE.UsePlayList2);
		List<Integer> shuffled = MusicPlayListLibrary.INSTANCE.GetPlayList();
		assertEquals(Titles(shuffled), Titles(FindList(TopPage(main))));
		assertTrue(shuffled.containsAll(Ids("Song B", "Song C", "Song A")) && shuffled.size() == 3);
		TopPage(main).findViewById(103).performClick();
		StartApp.Settle();
		assertEquals(List.of("Song B", "Song C", "Song A"), Titles(FindList(TopPage(main))));

		// Search from the page opens the search page.
		Search(main);

		// After a restart the queue keeps the dragged order without the removed song.
		main.finish();
		StartApp.Settle();
		main = StartApp.Launch(music.getPath());
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.play_queue)));
		assertEquals(List.of("Song B", "Song C", "Song A"), Titles(FindList(TopPage(main))));
	}

	/** A song of the queue whose file is gone after a rescan: "next" skips it to the song after it, not to the first. */
	@Test
	public void nextSkipsASongGoneFromTheLibraryToTheSongAfterIt() throws Exception
	{
		File music = temp.newFolder("gone");
		for (String s : new String[]{"A", "B", "C"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 30);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.song)));
		StartApp.ClickRow(main, "Song A");
		// The first song of the queue (the song list's order) plays; the second one's file is deleted.
		List<String> queue = Titles(MusicPlayListLibrary.INSTANCE.GetPlayList());
		assertEquals(3, queue.size());
		StartApp.ClickRow(main, queue.get(0));
		Pause(main);
		assertEquals(0, AudioPlayerUsers.PlayingMusicPosition);
		Back(main);

		assertTrue(new File(music, queue.get(1).substring(5).toLowerCase() + ".wav").delete());
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.setting)));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.music_library)));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.music_library_full_scan)));
		for (int i = 0; i < 100 && AudioPlayerUsers.MusicList.size() != 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, AudioPlayerUsers.MusicList.size());
		main.findViewById(R.id.NextMusicButtonInBottomControlLayout).performClick();
		for (int i = 0; i < 50 && !queue.get(2).equals(AudioPlayerUsers.GetTitleName()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(queue.get(2), AudioPlayerUsers.GetTitleName());
		Pause(main);
	}

	// ---- what a user's finger does, and what the screen shows ----

	/** Taps the playback-mode button twice: list loop → list → single-track loop, so the playing song stays. */
	static void SingleTrackLoop(Main main)
	{
		main.findViewById(R.id.BottomControlForPlaybackModeControl).performClick();
		main.findViewById(R.id.BottomControlForPlaybackModeControl).performClick();
		StartApp.Settle();
		assertEquals(AudioPlayerUsers.PlaybackMode_SingleTrackLoop, AudioPlayerUsers.PlaybackMode);
	}

	/** The play/pause button of the bottom bar. */
	public static void Pause(Main main)
	{
		main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
		StartApp.Settle();
	}

	/** The page's search button opens the search page (its query field), and its back button closes it. */
	static void Search(Main main)
	{
		TopPage(main).findViewById(101).performClick();
		StartApp.Settle();
		EditText query = Edit(TopPage(main));
		assertEquals(main.getString(R.string.search_hint_song_artist_album_or), query == null ? null : String.valueOf(query.getHint()));
		Back(main);
	}

	/** The page's back button. */
	public static void Back(Main main)
	{
		TopPage(main).findViewById(R.id.BackPreviousActivityPage).performClick();
		StartApp.Settle();
	}

	/** Types into the latest dialog's text field and taps its positive button. */
	static void TypeAndConfirm(String text)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		Edit(dialog.getWindow().getDecorView()).setText(text);
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
	}

	/** Taps the row showing this text in the latest dialog's list. */
	static boolean ClickDialogRow(String text)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = FindList(dialog.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (StartApp.VisibleTexts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				StartApp.Settle();
				return true;
			}
		}
		return false;
	}

	/** Lets background work (adding to a playlist, export, import) finish while the screen runs. */
	static void WaitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StartApp.Settle();
		assertTrue(done.getAsBoolean());
	}

	static String Read(File file)
	{
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	static float RowCenter(ListView list, int row)
	{
		View child = list.getChildAt(row);
		return (child.getTop() + child.getBottom()) / 2f;
	}

	/** Long-presses at (x, fromY) in the list, moves to toY and lets go, as a finger does. */
	static void Drag(ListView list, float x, float fromY, float toY)
	{
		long down = SystemClock.uptimeMillis();
		Touch(list, down, MotionEvent.ACTION_DOWN, x, fromY);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		Touch(list, down, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
		Touch(list, down, MotionEvent.ACTION_MOVE, x, toY);
		Touch(list, down, MotionEvent.ACTION_UP, x, toY);
	}

	static void LongPress(ListView list, float x, float y)
	{
		long down = SystemClock.uptimeMillis();
		Touch(list, down, MotionEvent.ACTION_DOWN, x, y);
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		Touch(list, down, MotionEvent.ACTION_UP, x, y);
	}

	static void Touch(View view, long downTime, int action, float x, float y)
	{
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The first text of each row the list shows. */
	static List<String> Titles(ListView list)
	{
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) titles.add(StartApp.VisibleTexts(list.getChildAt(i)).get(0));
		return titles;
	}

	static List<String> Titles(List<Integer> ids)
	{
		List<String> titles = new ArrayList<>();
		for (Integer id : ids) titles.add(AudioPlayerUsers.MusicList.get(id).Title);
		return titles;
	}

	public static List<Integer> Ids(String... titles)
	{
		List<Integer> ids = new ArrayList<>();
		for (String title : titles)
			for (Music music : AudioPlayerUsers.MusicList.values())
				if (music.Title.equals(title)) ids.add(music.Id);
		return ids;
	}

	/** The songs of a playlist as its database holds them, in order. */
	static List<String> PlaylistTitles(String name)
	{
		List<String> titles = new ArrayList<>();
		if (!MusicCollectionLibrary.IsMusicCollectionDataBaseExists(App.Application.context, name)) return titles;
		for (Music music : MusicCollectionLibrary.INSTANCE.GetAllMusicFromMusicCollectionDataBase(App.Application.context, name))
			titles.add(music.Title);
		return titles;
	}

	public static View TopPage(Main main)
	{
		ActivityPageManager pages = main.findViewById(R.id.ActivityPageManagerLayout);
		for (int i = pages.getChildCount() - 1; i >= 0; i--)
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return pages.getChildAt(i);
		return null;
	}

	public static ListView FindList(View view)
	{
		if (view instanceof ListView && view.getVisibility() == View.VISIBLE) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = FindList(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	public static EditText Edit(View view)
	{
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = Edit(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
