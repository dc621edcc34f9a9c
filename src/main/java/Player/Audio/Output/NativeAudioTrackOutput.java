/*
 * Streaming output through the NativeAudio AudioTrack class, with the same configure-then-use
 * lifecycle as the Android AudioTrack output. configure keeps the existing track when the format
 * is equal and initialized. Otherwise it checks the minimum buffer size, releases the old track,
 * and creates a new one from the rate, channel mask and encoding values. The description is not
 * used. The writes route byte or float data by sample format and pass no blocking mode.
 */
package Player.Audio.Output;

import NativeAudio.AudioTrack;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Base.SampleFormat;
import Player.Audio.Util.Description;

public class NativeAudioTrackOutput extends StreamOutputBase
{
	public NativeAudioTrackOutput()
	{
		state = STATE_UNINITIALIZED;
	}

	@Override
	public void configure(AudioDataFormat audioDataFormat, Description description)
	{
		if (audioDataFormat == null)
			throw new IllegalArgumentException("audioDataFormat = null");
		// Reuse relies on AudioDataFormat.equals matching the format of the live track.
		if (this.audioDataFormat != null && this.audioDataFormat.equals(audioDataFormat) && state == STATE_INITIALIZED)
			return;

		this.audioDataFormat = audioDataFormat;
		final int bufferSize = AudioTrack.getMinBufferSize(audioDataFormat.sampleRate, audioDataFormat.channelLayout.value,
		                                                   audioDataFormat.sampleFormat.value);
		// A non-positive minimum size means the format cannot be played, so no track is created.
		if (bufferSize <= 0)
			throw new IllegalArgumentException("bufferSize = " + bufferSize);

		// The previous track is freed before the new one is built, and state drops to
		// uninitialized until that succeeds.
		release();
		// mode 1: streaming
		audioTrack = new AudioTrack(audioDataFormat.sampleRate, audioDataFormat.channelLayout.value,
		                            audioDataFormat.sampleFormat.value, 1, bufferSize);
		state = STATE_INITIALIZED;
	}

	@Override
	public String getName()
	{
		return "NativeAudioTrack";
	}

	@Override
	public void setParameter(Description description)
	{
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
		leftVolume = clampGainOrLevel(leftVolume);
		rightVolume = clampGainOrLevel(rightVolume);
		// This track takes a single volume, so the quieter clamped channel wins. Example: left 0.8
		// and right 0.5 give 0.5.
		final float volume = Math.min(leftVolume, rightVolume);
		audioTrack.setVolume(volume);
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
		// Byte writes work only for non-float formats on a configured track. Otherwise
		// ERROR_INVALID_OPERATION is returned.
		if (state != STATE_UNINITIALIZED && audioDataFormat.sampleFormat != SampleFormat.PCM_FLOAT)
			return audioTrack.write(audioData, offsetInBytes, sizeInBytes);
		return ERROR_INVALID_OPERATION;
	}

	@Override
	public int write(float[] audioData, int offsetInFloats, int sizeInFloats)
	{
		// Float writes work only when the format is PCM_FLOAT and a track exists.
		if (state != STATE_UNINITIALIZED && audioDataFormat.sampleFormat == SampleFormat.PCM_FLOAT)
			return audioTrack.write(audioData, offsetInFloats, sizeInFloats);
		return ERROR_INVALID_OPERATION;
	}

	private NativeAudio.AudioTrack audioTrack;
}
