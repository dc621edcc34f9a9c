package Player.Audio.DigitalSignalProcess;

/**
 * A named, described setting of a processing track with the range its values are kept in.
 */
public abstract class Property<T>
{
	protected final String name;
	protected final String description;
	protected final T minValue;
	protected final T maxValue;

	public Property(String name, String description, T minValue, T maxValue)
	{
		this.name = name;
		this.description = description;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * The value kept inside the range.
	 */
	public abstract T get(T value);
}
