package App.Ui.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static App.Ui.Page.PlayQueueJobsTest.FindList;
import static App.Ui.Page.PlayQueueJobsTest.Titles;
import static App.Ui.Page.PlayQueueJobsTest.TopPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The open queue page when the queue is set to no songs. It has a class of its own, so its
 * emptied queue does not reach PlayQueueJobsTest, whose first case reads a fresh process's queue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayQueuePageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void anEmptiedQueueLeavesNoRowsOnThePage() throws Exception
	{
		File music = temp.newFolder("music");
		for (String s : new String[]{"A", "B"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 30);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.play_queue)));
		assertEquals(List.of("Song A", "Song B"), Titles(FindList(TopPage(main))));

		AudioPlayerUsers.SetPlayList(new ArrayList<>());
		StartApp.Settle();
		assertEquals(List.of(), Titles(FindList(TopPage(main))));
	}
}
