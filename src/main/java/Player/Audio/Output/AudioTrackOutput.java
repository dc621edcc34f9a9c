/*
 * Plays audio through the Android platform AudioTrack in streaming mode. configure must run before
 * the other calls: it builds music-usage attributes and a format from the AudioDataFormat,
 * releases any earlier track, and creates a new one. Capture is opened to all apps on Android Q
 * and later, and low-latency settings are added when the description asks for them. start, pause,
 * stop, volume and session calls act on that track directly. The write methods send byte or float
 * data, depending on the configured sample format, and block until the data is written.
 */
package Player.Audio.Output;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Base.SampleFormat;
import Player.Audio.Util.Description;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioTrackOutput extends StreamOutputBase
{
	public AudioTrackOutput()
	{
		state = STATE_UNINITIALIZED;
	}

	@Override
	public void configure(AudioDataFormat audioDataFormat, Description description)
	{
		if (audioDataFormat == null)
			throw new IllegalArgumentException("audioDataFormat = null");
		// A format that equals the current one leaves the current track in place, avoiding a
		// needless teardown while it is initialized.
		if (this.audioDataFormat != null && this.audioDataFormat.equals(audioDataFormat) && state == STATE_INITIALIZED)
			return;

		this.audioDataFormat = audioDataFormat;
		// getMinBufferSize returns a negative error code for an unsupported rate, channel mask or
		// encoding, so any non-positive size is rejected before a track is built.
		final int bufferSize = AudioTrack.getMinBufferSize(audioDataFormat.sampleRate, audioDataFormat.channelLayout.value,
		                                                   audioDataFormat.sampleFormat.value);
		if (bufferSize <= 0)
			throw new IllegalArgumentException("bufferSize = " + bufferSize);

		AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
		audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
		audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);

		// Also maps the attributes onto the music stream, for volume handling on stream-based
		// devices.
		audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			audioAttributesBuilder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
		// FLAG_LOW_LATENCY exists only on Android N and later, and is set only when the
		// description has the low-latency feature.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && description != null && description.containsFeature(LOW_LATENCY))
			audioAttributesBuilder.setFlags(AudioAttributes.FLAG_LOW_LATENCY);

		final AudioAttributes audioAttributes = audioAttributesBuilder.build();

		AudioFormat.Builder audioFormatBuilder = new AudioFormat.Builder();
		audioFormatBuilder.setSampleRate(audioDataFormat.sampleRate);
		audioFormatBuilder.setEncoding(audioDataFormat.sampleFormat.value);
		audioFormatBuilder.setChannelMask(audioDataFormat.channelLayout.value);

		final AudioFormat audioFormat = audioFormatBuilder.build();

		// A track from an earlier configure() is released before its replacement is built.
		release();

		// AudioTrack.Builder and the performance mode need Android O. Older devices use the
		// attributes constructor with the same buffer size and streaming mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (description != null && description.containsFeature(PREFERRED_MIXER_ATTRIBUTES))
			{
			}
			AudioTrack.Builder audioTrackBuilder = new AudioTrack.Builder().setAudioAttributes(audioAttributes)
			                                                               .setAudioFormat(audioFormat)
			                                                               .setBufferSizeInBytes(bufferSize)
			                                                               .setTransferMode(AudioTrack.MODE_STREAM)
			                                                               .setSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE);

			if (description != null && description.containsFeature(LOW_LATENCY))
				audioTrackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
			else
				audioTrackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_NONE);

			audioTrack = audioTrackBuilder.build();
		}
		else
			audioTrack = new AudioTrack(audioAttributes, audioFormat, bufferSize, AudioTrack.MODE_STREAM,
			                            AudioManager.AUDIO_SESSION_ID_GENERATE);
		// Marked initialized only after a track is built, so a thrown exception leaves the state
		// uninitialized after the release above.
		state = STATE_INITIALIZED;
	}

	@Override
	public String getName()
	{
		return "AudioTrack";
	}

	@Override
	public void setParameter(Description description)
	{
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
		// Each channel is clamped to [0, 1]. Example: 1.5 becomes 1, -0.2 becomes 0, and NaN
		// throws.
		leftVolume = clampGainOrLevel(leftVolume);
		rightVolume = clampGainOrLevel(rightVolume);
		audioTrack.setStereoVolume(leftVolume, rightVolume);
	}

	@Override
	public void setVolume(float gain)
	{
		setVolume(gain, gain);
	}

	@Override
	public int getAudioSessionId()
	{
		return audioTrack.getAudioSessionId();
	}

	@Override
	public void start()
	{
		audioTrack.play();
	}

	@Override
	public void pause()
	{
		audioTrack.pause();
	}

	@Override
	public void stop()
	{
		audioTrack.stop();
	}

	@Override
	public void release()
	{
		// Safe to call repeatedly. After this, the state is uninitialized until the next
		// configure.
		if (audioTrack != null)
		{
			audioTrack.release();
			audioTrack = null;
		}

		state = STATE_UNINITIALIZED;
	}

	@Override
	public void destroy()
	{
		release();
	}

	@Override
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes)
	{
		// Byte data is accepted only for non-float formats. WRITE_BLOCKING returns the amount
		// written or a negative AudioTrack error; without a track this returns
		// ERROR_INVALID_OPERATION.
		if (state != STATE_UNINITIALIZED && audioDataFormat.sampleFormat != SampleFormat.PCM_FLOAT)
			return audioTrack.write(audioData, offsetInBytes, sizeInBytes, AudioTrack.WRITE_BLOCKING);
		return ERROR_INVALID_OPERATION;
	}

	@Override
	public int write(float[] audioData, int offsetInFloats, int sizeInFloats)
	{
		// Float data is accepted only when the configured format is PCM_FLOAT. Any other case
		// returns ERROR_INVALID_OPERATION.
		if (state != STATE_UNINITIALIZED && audioDataFormat.sampleFormat == SampleFormat.PCM_FLOAT)
			return audioTrack.write(audioData, offsetInFloats, sizeInFloats, AudioTrack.WRITE_BLOCKING);
		return ERROR_INVALID_OPERATION;
	}

	private AudioTrack audioTrack;
}
