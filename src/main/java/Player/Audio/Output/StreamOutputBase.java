/*
 * Adds format configuration and byte or float writes to OutputBase. Writes return a count or a
 * negative error code.
 */
package Player.Audio.Output;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Util.Description;

public abstract class StreamOutputBase extends OutputBase
{
	public abstract void configure(AudioDataFormat audioDataFormat, Description description);

	public abstract int write(byte[] audioData, int offsetInBytes, int sizeInBytes);

	public abstract int write(float[] audioData, int offsetInFloats, int sizeInFloats);
}
