/*
 * A value type for sample rate, channel layout and sample format. equals compares all three
 * fields, with the enums compared by identity.
 */
package Player.Audio.Base;

public class AudioDataFormat {
	public int sampleRate;
	public ChannelLayout channelLayout;
	public SampleFormat sampleFormat;
	
	/**
	 * Leaves the rate at 0 and both enums null.
	 */
	public AudioDataFormat() {
		
	}

	public AudioDataFormat(int sampleRate, ChannelLayout channelLayout, SampleFormat sampleFormat) {
		this.sampleRate = sampleRate;
		this.channelLayout = channelLayout;
		this.sampleFormat = sampleFormat;
	}
	
	/**
	 * Because both other fields are enums, the copy shares no mutable state with the original.
	 */
	public AudioDataFormat copy() {
		return new AudioDataFormat(sampleRate, channelLayout, sampleFormat);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Subclass instances pass this check as well.
		if(obj == null || (obj instanceof AudioDataFormat) == false)
			return false;
		
		AudioDataFormat dst = (AudioDataFormat)obj;

		if(this == dst)
			return true;
		
		return sampleRate == dst.sampleRate 
				&& channelLayout == dst.channelLayout
				&& sampleFormat == dst.sampleFormat;
	}
}
