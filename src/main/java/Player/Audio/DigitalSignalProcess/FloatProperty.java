/*
 * Float property whose get clamps any value into its range. The two-argument constructor allows
 * every finite float.
 */
package Player.Audio.DigitalSignalProcess;

public class FloatProperty extends Property<Float>
{
	public FloatProperty(String name, String description)
	{
		// The lowest float is -Float.MAX_VALUE, because Float.MIN_VALUE is the smallest positive
		// float.
		this(name, description, -Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public FloatProperty(String name, String description, float minValue, float maxValue)
	{
		super(name, description, minValue, maxValue);
	}

	@Override
	public Float get(Float value)
	{
		return Math.min(maxValue, Math.max(minValue, value));
	}
}
