/*
 * Adapts NativeAudio.AudioTrack to AudioPlaybackBase. The constructor builds one native track, and
 * each override forwards to it unchanged, so states, return codes and exceptions are the native
 * track's own.
 */
package music.hifistatus;

import NativeAudio.AudioTrack;

public class HiResAudioTrack extends AudioPlaybackBase {
	private static final String TAG = "Hi-Res Output";
	private   AudioTrack audioTrack;
	
	/**
	 * Both the name and the display name are the fixed label "Hi-Res Output".
	 */
	@Override
	public String GetName() {
		return TAG;
	}
	@Override
	public String GetDisplayName() {
		return TAG;
	}
	
	/**
	 * The arguments go to the native track in the same order, without checks.
	 */
	public HiResAudioTrack(final int SampleRate,final  int Channel,final  int Encoding,final  int AudioOutputFlag,final  int BufferSize) {
		audioTrack = new AudioTrack(SampleRate, Channel, Encoding, AudioOutputFlag, BufferSize);
	}
	
	@Override
	public int getAudioSessionId() {
		return audioTrack.getAudioSessionId();
	}
	
	@Override
	public int getState() {
		return audioTrack.getState();
	}
	@Override
	public int getAudioFormat() {
		return audioTrack.getAudioFormat();
	}
	@Override
	public int getSampleRate() {
		return audioTrack.getSampleRate();
	}
	@Override
	public int getChannelCount() {
		return audioTrack.getChannelCount();
	}
	@Override
	public int getChannelConfiguration() {
		return audioTrack.getChannelConfiguration();
	}
	@Override
	public int getPlaybackRate() {
		return audioTrack.getPlaybackRate();
	}
	@Override
	public int getLatency() {
		return audioTrack.getLatency();
	}
	@Override
	public int write(final  float[] AudioData, final int OffsetInBytes,final  int SizeInBytes) {
		return audioTrack.write(AudioData, OffsetInBytes, SizeInBytes);
	}
	@Override
	public int write(final  byte[] AudioData, final  int OffsetInBytes,final  int SizeInBytes) {
		return audioTrack.write(AudioData, OffsetInBytes, SizeInBytes);
	}
	@Override
	public void play() throws Exception {
		audioTrack.play();
	}
	@Override
	public void pause() throws Exception {
		audioTrack.pause();
	}
	@Override
	public void stop() throws Exception {
		audioTrack.stop();
	}
	@Override
	public void flush() throws Exception {
		audioTrack.flush();
	}
	@Override
	public void release() throws Exception {
		audioTrack.release();
	}
	@Override
	public void setVolume(float Volume) throws Exception {
		audioTrack.setVolume(Volume);
	}
	/**
	 * Being static, it can size the BufferSize for the constructor before any track exists.
	 */
	public static int getMinBufferSize(final int SampleRateInHz ,final int ChannelConfig,final  int AudioFormat) {
		return AudioTrack.getMinBufferSize(SampleRateInHz, ChannelConfig, AudioFormat);
	}
	/**
	 * Releases the native track when the wrapper is collected, and super.finalize runs in the
	 * finally even if release throws. Since release is also public, a track released explicitly is
	 * released again here.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			 release();
			 audioTrack = null;
		} finally {
			super.finalize();
		}
	}
}
