/*
 * Runs three end-to-end scenarios against the launched app. Each test writes 20 s WAVs at RATE,
 * launches and scans, and then plays a track. It watches the result through the notification
 * manager, through a SessionService that intercepts the session's binder, or through
 * AudioPlayerUsers' static state. RealTimeAudio must run before playback, so that writes block and
 * Track is captured. StartRequestedServices must run after launch, so the player's service exists.
 * Services and BrowserService are static and shared; StopServices empties them after each test.
 * Until and WaitForTitle poll while idling the main looper, so that callbacks posted there get to
 * run.
 */
package music.hifistatus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's system surfaces from the app's start: the notification in both styles with its
 * buttons, the media session, media buttons, headphones, audio focus and the browser service.
 * The host plays the phone: it paces the AudioTrack at real time, starts the services the app
 * asked for, and delivers what the notification shade, the session service and the audio system
 * would deliver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndSessionTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Sample rate of every WAV the tests write, and the rate RealTimeAudio uses to turn bytes into
	 * time.
	 */
	private static final int RATE = 8000;

	/**
	 * The AudioTrack the player last wrote to. It is set on whichever thread writes the audio, and
	 * volatile makes it visible to the test thread, which reads its volume in the focus test.
	 */
	static volatile android.media.AudioTrack Track;

	/** Writes to the AudioTrack take as long as the sound they hold, as on a phone. */
	static void RealTimeAudio()
	{
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			Track = track;
			// Sleeps bytes × 1000 / (RATE × 4) ms, counting 4 bytes per 16-bit stereo frame: 32000
			// bytes at 8000 Hz sleep 1000 ms. An interrupt only ends the wait early.
			try { Thread.sleep(data.length * 1000L / (RATE * 4)); } catch (InterruptedException e) { }
		});
	}

	/**
	 * Every controller started for the current test, kept so that StopServices can destroy each
	 * one.
	 */
	private static final List<ServiceController<?>> Services = new ArrayList<>();
	static MediaBrowserService BrowserService;

	/** The phone starts the services the app asked for. */
	static void StartRequestedServices()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains the queue of service intents the app started, so each one is handled once.
		// Intents for other services are consumed and dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AudioPlayerService.class.getName()))
				Services.add(Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1));
			else if (name.equals(MediaBrowserService.class.getName())) {
				// create then startCommand(0, 1) mirrors the system calling onCreate and then
				// onStartCommand, with no flags and start id 1.
				ServiceController<MediaBrowserService> browser = Robolectric.buildService(MediaBrowserService.class, intent).create().startCommand(0, 1);
				// Kept so the browser test can take this instance's binder.
				BrowserService = browser.get();
				Services.add(browser);
			}
		}
		// Lets the work the new services posted to the main looper run before the test goes on.
		StartApp.Settle();
	}

	/** The phone ends the app's services when the test is over (the player is released with them). */
	@After
	public void StopAppServices()
	{
		StopServices();
	}

	static void StopServices()
	{
		for (ServiceController<?> service : Services) service.destroy();
		// Cleared so that the next test does not destroy the same controllers again.
		Services.clear();
		BrowserService = null;
	}

	/**
	 * The phone's media session service for the app's session (Robolectric has none): it keeps what
	 * the session publishes and hands a controller's commands to the session, as system_server does.
	 */
	static class SessionService
	{
		/**
		 * The latest metadata and playback state the session published; both are null until its
		 * first publish.
		 */
		MediaMetadata Metadata;
		PlaybackState State;
		/**
		 * The session's own callback binder; calling it is how a controller's command reaches the
		 * app's session callback.
		 */
		final ISessionCallback Session;
		/**
		 * Passed as the caller's package with each command the tests send.
		 */
		final String Package = RuntimeEnvironment.getApplication().getPackageName();

		SessionService(MediaSession session)
		{
			Session = ReflectionHelpers.getField(session, "mCbStub");
			// Replaces the session's binder with a proxy that records setMetadata and
			// setPlaybackState arguments. Every other call returns false or 0 for boolean or int
			// results, and null otherwise. This must be done before the first play, or the first
			// publish goes to the old binder.
			ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[]{ISession.class}, (proxy, method, args) -> {
				if (method.getName().equals("setMetadata")) Metadata = (MediaMetadata) args[0];
				if (method.getName().equals("setPlaybackState")) State = (PlaybackState) args[0];
				Class<?> type = method.getReturnType();
				return type == boolean.class ? false : type == int.class ? 0 : null;
			}));
		}

		String Title()
		{
			// Returns null rather than throwing while nothing is published, so conditions that
			// compare with it simply stay false.
			return Metadata == null ? null : Metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
		}
	}

	/** Waits until the condition holds, settling the main looper between checks. */
	static void Until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// Up to 200 tries 50 ms apart, about 10 s. Each try idles the main looper first, so posted
		// player callbacks can run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checks once more after the loop, so a timeout fails with the label.
		assertTrue(what, condition.getAsBoolean());
	}

	static Notification Shown()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Null while the service has posted nothing under its notification id.
		return shadowOf(manager).getNotification(AudioPlayerService.NotificationId);
	}

	/** Waits until the shown notification's title is this text. */
	static Notification WaitForTitle(String title) throws InterruptedException
	{
		// Up to 200 tries 100 ms apart, about 20 s. String.valueOf turns a missing title into
		// "null" instead of throwing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification shown = Shown();
			if (shown != null && title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) return shown;
			Thread.sleep(100);
		}
		Notification shown = Shown();
		throw new AssertionError("notification title is not " + title + ": " + (shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
	}

	static String Text(android.widget.RemoteViews views, int id)
	{
		Context context = RuntimeEnvironment.getApplication();
		// Inflates the remote views into a throwaway parent and reads the text; the id must name a
		// TextView in that layout.
		return ((TextView) views.apply(context, new FrameLayout(context)).findViewById(id)).getText().toString();
	}

	@Test
	public void notificationShowsTheTrackInEitherStyleAndItsButtonsDriveThePlayer() throws Exception
	{
		RealTimeAudio();
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "Artist A", "Album A", RATE, 20);
		TestMusic.Wav(music, "b.wav", "Beta Tone", "Artist B", "Album B", RATE, 20);
		StringBuilder lrc = new StringBuilder();
		for (int second = 0; second < 20; second += 2) lrc.append(String.format("[00:%02d.00]Beta line %d\n", second, second / 2));
		java.nio.file.Files.writeString(new File(music, "b.lrc").toPath(), lrc);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		// Must follow the launch, which asks for the services, and come before the first play,
		// which needs the player's service.
		StartRequestedServices();

		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");

		// The first start chose the system (MediaStyle) notification: title, artist, previous / pause / next.
		Notification shown = WaitForTitle("Alpha Tone");
		assertEquals("Artist A", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(Notification.MediaStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
		// Previous, play/pause and next, so index 1 is the play/pause button and index 2 is next.
		assertEquals(3, shown.actions.length);
		assertEquals("Pause", shown.actions[1].title);
		assertTrue(AudioPlayerUsers.IsPlaying());

		// Pause from the shade.
		shown.actions[1].actionIntent.send();
		// Shown() is read on each poll because the notification is posted again with the button's
		// new label.
		Until("paused from the notification", () -> !AudioPlayerUsers.IsPlaying() && "Play".contentEquals(Shown().actions[1].title));

		// Next from the shade.
		Shown().actions[2].actionIntent.send();
		WaitForTitle("Beta Tone");
		assertTrue(AudioPlayerUsers.IsPlaying());

		// The user picks the default style in the settings: the notification becomes the app's own view.
		main.onBackPressed();
		StartApp.Settle();
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.setting)));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.media_notification)));

		// With "lyrics in the notification title" on, the title follows the lyrics of b.lrc.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.media_notification_show_lyrics)));
		// Polled because the title changes only when the playback reaches a line.
		Until("a lyric line in the title", () -> String.valueOf(Shown().extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("Beta line "));
		assertEquals("Beta Tone - Artist B", String.valueOf(Shown().extras.getCharSequence(Notification.EXTRA_TEXT)));

		assertTrue(StartApp.ClickRow(main, main.getString(R.string.media_notification_style_default)));
		// In the default style the title is the "playing" string, then the quoted track title and
		// a trailing space, matched exactly.
		shown = WaitForTitle(main.getString(R.string.playing) + " \u201cBeta Tone\u201d ");
		assertNotNull(shown.bigContentView);
		assertEquals("Beta Tone", Text(shown.bigContentView, R.id.title));
		assertEquals("Artist B", Text(shown.bigContentView, R.id.text));
	}

	@Test
	public void mediaSessionPublishesTheTrackAndTakesTheControllersCommands() throws Exception
	{
		RealTimeAudio();
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "Artist A", "Album A", RATE, 20);
		File beta = TestMusic.Wav(music, "b.wav", "Beta Tone", "Artist B", "Album B", RATE, 20);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartRequestedServices();
		// Wraps the app's MediaSession before the first play, so the metadata of "Alpha Tone" is
		// recorded.
		SessionService phone = new SessionService(ReflectionHelpers.getField(MediaSessionManager.GetInstance(), "MediaSession"));

		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");

		// Metadata and state of the playing track.
		Until("metadata of the track", () -> "Alpha Tone".equals(phone.Title()) && phone.State != null && phone.State.getState() == PlaybackState.STATE_PLAYING);
		assertEquals("Artist A", phone.Metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
		assertEquals("Album A", phone.Metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
		// The 20 s file's length in milliseconds, give or take 50 ms.
		assertEquals(20000, phone.Metadata.getLong(MediaMetadata.METADATA_KEY_DURATION), 50);

		// Transport controls.
		phone.Session.onPause(phone.Package, Process.myPid(), Process.myUid());
		Until("paused by the controller", () -> !AudioPlayerUsers.IsPlaying() && phone.State.getState() == PlaybackState.STATE_PAUSED);
		phone.Session.onPlay(phone.Package, Process.myPid(), Process.myUid());
		Until("playing again", () -> AudioPlayerUsers.IsPlaying() && phone.State.getState() == PlaybackState.STATE_PLAYING);
		// The seek time is in milliseconds: 12000 is 12 s.
		phone.Session.onSeekTo(phone.Package, Process.myPid(), Process.myUid(), 12000);
		Until("seek to 12 s", () -> AudioPlayerUsers.PlayingMusicPresentationTimeUs >= 12_000_000L);
		phone.Session.onRewind(phone.Package, Process.myPid(), Process.myUid());
		// Rewinding 5 s from at least 12 s lands near 7 s; the 10 s bound leaves slack for the
		// playback that runs on.
		Until("rewound by 5 s", () -> AudioPlayerUsers.PlayingMusicPresentationTimeUs < 10_000_000L);
		phone.Session.onFastForward(phone.Package, Process.myPid(), Process.myUid());
		// Forwarding 5 s from about 7 s gives about 12 s again.
		Until("forward by 5 s", () -> AudioPlayerUsers.PlayingMusicPresentationTimeUs >= 12_000_000L);
		phone.Session.onNext(phone.Package, Process.myPid(), Process.myUid());
		Until("next track", () -> "Beta Tone".equals(phone.Title()));
		phone.Session.onPrevious(phone.Package, Process.myPid(), Process.myUid());
		Until("previous track", () -> "Alpha Tone".equals(phone.Title()));
		// The media id is the hash of the file's absolute path, the same id the browser lists for
		// the track.
		phone.Session.onPlayFromMediaId(phone.Package, Process.myPid(), Process.myUid(), String.valueOf(beta.getAbsolutePath().hashCode()), null);
		Until("played from media id", () -> "Beta Tone".equals(phone.Title()));
		// The lowercase query matches "Alpha Tone", so the search ignores case.
		phone.Session.onPlayFromSearch(phone.Package, Process.myPid(), Process.myUid(), "alpha", null);
		Until("played from search", () -> "Alpha Tone".equals(phone.Title()));

		// Repeat and shuffle, as the support library's controllers send them.
		Bundle repeat = new Bundle();
		// Mode 1 is checked to mean a loop of the single track.
		repeat.putInt("android.support.v4.media.session.action.ARGUMENT_REPEAT_MODE", 1);
		phone.Session.onCustomAction(phone.Package, Process.myPid(), Process.myUid(), "android.support.v4.media.session.action.SET_REPEAT_MODE", repeat);
		Until("repeat one", () -> AudioPlayerUsers.PlaybackMode == AudioPlayerUsers.PlaybackMode_SingleTrackLoop);
		Bundle shuffle = new Bundle();
		shuffle.putInt("android.support.v4.media.session.action.ARGUMENT_SHUFFLE_MODE", 1);
		phone.Session.onCustomAction(phone.Package, Process.myPid(), Process.myUid(), "android.support.v4.media.session.action.SET_SHUFFLE_MODE", shuffle);
		Until("shuffle", () -> AudioPlayerUsers.PlaybackMode == AudioPlayerUsers.PlaybackMode_Shuffle);

		// A headset's play/pause key through the session, and next through the media-button receiver.
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// Goes through the session callback, as a headset key dispatched to the session would.
		phone.Session.onMediaButton(phone.Package, Process.myPid(), Process.myUid(), key, 1, null);
		Until("paused by the headset key", () -> !AudioPlayerUsers.IsPlaying());
		Application app = RuntimeEnvironment.getApplication();
		// Sent to MediaButtonReceiver by component, so only that receiver gets it.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)), null);
		Until("played by the media button", AudioPlayerUsers::IsPlaying);

		// A browser client (a car or watch app) connects to the browser service and lists the queue.
		ComponentName browserName = new ComponentName(app, MediaBrowserService.class);
		// Makes the client's bindService reach the running browser service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(browserName, BrowserService.onBind(new Intent(android.service.media.MediaBrowserService.SERVICE_INTERFACE)));
		List<String> listed = new ArrayList<>();
		// An array, so the connection callback can refer to the client before the constructor has
		// returned.
		MediaBrowser[] client = new MediaBrowser[1];
		client[0] = new MediaBrowser(app, browserName, new MediaBrowser.ConnectionCallback() {
			@Override
			public void onConnected()
			{
				client[0].subscribe(client[0].getRoot(), new MediaBrowser.SubscriptionCallback() {
					@Override
					public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children)
					{
						// Each item is recorded as title/id/playable, the form checked below.
						for (MediaBrowser.MediaItem item : children) listed.add(item.getDescription().getTitle() + "/" + item.getMediaId() + "/" + item.isPlayable());
					}
				});
			}
		}, null);
		client[0].connect();
		// Two items, one for each track in the queue.
		Until("the queue listed", () -> listed.size() == 2);
		assertTrue(listed.toString(), listed.contains("Beta Tone/" + beta.getAbsolutePath().hashCode() + "/true"));
	}

	@Test
	public void unpluggedHeadphonesAndLostAudioFocusPauseAndDuckingLowersTheVolume() throws Exception
	{
		RealTimeAudio();
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "Artist A", "Album A", RATE, 20);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartRequestedServices();
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");
		Until("playing", AudioPlayerUsers::IsPlaying);

		// Headphones plugged in, then pulled out: the music pauses.
		Application app = RuntimeEnvironment.getApplication();
		// State 1 means plugged in, which must not pause the music; state 0 below means unplugged,
		// which must.
		app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		StartApp.Settle();
		assertTrue(AudioPlayerUsers.IsPlaying());
		app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Until("paused on unplug", () -> !AudioPlayerUsers.IsPlaying());

		// Audio focus: another app ducks us, then takes focus for a while, then for good.
		// (The app keeps the AudioManager it made first in this process; Robolectric gives each test a new one.)
		AudioManager audio = AudioPlayerUsers.AudioManager;
		// Plugging in again is checked to resume the playback.
		app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Until("playing again when plugged in", AudioPlayerUsers::IsPlaying);
		// The listener from the app's last focus request, called directly as the audio system
		// would call it.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking halves the volume of the track being written; regaining focus restores it to 1.
		assertEquals(0.5f, (float) ReflectionHelpers.getField(Track, "mLeftVolume"), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, (float) ReflectionHelpers.getField(Track, "mLeftVolume"), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		Until("paused while another app has focus", () -> !AudioPlayerUsers.IsPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		Until("resumed when focus comes back", AudioPlayerUsers::IsPlaying);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		Until("paused when focus is lost", () -> !AudioPlayerUsers.IsPlaying());
		// A permanent loss gives focus up with the same listener.
		assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}
}
