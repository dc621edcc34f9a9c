/*
 * Holds a player's output API, its output AudioDataFormat and a Description of keyed settings,
 * whose keys are the string constants below. The default constructor tags the Description with TAG
 * so isFromConfig can recognise it, and leaves the API and format null. copy() goes through the
 * three-argument constructor, which calls outputFormat.copy(), so an output format must be set
 * before copying.
 */
package Player.Audio;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Output.OutputAPI;
import Player.Audio.Util.Description;

public class AudioPlayerConfiguration {
	/**
	 * Used both as key and value of the tag entry.
	 */
	public static final String TAG = "audio-player-configuration";
	
	public static final String AUDIO_SESSION_ID = "audio-session-id";
	public static final String PLAYBACK_PREAMP = "playback-preamp";

	public static final String ENABLE_REPLAY_GAIN = "enable-replay-gain";
	public static final String DEFAULT_REPLAY_GAIN = "default-replay-gain";
	public static final String REPLAY_GAIN_PREFERENCE_FROM_ALBUM = "replay-gain-preference-from-album";
	public static final String ENABLE_AUTO_MEASUREMENT_REPLAT_GAIN_PEAK = "enable-auto-measurement-replay-gain-peak";

	public static final String ENABLE_SYSTEM_AUDIO_EFFECT = "enable-system-audio-effect";
	public static final String ENABLE_LOW_PITCH_AUDIO_EFFECT = "enable-low-pitch-audio-effect";
	
	public static final String DSD2PCM_SAMPLE_GAIN = "dsd2pcm-sample-gain";
	public static final String DSD2PCM_SAMPLE_RATE = "dsd2pcm-sample-rate";
	 
	private OutputAPI outputAPI;
	private AudioDataFormat outputFormat;
	private Description config;

	public OutputAPI outputAPI() {
		return this.outputAPI;
	}

	public AudioDataFormat outputFormat() {
		return this.outputFormat;
	}

	public Description config() {
		return this.config;
	}

	public void setOutputAPI(OutputAPI outputAPI) {
		this.outputAPI = outputAPI;
	}

	public void setOutputFormat(AudioDataFormat outputFormat) {
		this.outputFormat = outputFormat;
	}

	/**
	 * Output API and format stay null until their setters are called.
	 */
	public AudioPlayerConfiguration() {
		config = new Description();
		config.setString(TAG, TAG);
	}


	public AudioPlayerConfiguration(OutputAPI outputAPI, AudioDataFormat outputFormat, Description config) {
		this.outputAPI = outputAPI;
		// The format is copied, so changing the caller's AudioDataFormat fields later does not
		// alter this configuration.
		this.outputFormat = outputFormat.copy();
		// Wraps the given settings in a new Description rather than keeping the caller's
		// reference.
		this.config = new Description(config);
	}

	public AudioPlayerConfiguration copy() {
		return new AudioPlayerConfiguration(outputAPI, outputFormat, config);
	}

	/**
	 * Checks only that the TAG key is present, not its value. origin must be non-null.
	 */
	public static boolean isFromConfig(Description origin) {
		return origin.containsKey(TAG);
	}
}
