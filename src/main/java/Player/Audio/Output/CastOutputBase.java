/*
 * Extends the OutputBase lifecycle with reset, looping and a seek by milliseconds.
 */
package Player.Audio.Output;

public abstract class CastOutputBase extends OutputBase
{
	public abstract void reset();

	public abstract void setLooping(boolean looping);

	public abstract void seek(int msec);
}
