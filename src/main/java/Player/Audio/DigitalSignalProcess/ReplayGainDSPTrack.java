/*
 * Applies a replay-gain volume change in place to float sample buffers. setParameter takes two
 * kinds of description: configuration descriptions set the switches and defaults, and other
 * descriptions set the current track's gain and peak. tellSourceFormat picks a base preamp that
 * depends on whether the source is PCM. Each process call multiplies these gains together, may
 * lower the result to a peak limit, stores it in totalReplayGain, and then scales and clips the
 * samples. Configuration should come first, because the per-track gain falls back to
 * defaultReplayGain.
 */
package Player.Audio.DigitalSignalProcess;

import Player.Audio.AudioPlayerConfiguration;
import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Util.Description;
import Player.Audio.Util.FloatArrayBuffer;

public class ReplayGainDSPTrack extends DigitalSignalProcessTrack
{
	public static final String NAME = "ReplayGainDSPTrack";

	public ReplayGainDSPTrack()
	{
		setValid(true);
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public void setParameter(Description description)
	{
		if (AudioPlayerConfiguration.isFromConfig(description))
		{
			if (description.containsFeature("enable-replay-gain"))
				enableReplayGain = description.getFeatureEnabled("enable-replay-gain");
			if (description.containsFeature("enable-auto-measurement-replay-gain-peak"))
				enableAutoMeasurementReplayGainPeak = description.getFeatureEnabled("enable-auto-measurement-replay-gain-peak");
			if (description.containsKey("dsd2pcm-sample-gain"))
				dsd2pcmGain = description.getFloat("dsd2pcm-sample-gain", 1f);
			if (description.containsKey("default-replay-gain"))
				defaultReplayGain = description.getFloat("default-replay-gain", 1f);
			if (description.containsKey("playback-preamp"))
				playbackPreamp = description.getFloat("playback-preamp", 1f);
		}
		else
		{
			// A track with no replay-gain entry gets the configured default, or 1 if none was
			// configured yet.
			replayGain = description.getFloat(REPLAY_GAIN, defaultReplayGain);
			// A peak of exactly 1 means no limit from the track, and the auto-measured limit may
			// then be used.
			replayPeak = description.getFloat(REPLAY_PEAK, 1f);
		}
	}

	@Override
	public void tellSourceFormat(AudioDataFormat sourceFormat)
	{
		// Non-PCM sources are boosted by the configured dsd2pcm gain. Before this is called, the
		// base stays 1.
		basePreamp = sourceFormat.sampleFormat.isPCM() ? 1f : dsd2pcmGain;
	}

	@Override
	public void setInputFormat(AudioDataFormat inputFormat)
	{

	}

	@Override
	public FloatArrayBuffer process(FloatArrayBuffer input)
	{
		if (input == null)
			return null;

		return replayGainProcessing(input, basePreamp);
	}

	@Override
	public AudioDataFormat getOutputFormat()
	{
		return null;
	}

	private FloatArrayBuffer replayGainProcessing(FloatArrayBuffer input, float preamp)
	{
		if (input == null)
			return input;

		// The gain chain is basePreamp times replayGain (only when enabled) times playbackPreamp.
		// Example: 1 × 2 × 1 gives 2.
		if (enableReplayGain)
			preamp *= replayGain;
		preamp *= playbackPreamp;

		// A track peak other than 1 always caps the gain. Otherwise, auto measurement caps it only
		// when it is enabled and the gain would boost the signal above 1.
		if (replayPeak != 1)
			preamp = Math.min(preamp, replayPeak);
		else if (enableAutoMeasurementReplayGainPeak && preamp > 1)
			preamp = Math.min(preamp, calculateReplayGainPeak(input.buffer(), input.offset(), input.size()));

		// Records the gain actually used, even when it is 1 and the samples are left untouched.
		totalReplayGain = preamp;

		if (preamp != 1)
			processPreamp(input.buffer(), input.offset(), input.size(), preamp);

		return input;
	}

	private float[] processPreamp(final float[] input, int offset, int size, final float preamp)
	{
		if (input == null)
			return input;

		float sample;
		// size becomes the end index, so the loop covers input[offset] to input[offset + size -
		// 1].
		for (size += offset; offset < size; offset++)
		{
			sample = input[offset] * preamp;
			// Clips each scaled sample into [-1, 1]. Example: 0.7 × 2 = 1.4 becomes 1.
			sample = sample < -1 ? -1 : (sample > 1 ? 1 : sample);
			input[offset] = sample;
		}

		return input;
	}

	private float calculateReplayGainPeak(final float[] input, int offset, int size)
	{
		if (input == null || input.length == 0)
			return 1;

		// The search starts from the largest amplitude seen in all earlier buffers, so the
		// measured peak never rises again. Nothing shown resets it.
		float maxAmplitude = _lastMaxAmplitudeSample, absSample;
		for (size += offset; offset < size; offset++)
		{
			absSample = input[offset];
			absSample = absSample < 0 ? -absSample : absSample;
			if (absSample > maxAmplitude)
				maxAmplitude = absSample;
		}

		_lastMaxAmplitudeSample = maxAmplitude;
		// Example: if the running maximum is 0.5, the peak is 0.99993896 / 0.5 ≈ 1.99988, so a
		// gain of 2 is cut to about 1.99988. A maximum of 0 gives Infinity, which leaves the gain
		// unchanged.
		_peak = 0.99993896f / maxAmplitude;

		return _peak;
	}

	private boolean enableReplayGain;
	private boolean enableAutoMeasurementReplayGainPeak;

	private float replayGain = 1;
	private float replayPeak = 1;
	private float defaultReplayGain = 1;
	private float dsd2pcmGain = 1;
	private float playbackPreamp = 1;

	private float basePreamp = 1;

	/**
	 * The combined gain from the last process call, readable from outside this class.
	 */
	public float totalReplayGain = 1;

	/**
	 * The running maximum absolute sample over every buffer measured so far.
	 */
	private float _lastMaxAmplitudeSample;

	private float _peak;


	public static final String REPLAY_GAIN = "replay-gain";
	public static final String REPLAY_PEAK = "replay-peak";
	public static final String BASE_PREAMP = "base-preamp";
}
