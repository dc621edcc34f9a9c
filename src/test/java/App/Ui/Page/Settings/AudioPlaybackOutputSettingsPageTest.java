/*
 * Changes the output interface and the signal processing settings through their pages, then checks
 * the live player by reflection, once right away and once after a restart. AssertPlayer holds the
 * expected values for both checks, so the first check proves the choices reach the player at once
 * and the second proves they were stored and read again at start. Two values with no row of their
 * own are set through AudioPlayerSettings before the restart.
 */
package App.Ui.Page.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import App.AudioPlayer.AudioPlayerSettings;
import Player.AudioPlayer;
import Player.DigitalSignalProcessing;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Output interface (AudioPlaybackOutputAPISettingsPage) and digital signal processing pages, reaching Player.AudioPlayer now and at the next start. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackOutputSettingsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * getDeclaredField finds only fields declared on the given class, so the class is passed in
	 * rather than taken from the object.
	 */
	private static Object Field(Class<?> type, Object object, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Reads the processing object the current player holds, so each call sees the player in use at
	 * that moment.
	 */
	private static DigitalSignalProcessing Dsp() throws Exception
	{
		return (DigitalSignalProcessing) Field(AudioPlayer.class, AudioPlayerUsers._AudioPlayer, "_DigitalSignalProcessing");
	}

	/** What the player that plays the next track has been given. */
	private static void AssertPlayer() throws Exception
	{
		AudioPlayer player = AudioPlayerUsers._AudioPlayer;
		assertEquals(2, Field(AudioPlayer.class, player, "_PlayerAPI"));
		assertEquals(6, player.GetAudioTrackPlayOutputPCMFormat());
		assertEquals(88200, Field(AudioPlayer.class, player, "_OutputDSD2PCMSampleRate"));
		assertFalse(Dsp().EnableReplayGain);
		assertFalse(Dsp().EnableAutoMeasurementReplayGainPeak);
		// Slider position 10 stands for -5, so the stored gain must equal
		// CalculateNormalizedGain(-5) within 1e-6.
		assertEquals(DigitalSignalProcessing.CalculateNormalizedGain(-5), Dsp().DefaultReplayGain, 1e-6);
		assertEquals(DigitalSignalProcessing.CalculateNormalizedGain(3), Dsp().PlaybackPreamp, 1e-6);
		assertEquals(DigitalSignalProcessing.CalculateNormalizedGain(2), Dsp().DSD2PCMGain, 1e-6);
		assertEquals(true, Field(AudioPlayer.class, player, "EnableLowPitchEffect"));
		// The reflected value is cast to float before the comparison with a tolerance.
		assertEquals(0.982f, (float) Field(AudioPlayer.class, player, "PlaybackPitch"), 1e-6);
		assertEquals(false, Field(AudioPlayer.class, player, "EnableSystemEffect"));
	}

	@Test
	public void outputAndSignalProcessingChoicesReachThePlayerAndSurviveARestart() throws Exception
	{
		String music = temp.newFolder("music").getPath();
		// Open takes the music folder path and one or more row string ids; the assertions that
		// follow read the page it returns.
		Main main = Open(music, R.string.audio_playback_output, R.string.audio_output_interface_description);
		String gain = main.getString(R.string.dsp_playback_default_gain), preamp = main.getString(R.string.dsp_playback_preamp);
		String dsdGain = main.getString(R.string.dsp_playback_dsd2pcm_gain), replayGain = main.getString(R.string.dsp_enable_playback_gain);
		String peak = main.getString(R.string.dsp_playback_measurement_replaygain_peak), lowPitch = main.getString(R.string.dsp_audio_effect_low_pitch);
		String systemEffect = main.getString(R.string.dsp_enable_system_audio_effect);

		// The interface choices exclude one another: turning MediaPlayer on turns AudioTrack off.
		assertTrue(IsOn(main, "AudioTrack"));
		Switch(main, "MediaPlayer", true);
		assertFalse(IsOn(main, "AudioTrack"));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.audio_output_interface_pcm_sample_format)));
		Switch(main, "Int 24 Bit Packed", true);
		Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.audio_output_interface_dsd2pcm_sample_rate)));
		// 176400 Hz is on before any choice, so the switch to 88200 Hz is a real change.
		assertTrue(IsOn(main, "176400 Hz"));
		Switch(main, "88200 Hz", true);
		Back(main);
		// Two Backs leave both sub-pages of the output page.
		Back(main);

		assertTrue(StartApp.ClickRow(main, main.getString(R.string.digital_signal_process_description)));
		// The gain sliders are set to the wanted value plus 15: -5 gives position 10 and 3 gives
		// 18, while the DSD gain slider takes its value directly, so position 2 stands for 2.
		Switch(main, replayGain, false);
		Switch(main, peak, false);
		Switch(main, systemEffect, false);
		Switch(main, lowPitch, true);
		Slide(main, gain, -5 + 15);
		Slide(main, preamp, 3 + 15);
		Slide(main, dsdGain, 2);
		// Checked before the restart, so the values must reach the running player at once.
		AssertPlayer();
		// Stored by the app's code, with no row of its own: the album/track replay gain choice and the DSD method.
		AudioPlayerSettings.INSTANCE.SetReplayGainPreferencesFromAlbum(true);
		AudioPlayerSettings.INSTANCE.SetOutputDSDMethod(1);

		// Restart is given the same folder and the rows back to the processing page.
		main = Restart(main, music, R.string.audio_playback_output, R.string.digital_signal_process_description);
		// The same values again, now read from storage at start.
		AssertPlayer();
		assertTrue(AudioPlayerUsers._AudioPlayer.ReplayGainPreferencesFromAlbum);
		assertEquals(1, AudioPlayerUsers._AudioPlayer.GetAudioTrackPlayOutputDSDMethod());
		// The page itself must show the stored values as well, not just pass them to the player.
		assertFalse(IsOn(main, replayGain));
		assertTrue(IsOn(main, lowPitch));
		assertEquals(-5 + 15, SliderPosition(main, gain));
		assertEquals(2, SliderPosition(main, dsdGain));
		// Back to the output page, then into the interface page and its sample format page to see
		// the choices survive there too.
		Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.audio_output_interface_description)));
		assertTrue(IsOn(main, "MediaPlayer"));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.audio_output_interface_pcm_sample_format)));
		assertTrue(IsOn(main, "Int 24 Bit Packed"));
	}
}
