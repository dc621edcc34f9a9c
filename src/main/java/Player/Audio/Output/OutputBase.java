/*
 * Base class for audio outputs. It defines shared status codes, initialization and play-state
 * constants, and the description feature keys. Its helper clamps a volume into [0, 1] and rejects
 * NaN. Subclasses provide the playback lifecycle, and finalize calls destroy as a last resort, so
 * destroy must tolerate being called after release. Each instance starts stopped, at full volume,
 * and not valid.
 */
package Player.Audio.Output;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Util.Description;

public abstract class OutputBase
{
	/**
	 * Negative codes are returned by subclass write methods in place of a count.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;
	public static final int ERROR_BAD_VALUE = -2;
	public static final int ERROR_INVALID_OPERATION = -3;

	public static final int ERROR_DEAD_OBJECT = -6;
	public static final int ERROR_WOULD_BLOCK = -7;

	public static final int STATE_UNINITIALIZED = 0;
	public static final int STATE_INITIALIZED = 1;

	/**
	 * Feature keys looked up in a Description by subclasses when configuring.
	 */
	public static final String LOW_LATENCY = "low-latency";
	public static final String PREFERRED_MIXER_ATTRIBUTES = "preferred-mixer-attributes";

	public static final int PLAYSTATE_STOPPED = 1;
	public static final int PLAYSTATE_PAUSED = 2;
	public static final int PLAYSTATE_PLAYING = 3;

	protected static float clampGainOrLevel(float gainOrLevel)
	{
		if (Float.isNaN(gainOrLevel))
			throw new IllegalArgumentException();
		// Example: -0.3 gives 0 and 2.0 gives 1, so the result always lies in [0, 1].
		if (gainOrLevel < GAIN_MIN)
			gainOrLevel = GAIN_MIN;
		else if (gainOrLevel > GAIN_MAX)
			gainOrLevel = GAIN_MAX;
		return gainOrLevel;
	}

	public boolean isValid()
	{
		return isValid;
	}

	public void setValid(boolean valid)
	{
		isValid = valid;
	}

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract String getName();

	public abstract void setParameter(Description description);

	public abstract void setVolume(float gain);

	public abstract void setVolume(float leftVolume, float rightVolume);

	public abstract int getAudioSessionId();

	public abstract void release();

	public abstract void destroy();

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// The finally block makes sure the superclass finalizer still runs if destroy throws.
			destroy();
		}
		finally
		{
			super.finalize();
		}
	}

	protected int state;
	protected int playState;
	protected float leftVolume;
	protected float rightVolume;
	protected AudioDataFormat audioDataFormat;
	/**
	 * Starts false and changes only through setValid.
	 */
	private boolean isValid;

	private static final float GAIN_MIN = 0f;
	private static final float GAIN_MAX = 1f;

	{
		// Runs for every subclass constructor, before its body.
		playState = PLAYSTATE_STOPPED;
		leftVolume = 1f;
		rightVolume = 1f;
	}
}
