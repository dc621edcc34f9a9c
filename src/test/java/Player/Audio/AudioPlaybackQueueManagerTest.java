/*
 * Checks that AudioPlaybackQueueManager turns a queued file source into a PlaybackTrack on its own
 * thread, and that destroy returns instead of blocking while that thread waits.
 */
package Player.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import Player.Engine.Local.PlaybackFileSource;
import Player.Models.PlaybackTrack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The queue thread turns a put source into a track, and destroy ends it while it waits for the next request. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackQueueManagerTest
{
	@Test
	public void aPutSourceBecomesATrackAndDestroyEndsTheWaitingThread() throws Exception
	{
		// The factory builds each track from the request's playback source, and the manager is
		// given a null context.
		AudioPlaybackQueueManager manager = new AudioPlaybackQueueManager(null, (context, request) -> new PlaybackTrack(context, request.playbackSource));
		manager.put(new PlaybackFileSource(new File("song.wav")));
		PlaybackTrack track = null;
		// The track is built on the queue thread, so this polls up to 100 times at 50 ms each,
		// about 5 s.
		for (int i = 0; i < 100 && track == null; i++) {
			track = manager.obtainPlaybackTrack(false);
			Thread.sleep(50);
		}
		assertNotNull("no track was built", track);

		Thread destroy = new Thread(manager::destroy);
		// A daemon thread with a bounded join keeps a hung destroy from hanging the whole test
		// run.
		destroy.setDaemon(true);
		destroy.start();
		destroy.join(5000);
		assertFalse("destroy waits for ever on the queue thread", destroy.isAlive());
	}
}
