/*
 * Names the output backends. Each constant has a numeric value, and toString and createFromString
 * convert between a constant and its text form.
 */
package Player.Audio.Output;

/**
 * Out API 选择
 */
public enum OutputAPI
{
	MediaPlayer(0), AudioTrack(1), NativeAudioTrack(2);

	OutputAPI(int value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		switch (this)
		{
			case MediaPlayer:
				return "MediaPlayer";
			case AudioTrack:
				return "AudioTrack";
			case NativeAudioTrack:
				return "NativeAudioTrack";
			default:
				return "Unknown";
		}
	}

	/**
	 * Matching is exact and case-sensitive. Null or any other text throws a RuntimeException.
	 */
	public static OutputAPI createFromString(String str)
	{
		if (str != null)
		{
			if ("MediaPlayer".equals(str))
				return OutputAPI.MediaPlayer;
			if ("AudioTrack".equals(str))
				return OutputAPI.AudioTrack;
			if ("NativeAudioTrack".equals(str))
				return OutputAPI.NativeAudioTrack;
		}
		throw new RuntimeException("Unknown Output API string: " + str);
	}

	public final int value;
}
